/*
 * Base FragmentActivity that hosts a stack of fragments in one container (getRootId) and switches
 * among them by hiding and showing rather than replacing. fragmentList holds the stack in push
 * order and mContentFragment the shown fragment; replaceFragment pushes or reshows, backStack pops
 * with the finish animations or finishes the activity when one fragment is left, and
 * restoreInstanceState rebuilds both after recreation. Foreground tracking through GlobalData
 * matches BasicActivity, but the recommendation window reference is also cleared on background.
 * Activity and fragment transition animations come from overridable getters.
 */
package com.telratec.basic;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.telratec.m.R;
import com.telratec.m.utils.AppUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.UIUtils;
import com.telratec.m.widget.ActivityWindow;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BasicFragmentActivity extends FragmentActivity implements
		EasyPermissions.PermissionCallbacks {
	protected FragmentManager fm;
	protected Fragment mContentFragment = null;

	/**
	 * Stack in the order fragments were added, with the last entry on top; replaceFragment adds a
	 * fragment only when absent, so it holds each fragment once.
	 */
	protected List<Fragment> fragmentList;

	protected View mLoadingView;
	protected View mNetErrorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the transition, the layout and the view lookups, as the earliest setup hook.
		initThird();
		overridePendingTransition(getActivityInitEnterAnimation(),
				getActivityInitExitAnimation());

		fm = getSupportFragmentManager();
		fragmentList = new ArrayList<Fragment>();
		// No -1 sentinel here: getLayout must return a real layout resource.
		setContentView(getLayout());
		mLoadingView = findViewById(R.id.loading_anim);
		mNetErrorView = findViewById(R.id.net_error);
		if (mNetErrorView != null) {
			mNetErrorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLoadData();

				}
			});
		}
		// Restoring before initView lets the subclass see fragmentList and mContentFragment
		// already rebuilt and skip creating fragments the FragmentManager has recreated.
		if (isRestoreInstanceState()) {
			restoreInstanceState(savedInstanceState);
		}
		initView(savedInstanceState);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// After recreation the FragmentManager re-adds the old fragments itself; they are
			// copied into fragmentList in manager order, skipping null slots.
			List<Fragment> fragments = fm.getFragments();
			if (fragments != null && fragments.size() > 0) {
				for (int i = 0; i < fragments.size(); i++) {
					Fragment fragment = fragments.get(i);
					if (fragment != null) {
						fragmentList.add(fragment);
					}
				}
				boolean showFlag = false;
				FragmentTransaction ft = fm.beginTransaction();
				// Walks backwards so the last non-null fragment is shown and made current while
				// all earlier ones are hidden; e.g. [A, null, B] restores the list [A, B], shows B
				// and hides A.
				for (int i = fragments.size() - 1; i >= 0; i--) {
					Fragment fragment = fragments.get(i);
					if (fragment != null) {
						if (!showFlag) {
							ft.show(fragment);
							mContentFragment = fragment;
							showFlag = true;
						} else {
							ft.hide(fragment);
						}
					}
				}
				ft.commit();
			}
		}
	}

	/**
	 * Override to return false to start with an empty stack even after recreation.
	 */
	protected boolean isRestoreInstanceState() {
		return true;
	}

	protected abstract int getLayout();

	protected void onLoadData() {

	}

	protected void initThird() {

	}

	protected abstract int getRootId();

	protected abstract void initView(Bundle savedInstanceState);

	protected void hideLoadingView() {

		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(View.GONE);
		}

	}

	protected void showErrorView() {

		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}

		if (mNetErrorView != null) {
			mNetErrorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalData.UM_SWITCH) {
			MobclickAgent.onResume(this);
		}
		if (!GlobalData.isActive) {
			GlobalData.isActive = true;

			if (GlobalData.mRecommendActivityData != null
					&& GlobalData.mRecommendActivityData.isActive()) {
				String localId = (String) SPUtils.get(this,
						"recommend_activity_id", "");
				String lastestId = GlobalData.mRecommendActivityData
						.getActivity().getId();
				if (!localId.equals(lastestId)) {
					GlobalData.mActivityWindow = new ActivityWindow(this);
					GlobalData.mActivityWindow
							.show(GlobalData.mRecommendActivityData
									.getActivity().getShowPosition());
				}
			}
			UIUtils.init();
			LogUtils.d("应用进入前台");
		}
		// isError is set when backStack threw; the pop is retried on the next resume.
		if (isError) {
			isError = false;
			backStack();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (GlobalData.UM_SWITCH) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onStop() {

		LogUtils.d("onStop():" + AppUtils.isAppOnForeground(this));
		if (!AppUtils.isAppOnForeground(this)) {
			GlobalData.isActive = false;
			if (GlobalData.mActivityWindow != null) {
				GlobalData.mActivityWindow.removeView();
				// Clearing the reference lets the next foreground pass create a fresh window.
				GlobalData.mActivityWindow = null;
			}
			LogUtils.d("应用进入后台");
		}
		super.onStop();
	}

	protected boolean isError = false;

	/**
	 * Shows the fragment below the top with the finish animations, then removes the top with
	 * commitAllowingStateLoss so the removal still commits after state is saved; e.g. [A, B, C]
	 * shows B, removes C and leaves [A, B]. With one fragment or none it finishes the activity
	 * using the activity finish animations.
	 */
	public void backStack() {

		if (fragmentList.size() > 1) {
			try {
				int lastindex = fragmentList.size() - 1;
				replaceFragment(fragmentList.get(lastindex - 1), true, true,
						false);
				FragmentTransaction t = getSupportFragmentManager()
						.beginTransaction();
				t.remove(fragmentList.get(lastindex));
				t.commitAllowingStateLoss();
				fragmentList.remove(lastindex);
			} catch (Throwable e) {
				e.printStackTrace();
				// Marks the pop for a retry in onResume.
				isError = true;
			}

		} else {
			finish();
			overridePendingTransition(getActivityFinishEnterAnimation(),
					getActivityFinishExitAnimation());
		}
	}

	/**
	 * Removes the fragment just below the top without touching the shown one; e.g. [A, B, C]
	 * becomes [A, C] with C still shown.
	 */
	public void killPreviou() {
		if (fragmentList.size() > 1) {
			int lastindex = fragmentList.size() - 2;
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.remove(fragmentList.get(lastindex));
			t.commit();
			fragmentList.remove(lastindex);
		}
	}

	public void replaceFragment(Fragment nextFragment) {
		replaceFragment(nextFragment, false, true, false);
	}

	public void replaceFragment(Fragment nextFragment, boolean killPrevious) {
		replaceFragment(nextFragment, false, true, killPrevious);
	}

	public void replaceFragmentNoAnimation(Fragment nextFragment) {
		replaceFragment(nextFragment, false, false, false);
	}

	/**
	 * Does nothing when nextFragment is already shown. isbackStack selects the finish animations;
	 * otherwise the init animations apply only when the stack is not empty, so the first fragment
	 * appears without animation. The zero pop animations mean none. A fragment already in the list
	 * is only shown again, not moved to the top: [A, B] then replaceFragment(A) shows A and the
	 * list stays [A, B].
	 */
	private void replaceFragment(Fragment nextFragment, boolean isbackStack,
			boolean isAnimation, boolean killPrevious) {
		if (mContentFragment != nextFragment) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			if (isAnimation) {
				if (isbackStack) {
					t.setCustomAnimations(getFragmentFinishEnterAnimation(),
							getFragmentFinishExitAnimation(), 0, 0);
				} else {
					if (fragmentList.size() != 0) {
						t.setCustomAnimations(
								geFragmentInitEnterAnimation(),
								getFragmentInitExitAnimation(),
								0, 0);
					}
				}
			}
			// Drops the current top in the same transaction before pushing; e.g. [A, B] with
			// killPrevious and C gives [A, C].
			if (killPrevious && fragmentList.size() > 0) {
				t.remove(fragmentList.get(fragmentList.size() - 1));
				fragmentList.remove(fragmentList.size() - 1);
			}
			if (!fragmentList.contains(nextFragment)) {
				// The class name is the tag, which removeFragmentByTag looks up; two fragments of
				// one class share a tag, and findFragmentByTag returns only one of them.
				t.add(
						getRootId(),
						nextFragment, nextFragment.getClass().getName());
				fragmentList.add(nextFragment);
			}
			// Hiding rather than removing keeps the previous fragment's view and state alive for
			// backStack.
			if (mContentFragment != null) {
				t.hide(mContentFragment);
			}
			t.show(nextFragment);
			t.commit();
			mContentFragment = nextFragment;

		}
	}

	/**
	 * Removes the tagged fragment from the manager and the stack but shows nothing in its place,
	 * leaving mContentFragment unchanged.
	 */
	public void removeFragmentByTag(String tag) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment != null) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			t.remove(fragment);
			t.commit();

			fragmentList.remove(fragment);

		}
	}


	protected void handleMessage(Message msg) {
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 防止双击
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning true swallows the down event, so no view receives that gesture; UIUtils
			// decides what counts as too fast.
			if (UIUtils.isFastDoubleClick()) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}


	// ------动画---------
	/** 当前activity结束界面切换效果 进入 */
	protected int getActivityFinishEnterAnimation() {
		return R.anim.slide_out_nothing;
	}

	/** 当前activity结束界面切换效果 退出 */
	protected int getActivityFinishExitAnimation() {
		return R.anim.slide_out_right;
	}

	/** 当前activity界面切换效果 进入 */
	protected int getActivityInitEnterAnimation() {
		return R.anim.slide_in_right;
	}

	/** 当前activity界面切换效果 退出 */
	protected int getActivityInitExitAnimation() {
		return R.anim.slide_out_nothing;
	}

	/** fragment 结束效果进入动画 */
	protected int getFragmentFinishEnterAnimation() {
		// The fragment getters feed setCustomAnimations in replaceFragment: the finish pair when
		// popping through backStack, the init pair when pushing onto a non-empty stack.
		return R.anim.slide_out_nothing;
	}

	/** fragment 结束效果退出动画 */
	protected int getFragmentFinishExitAnimation() {
		return R.anim.slide_out_right;
	}

	/** fragment 进入效果进入动画 */
	protected int geFragmentInitEnterAnimation() {
		// replaceFragment calls this exact name, so a subclass changes the push enter animation by
		// overriding it as spelled.
		return R.anim.slide_in_right;
	}

	/** fragment 进入效果退出动画 */
	protected int getFragmentInitExitAnimation() {
		return R.anim.slide_out_nothing;
	}
}

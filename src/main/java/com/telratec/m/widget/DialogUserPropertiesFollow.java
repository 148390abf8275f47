/*
 * Shows an uncancellable dialog of popular users to follow, loaded a page at a time from
 * SNSData.hotUserList into a grid. initView starts the load with the game group stored in the
 * game_info file, and the load falls back to group 0 when that group has no users. Next moves
 * through the pages and wraps back to page 1. Follow joins the uids of users whose lockTag is set
 * into a comma-separated list. When logged in it sends that list through followUsers; otherwise it
 * saves the list under sns_newuser_follow and offers a login prompt. The shared listener and the
 * page, total and gameGroup fields tie the requests together.
 */
package com.telratec.m.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterUserPropertyFollow;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollowUsers;
import com.telratec.m.net.model.NetModelSNSUserList;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogUserPropertiesFollow extends Dialog implements View.OnClickListener {
	private GridView gridview;
	/**
	 * Replaced on each non-empty load and null until the first users arrive, which is why follow
	 * checks it before reading the selection.
	 */
	private AdapterUserPropertyFollow adapterUserPropertyFollow;

	public DialogUserPropertiesFollow(Context context) {
		super(context, R.style.gc_kala_dialog);
		super.setContentView(R.layout.layout_dialog_user_properties_follow);

		setWindowParams(getScreenWidth(context) * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
		initView();
		// Back presses and outside taps are ignored, so only skip, follow or a load error closes
		// the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}


	protected void setWindowParams(int width, int height) {
		final Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);
	}

    /**
     * Shared by the first load, the group-0 retry and next, so every reply overwrites total and,
     * when non-empty, the grid.
     */
    NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            NetModelSNSUserList info = (NetModelSNSUserList)response;
            total = info.data.total;
            // No users for the chosen game group makes it retry once with group 0 at the same page.
            if (total == 0) {
                // The gameGroup check stops the retries: after the switch to 0, an empty group-0
                // reply does nothing more, so total stays 0 and the grid keeps what it had.
                if (gameGroup != 0) {
                    gameGroup = 0;
                    SNSData.hotUserList(0,0,page,mNetResponseListener);
                }
            }else{
                // A fresh adapter is built for each page instead of changing the old one's data.
                adapterUserPropertyFollow = null;
                adapterUserPropertyFollow = new AdapterUserPropertyFollow(getContext(),info.data.list);
                gridview.setAdapter(adapterUserPropertyFollow);
            }

        }

        @Override
        public void onCache(int requestId, String response) {

        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToast(getContext(),error.getMessage());
            // Any load error, including on a later page, closes the dialog.
            dismiss();
        }
    };

    /**
     * page starts at 1, and total holds the count from the last reply, which next uses to decide
     * when to wrap.
     */
    private int page,total,gameGroup;

    private void initView() {
		findViewById(R.id.skip).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.follow).setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.gridview);
        page = 1;
        gameGroup = 0;
        // A stored GameInfo chooses the starting group; without one the first load uses group 0.
        GameInfo mGameInfo = (GameInfo) FileUtils.readObjectFromFile("game_info");
        if (mGameInfo != null)
            gameGroup = mGameInfo.gameGroupID;
        SNSData.hotUserList(0,gameGroup,page,mNetResponseListener);
	}

	private int getScreenWidth(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip:
			dismiss();
			break;
		case R.id.follow:
			if (adapterUserPropertyFollow != null) {
				List<ModeSNSUser> ul = adapterUserPropertyFollow.getDataList();
                List<ModeSNSUser> sul = new ArrayList<>();
				String uids = "";
				// Only users whose lockTag is set are added, so uids builds up as "a,b,c," with a
				// trailing comma.
				for (ModeSNSUser u : ul) {
					if (u.lockTag) {
						sul.add(u);
						uids += u.uid + ",";
					}
				}

                // No selected users means there is nothing to send. The dialog closes, and the
                // break leaves the switch before the shared dismiss below.
                if (TextUtils.isEmpty(uids)) {
                    this.dismiss();
                    break;
                }

                // Drops the trailing comma, e.g. "12,34," becomes "12,34". This needs uids to be
                // non-empty, as checked above.
                uids = uids.substring(0, uids.length() - 1);

                if (AccountHelper.isLogin()) {
					// The dialog is dismissed right after this request is sent, not when it
					// completes. Only an error produces a toast.
					SNSData.followUsers(0, uids, new NetResponseListener() {
						@Override
						public void onSuccess(int requestId, Object response) {
							NetModelSNSFollowUsers info = (NetModelSNSFollowUsers) response;
                            if (info.data.successlist != null)
                                info.data.successlist.size();
                            if (info.data.errorlist != null)
                                info.data.errorlist.size();
                        }

						@Override
						public void onCache(int requestId, String response) {

						}

						@Override
						public void onError(int requestId, XSJNetError error) {
                            ToastUtil.showToast(getContext(),error.getMessage());
						}
					});

				}else{

                    // remember the selection so it can be followed after login
                    FileUtils.writeSetting("sns_newuser_follow",uids);

                    // The prompt opens on this dialog's context, and this dialog is dismissed
                    // right after showing it. Choosing login launches LoginActivity with an empty
                    // argument, and choosing later does nothing.
                    SwitchDialog sd =  new SwitchDialog(getContext(),"关注成功！是否马上登录？", "登录", "晚点再说",new SwitchDialog.SwitchDialogClick() {
                        @Override
                        public void ok() {
                            LoginActivity.Launcher(getContext(),"");
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    sd.setTitle("提示");
                    sd.show();
                }
			}
			this.dismiss();
			break;
		case R.id.next:
            if (total != 0) {
                // 9 users per page; wrap around to the first page at the end
                if (page * 9 < total)
                    page += 1;
                else
                    page = 1;
                // Later pages always request group 0, even if the first load used a stored group.
                // With a total of 20, page 1 goes to 2 (9 < 20), 2 goes to 3 (18 < 20), then 3
                // goes back to 1 because 27 is not below 20.
                SNSData.hotUserList(0,0,page,mNetResponseListener);
            }
			break;
		}
	}
}

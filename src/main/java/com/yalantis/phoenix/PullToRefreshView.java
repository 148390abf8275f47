/*
 * Moves one content view down with the finger and animates it either back to the top or to a
 * resting refresh height, keeping a BaseRefreshView drawable in step. onInterceptTouchEvent
 * decides when a downward drag past the touch slop begins, and onTouchEvent turns finger travel
 * into an offset through setTargetOffsetTop. On release, setRefreshing or
 * animateOffsetToStartPosition hands over to startOffsetAnimation, whose frames call
 * moveToCorrectPosition or moveToStart. mCurrentOffsetTop and mCurrentDragPercent are the state
 * every step reads and rewrites, and nothing moves until ensureTarget has found the content child.
 */
package com.yalantis.phoenix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.yalantis.phoenix.refresh_view.BaseRefreshView;
import com.yalantis.phoenix.refresh_view.CatRefresh2View;

/**
 * Pull-to-refresh layout around one content view (its child). Pulling the content down from its
 * top shows the refresh picture behind it; letting go past getTotalDragDistance starts a refresh
 * (OnRefreshListener.onRefresh) and keeps the content lowered until setRefreshing(false).
 * setLocked(true) stops it from taking pulls; the distance listener hears the content's offset
 * (0 at rest).
 */
public class PullToRefreshView extends ViewGroup {

	/**
	 * In dp; becomes mTotalDragDistance in pixels, e.g. 160 px at density 2.0.
	 */
	private static final int DRAG_MAX_DISTANCE = 80;
	/**
	 * The content follows half the finger's travel: 200 px of finger movement gives 100 px of
	 * pull.
	 */
	private static final float DRAG_RATE = .5f;
	private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;
	/**
	 * In milliseconds; the return to the top is scaled down by how far the content was pulled.
	 */
	public static final int MAX_OFFSET_ANIMATION_DURATION = 700;
	private static final int INVALID_POINTER = -1;

	private View mTarget;
	private ImageView mRefreshView;
	private Interpolator mDecelerateInterpolator;
	private int mTouchSlop;
	private int mTotalDragDistance;
	private BaseRefreshView mBaseRefreshView;
	private float mCurrentDragPercent;
	/**
	 * Content top minus this view's top padding, recomputed after each move.
	 */
	private int mCurrentOffsetTop;
	private boolean mRefreshing;
	private int mActivePointerId = INVALID_POINTER;
	private boolean mIsBeingDragged;
	private float mInitialMotionY;
	/**
	 * mFrom and mFromDragPercent are snapshots taken when an animation starts; each frame
	 * interpolates from them.
	 */
	private int mFrom;
	private float mFromDragPercent;
	/**
	 * True only when the refresh came from a finger release, so only that path calls the
	 * OnRefreshListener.
	 */
	private boolean mNotify;
	private boolean mLocked;
	private ValueAnimator mAnimator;
	private OnRefreshListener mListener;
	private OnRefreshDistanceChangedListener mDistanceListener;
	/**
	 * The content's own paddings, captured once so the animations can change its bottom padding
	 * and later restore it.
	 */
	private int mTargetPaddingTop, mTargetPaddingBottom, mTargetPaddingRight, mTargetPaddingLeft;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDecelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTotalDragDistance = Math.round(DRAG_MAX_DISTANCE * context.getResources().getDisplayMetrics().density);
		mRefreshView = new ImageView(context);
		// The refresh drawable is always a CatRefresh2View shown through the ImageView added as
		// the first child.
		mBaseRefreshView = new CatRefresh2View(context, this);
		mRefreshView.setImageDrawable(mBaseRefreshView);
		addView(mRefreshView);
		// Clears the no-draw flag that ViewGroups carry by default, so this view's own drawing
		// pass is not skipped.
		setWillNotDraw(false);
	}

	public int getTotalDragDistance() {
		return mTotalDragDistance;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setOnRefreshDistanceChangedListener(OnRefreshDistanceChangedListener listener) {
		mDistanceListener = listener;
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Shows or hides the refresh state without calling the OnRefreshListener.
	 */
	public void setRefreshing(boolean refreshing) {
		if (mRefreshing != refreshing) {
			setRefreshing(refreshing, false);
		}
	}

	private void setRefreshing(boolean refreshing, boolean notify) {
		// Setting the state it already has does nothing, so repeated calls start no second
		// animation.
		if (mRefreshing != refreshing) {
			mNotify = notify;
			ensureTarget();
			mRefreshing = refreshing;
			mBaseRefreshView.setParentRefreshing(refreshing);
			// Without a content child the flag and the drawable still change, but nothing is
			// animated.
			if (mTarget == null) {
				return;
			}
			if (mRefreshing) {
				mBaseRefreshView.setPercent(1f, true);
				animateOffsetToCorrectPosition();
			} else {
				animateOffsetToStartPosition();
			}
		}
	}

	/**
	 * The content is the first child that is not the refresh ImageView; it and its paddings are
	 * found once and kept.
	 */
	private void ensureTarget() {
		if (mTarget != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mRefreshView) {
				mTarget = child;
				mTargetPaddingBottom = mTarget.getPaddingBottom();
				mTargetPaddingLeft = mTarget.getPaddingLeft();
				mTargetPaddingRight = mTarget.getPaddingRight();
				mTargetPaddingTop = mTarget.getPaddingTop();
				break;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTarget();
		if (mTarget == null) {
			return;
		}
		// The content and the refresh view are both measured exactly to this view's size inside
		// its padding.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		mTarget.measure(widthMeasureSpec, heightMeasureSpec);
		mRefreshView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTarget();
		if (mTarget == null) {
			return;
		}
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		// The content is placed lowered by mCurrentOffsetTop, so a relayout keeps a pulled or
		// refreshing position; the refresh view always fills the padded area.
		mTarget.layout(left, top + mCurrentOffsetTop, left + width - right, top + height - bottom + mCurrentOffsetTop);
		mRefreshView.layout(left, top, left + width - right, top + height - bottom);
	}

	/**
	 * Whether the content (or, for a plain container, a scrolling view in it) is scrolled away
	 * from its top.
	 */
	private boolean canChildScrollUp() {
		return canScrollUp(mTarget);
	}

	/**
	 * For a plain container the scrollable state is searched through its descendants; lists and
	 * scroll views are judged only by their own canScrollVertically.
	 */
	private static boolean canScrollUp(View view) {
		if (view == null || view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup && !(view instanceof AbsListView) && !(view instanceof ScrollView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, disabled, refreshing or scrolled away from the top, every touch goes to
		// the content untouched.
		if (!isEnabled() || mLocked || canChildScrollUp() || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// An offset of 0 moves nothing but refreshes mCurrentOffsetTop and reports it to
				// the distance listener.
				setTargetOffsetTop(0);
				mActivePointerId = ev.getPointerId(0);
				mIsBeingDragged = false;
				float initialMotionY = getMotionEventY(ev, mActivePointerId);
				if (initialMotionY == -1) {
					return false;
				}
				mInitialMotionY = initialMotionY;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mActivePointerId == INVALID_POINTER) {
					return false;
				}
				float y = getMotionEventY(ev, mActivePointerId);
				if (y == -1) {
					return false;
				}
				// Only downward travel larger than the touch slop starts a drag; upward movement
				// never does.
				if (y - mInitialMotionY > mTouchSlop && !mIsBeingDragged) {
					mIsBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				mActivePointerId = INVALID_POINTER;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
		}
		// Once true, the rest of the gesture is taken from the content and delivered to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				if (pointerIndex < 0) {
					return false;
				}
				float y = ev.getY(pointerIndex);
				float yDiff = y - mInitialMotionY;
				// Example with mTotalDragDistance 160: the finger 400 px down gives scrollTop 200
				// and a drag percent of 1.25.
				float scrollTop = yDiff * DRAG_RATE;
				mCurrentDragPercent = scrollTop / mTotalDragDistance;
				if (mCurrentDragPercent < 0) {
					return false;
				}
				// Past the drag distance the content follows less and less (a slingshot tension).
				float boundedDragPercent = Math.min(1f, Math.abs(mCurrentDragPercent));
				// Example with distance 160 and scrollTop 200: extraOS 40, tension input 0.25,
				// tensionPercent (0.0625 − 0.0039) × 2 ≈ 0.117, extraMove ≈ 9.4, so targetY is
				// 169. The input is capped at 2, so extraMove never passes 40 and targetY never
				// passes 200 (1.25 × the distance).
				float extraOS = Math.abs(scrollTop) - mTotalDragDistance;
				float slingshotDist = mTotalDragDistance;
				float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
				float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
				float extraMove = slingshotDist * tensionPercent / 2;
				int targetY = (int) ((slingshotDist * boundedDragPercent) + extraMove);
				mBaseRefreshView.setPercent(mCurrentDragPercent, true);
				// setTargetOffsetTop moves relative to where the content is, so the difference
				// from the current offset is passed.
				setTargetOffsetTop(targetY - mCurrentOffsetTop);
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN:
				// The newest finger becomes the one the drag follows.
				mActivePointerId = ev.getPointerId(ev.getActionIndex());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(ev);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (mActivePointerId == INVALID_POINTER) {
					return false;
				}
				int pointerIndex = ev.findPointerIndex(mActivePointerId);
				// If the active pointer is gone the release counts as no travel, so the content
				// goes back to the top.
				float y = pointerIndex < 0 ? mInitialMotionY : ev.getY(pointerIndex);
				float overScrollTop = (y - mInitialMotionY) * DRAG_RATE;
				mIsBeingDragged = false;
				// The threshold tests the half-rate travel, not the damped targetY: 400 px of
				// finger gives 200 > 160 and starts a refresh that notifies the listener.
				if (overScrollTop > mTotalDragDistance) {
					setRefreshing(true, true);
				} else {
					mRefreshing = false;
					animateOffsetToStartPosition();
				}
				mActivePointerId = INVALID_POINTER;
				// Returning false after a release hands no further events of this gesture to this
				// view.
				return false;
			}
		}
		return true;
	}

	/**
	 * When the lifted finger was the active one, the drag switches to whichever of the first two
	 * pointers remains.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		int pointerIndex = ev.getActionIndex();
		if (ev.getPointerId(pointerIndex) == mActivePointerId) {
			mActivePointerId = ev.getPointerId(pointerIndex == 0 ? 1 : 0);
		}
	}

	private float getMotionEventY(MotionEvent ev, int activePointerId) {
		int index = ev.findPointerIndex(activePointerId);
		return index < 0 ? -1 : ev.getY(index);
	}

	private void animateOffsetToStartPosition() {
		if (mTarget == null) {
			return;
		}
		mFrom = mCurrentOffsetTop;
		mFromDragPercent = mCurrentDragPercent;
		// Duration is 700 ms times the drag percent: 0.5 gives 350 ms, and 1.25 gives 875 ms.
		startOffsetAnimation(Math.abs((long) (MAX_OFFSET_ANIMATION_DURATION * mFromDragPercent)), false);
	}

	private void animateOffsetToCorrectPosition() {
		mFrom = mCurrentOffsetTop;
		mFromDragPercent = mCurrentDragPercent;
		startOffsetAnimation(MAX_OFFSET_ANIMATION_DURATION, true);
		if (mRefreshing) {
			mBaseRefreshView.start();
			if (mNotify && mListener != null) {
				mListener.onRefresh();
			}
		} else {
			mBaseRefreshView.stop();
			animateOffsetToStartPosition();
		}
		// While refreshing, the content's bottom padding equals the lowered offset.
		mTarget.setPadding(mTargetPaddingLeft, mTargetPaddingTop, mTargetPaddingRight, mTotalDragDistance);
	}

	private void startOffsetAnimation(long duration, final boolean toCorrectPosition) {
		if (mAnimator != null) {
			// Cancelling the previous animation stops two animations from moving the content at
			// once.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(duration);
		mAnimator.setInterpolator(mDecelerateInterpolator);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float interpolatedTime = (Float) animation.getAnimatedValue();
				if (toCorrectPosition) {
					moveToCorrectPosition(interpolatedTime);
				} else {
					moveToStart(interpolatedTime);
				}
			}
		});
		// The end listener is attached only to the return to the top; the cancelled flag keeps an
		// interrupted return from stopping the drawable.
		if (!toCorrectPosition) {
			mAnimator.addListener(new AnimatorListenerAdapter() {
				private boolean cancelled;

				@Override
				public void onAnimationCancel(Animator animation) {
					cancelled = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (!cancelled) {
						mBaseRefreshView.stop();
						mCurrentOffsetTop = mTarget.getTop() - getPaddingTop();
					}
				}
			});
		}
		mAnimator.start();
	}

	private void moveToStart(float interpolatedTime) {
		// Example: from 200 at time 0.5 the top is 100; the bottom padding shrinks with it and is
		// back to the saved value at time 1.
		int targetTop = mFrom - (int) (mFrom * interpolatedTime);
		float targetPercent = mFromDragPercent * (1.0f - interpolatedTime);
		int offset = targetTop - mCurrentOffsetTop;
		mCurrentDragPercent = targetPercent;
		mBaseRefreshView.setPercent(mCurrentDragPercent, true);
		mTarget.setPadding(mTargetPaddingLeft, mTargetPaddingTop, mTargetPaddingRight, mTargetPaddingBottom + targetTop);
		setTargetOffsetTop(offset);
	}

	private void moveToCorrectPosition(float interpolatedTime) {
		// Example with distance 160: from 200 at time 0.5 the top is 180, and a percent of 1.25
		// falls to 1.125, ending at 160 and 1.
		int targetTop = mFrom + (int) ((mTotalDragDistance - mFrom) * interpolatedTime);
		int offset = targetTop - mCurrentOffsetTop;
		mCurrentDragPercent = mFromDragPercent - (mFromDragPercent - 1.0f) * interpolatedTime;
		mBaseRefreshView.setPercent(mCurrentDragPercent, false);
		setTargetOffsetTop(offset);
	}

	private void setTargetOffsetTop(int offset) {
		if (mTarget == null) {
			return;
		}
		// The drawable is shifted by the same amount, so the picture stays in step with the
		// content.
		mTarget.offsetTopAndBottom(offset);
		mBaseRefreshView.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop() - getPaddingTop();
		if (mDistanceListener != null) {
			mDistanceListener.onRefreshDistanceChanged(mCurrentOffsetTop);
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Jumps to where the running animation would have ended.
		if (mAnimator != null) {
			mAnimator.end();
		}
	}

	/**
	 * Called when a finger release starts a refresh; setRefreshing(true) never calls it.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRefreshDistanceChangedListener {
		/**
		 * offset is how far the content is lowered: above 0 while pulled or refreshing, 0 at rest.
		 */
		void onRefreshDistanceChanged(int offset);
	}
}

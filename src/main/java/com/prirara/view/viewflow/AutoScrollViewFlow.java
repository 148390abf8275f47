/*
 * Lays adapter views side by side, each one screen wide, inside an AdapterView that scrolls
 * horizontally. mLoadedViews holds the attached views in left-to-right child order: the current
 * view plus up to mSideBuffer views on each side. Drags and flings end in snapToScreen, which
 * starts the Scroller. When computeScroll sees the scroll finish, postViewSwitched shifts the
 * buffer by one view, recycling the view at one end and loading one at the other. A main-thread
 * Handler can repeat mAutoFlowTask to advance one view per period.
 */
package com.prirara.view.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal flow of adapter views, one screen wide each. Only the current view and mSideBuffer
 * views on either side are attached; the others are recycled as the flow moves. An optional timer
 * moves it one screen at a time while nobody touches it.
 */
public class AutoScrollViewFlow extends AdapterView<Adapter> {

    /**
     * Fling speed in pixels per second, measured in onTouchEvent, above which a release moves to
     * the neighbouring screen.
     */
    private static final int SNAP_VELOCITY = 1000;
    private static final int INVALID_SCREEN = -1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Attached views in the same order as the children, so buffer index i is laid out at x = i *
     * width.
     */
    private final LinkedList<View> mLoadedViews = new LinkedList<View>();
    /**
     * Detached views kept for the adapter to reuse as convertView; the front of the list is taken
     * first.
     */
    private final LinkedList<View> mRecycledViews = new LinkedList<View>();
    /**
     * Index in mLoadedViews of the view being shown. mCurrentAdapterIndex is that view's adapter
     * position.
     */
    private int mCurrentBufferIndex;
    private int mCurrentAdapterIndex;
    private int mSideBuffer = 2;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * Child index that the scroll position currently rests on.
     */
    private int mCurrentScreen;
    /**
     * Target screen of the snap in progress; INVALID_SCREEN when no snap is pending.
     */
    private int mNextScreen = INVALID_SCREEN;
    /**
     * Sign of the last snap request, which postViewSwitched uses to decide which way to shift the
     * buffer.
     */
    private int mLastScrollDirection;
    private Adapter mAdapter;
    private DataSetObserver mDataSetObserver;
    private ViewScrollListener mViewSwitchListener;

    private long mTimeSpan = 3000;
    private boolean mAutoFlow;
    /**
     * True from a finger going down until it is lifted or cancelled, and read by the timer task.
     */
    private boolean mTouching;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoFlowTask = new Runnable() {
        @Override
        public void run() {
            if (!mAutoFlow) {
                return;
            }
            // Advances only when no finger is down, there are at least two items, no scroll is
            // running and the view has a width.
            if (!mTouching && mAdapter != null && mAdapter.getCount() > 1 && mScroller.isFinished() && getWidth() > 0) {
                if (mCurrentAdapterIndex >= mAdapter.getCount() - 1) {
                    // At the last item, the flow jumps back to the first one without animation.
                    setSelection(0);
                } else {
                    snapToScreen(mCurrentScreen + 1);
                }
            }
            // Reposts itself whether or not it moved, so the timer keeps running until mAutoFlow
            // is cleared.
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public AutoScrollViewFlow(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setmSideBuffer(int sideBuffer) {
        this.mSideBuffer = sideBuffer;
    }

    public void setTimeSpan(long timeSpan) {
        this.mTimeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        // Removes any pending run first so repeated calls never leave two timer chains.
        mHandler.removeCallbacks(mAutoFlowTask);
        mHandler.postDelayed(mAutoFlowTask, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        mHandler.removeCallbacks(mAutoFlowTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            mHandler.removeCallbacks(mAutoFlowTask);
            // Restarts the timer if it was on before the view left the window.
            mHandler.postDelayed(mAutoFlowTask, mTimeSpan);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer flag stays, so the flow moves on again when it is attached again.
        mHandler.removeCallbacks(mAutoFlowTask);
    }

    public void setOnViewSwitchListener(ViewScrollListener l) {
        mViewSwitchListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every child is forced to exactly the flow's width, which is what keeps one view per
        // screen.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, heightMode);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without an exact height, the tallest child decides the height: it is capped by the
            // given size under AT_MOST and used as is under UNSPECIFIED.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, height) : maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                // Children are placed one after another from x = 0, so showing child i means
                // scrolling to i times its width.
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScroller.forceFinished(true);
        mNextScreen = INVALID_SCREEN;
        // A zero-length scroll moves the Scroller's own position to the current screen at the new
        // width, and scrollTo applies it at once, keeping the same view in sight after a resize.
        mScroller.startScroll(0, 0, mCurrentScreen * w, 0, 0);
        scrollTo(mCurrentScreen * w, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Set before the event reaches children and handlers, so the timer cannot move the
            // flow during the touch.
            mTouching = true;
            onTouchStateChanged(true);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Cleared only after the event has been fully dispatched.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            onTouchStateChanged(false);
        }
        return handled;
    }

    /**
     * Called with true when a finger goes down on the flow and with false when it is lifted.
     */
    protected void onTouchStateChanged(boolean touching) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartScroll(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // Once the drag is horizontal beyond the slop, the flow takes the events from its
        // children.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState != TOUCH_STATE_SCROLLING) {
                    checkStartScroll(x, y);
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    int scrollX = getScrollX();
                    // Clamps the drag to the content. Scrolling left stops at 0; for example, a
                    // delta of -50 with scrollX 30 scrolls by -30. Scrolling right stops where the
                    // last child's right edge meets the flow's right edge.
                    if (deltaX < 0 && scrollX > 0) {
                        scrollBy(Math.max(-scrollX, deltaX), 0);
                    } else if (deltaX > 0) {
                        int available = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                        if (available > 0) {
                            scrollBy(Math.min(available, deltaX), 0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Velocity is in pixels per second. A positive X velocity means the finger
                    // moved right, which brings in the previous screen.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        snapToDestination();
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                snapToDestination();
                endTouch();
                break;
        }
        // Always consumes the event, so later events of the same gesture keep arriving here.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startTouch(float x, float y) {
        if (!mScroller.isFinished()) {
            // A finger going down stops any running snap where it is.
            mScroller.abortAnimation();
        }
        mLastMotionX = x;
        mLastMotionY = y;
        mTouchState = TOUCH_STATE_REST;
    }

    private void checkStartScroll(float x, float y) {
        int xDiff = (int) Math.abs(x - mLastMotionX);
        int yDiff = (int) Math.abs(y - mLastMotionY);
        // Starts scrolling only for a mostly horizontal move beyond the touch slop. The parent is
        // then told not to intercept, so an enclosing scroller does not take the drag.
        if (xDiff > mTouchSlop && xDiff > yDiff) {
            mTouchState = TOUCH_STATE_SCROLLING;
            mLastMotionX = x;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endTouch() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mTouchState = TOUCH_STATE_REST;
    }

    private void snapToDestination() {
        int screenWidth = getWidth();
        if (screenWidth > 0) {
            // Rounds to the nearest screen. For example, with width 1080, scrollX 1600 gives (1600
            // + 540) / 1080 = 1, while scrollX 1700 gives 2.
            snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
        }
    }

    private void snapToScreen(int whichScreen) {
        mLastScrollDirection = whichScreen - mCurrentScreen;
        // While a scroll is running, the request is dropped, although the direction has already
        // been recorded.
        if (!mScroller.isFinished()) {
            return;
        }
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mNextScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // Duration is twice the distance in milliseconds; for example, 1080 pixels take 2160 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // postInvalidate keeps computeScroll running on each frame until the Scroller
            // finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            // When the snap ends, the target becomes the current screen, and the buffer is shifted
            // once in the recorded direction.
            mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
            mNextScreen = INVALID_SCREEN;
            postViewSwitched(mLastScrollDirection);
        }
    }

    private void setVisibleView(int indexInBuffer, boolean uiThread) {
        mCurrentScreen = Math.max(0, Math.min(indexInBuffer, getChildCount() - 1));
        int dx = mCurrentScreen * getWidth() - mScroller.getCurrX();
        // A zero-duration scroll jumps to the screen, and the next computeScroll applies it.
        mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), dx, 0, 0);
        if (dx == 0) {
            // When the position does not change, no scroll-change callback would fire, so it is
            // called here directly to keep the listener informed.
            onScrollChanged(mScroller.getCurrX(), mScroller.getCurrY(), mScroller.getCurrX(), mScroller.getCurrY());
        }
        if (uiThread) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        int width = getWidth();
        if (width <= 0 || mLoadedViews.isEmpty()) {
            return;
        }
        // Turns the scroll offset into the adapter position at the left edge. For example, width
        // 1080 and h 2700 give buffer index 2 with 540 pixels (0.5). If adapter item 5 sits at
        // buffer index 2, the reported position is 5.
        int bufferIndex = h / width;
        int offsetPixels = h - bufferIndex * width;
        onFlowScrolled(mCurrentAdapterIndex - mCurrentBufferIndex + bufferIndex, (float) offsetPixels / width, offsetPixels);
    }

    /**
     * position is the adapter position of the view at the left edge, offset how far (0..1) the
     * next one has come in.
     */
    protected void onFlowScrolled(int position, float offset, int offsetPixels) {
        if (mViewSwitchListener != null) {
            mViewSwitchListener.onScrolled(position, offset, offsetPixels);
        }
    }

    protected void onFlowSwitched(View view, int position) {
        if (mViewSwitchListener != null) {
            mViewSwitchListener.onSelected(view, position);
        }
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            // The observer of the old adapter is removed so its changes no longer reload this
            // view.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        recycleViews();
        // Recycled views belong to the old adapter and are dropped so they are not handed to the
        // new one.
        mRecycledViews.clear();
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    reload();
                }

                @Override
                public void onInvalidated() {
                    reload();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        reload();
    }

    private void reload() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            recycleViews();
            requestLayout();
            return;
        }
        // Keeps the current position across data changes and clamps it to the new count.
        setSelection(Math.min(mCurrentAdapterIndex, mAdapter.getCount() - 1));
    }

    @Override
    public View getSelectedView() {
        // Returns null when no views are loaded.
        return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentAdapterIndex;
    }

    @Override
    public void setSelection(int position) {
        // Cancels any pending snap so computeScroll does not shift the freshly built buffer.
        mNextScreen = INVALID_SCREEN;
        mScroller.forceFinished(true);
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (count == 0) {
            recycleViews();
            return;
        }
        position = Math.max(0, Math.min(position, count - 1));
        recycleViews();
        View currentView = makeAndAddView(position, true);
        mLoadedViews.addLast(currentView);
        // Adds up to mSideBuffer views on each side. For example, with mSideBuffer 2, position 0
        // and 5 items, the buffer holds positions 0, 1 and 2, with the current view at index 0.
        for (int offset = 1; mSideBuffer - offset >= 0; offset++) {
            int leftIndex = position - offset;
            int rightIndex = position + offset;
            if (leftIndex >= 0) {
                mLoadedViews.addFirst(makeAndAddView(leftIndex, false));
            }
            if (rightIndex < count) {
                mLoadedViews.addLast(makeAndAddView(rightIndex, true));
            }
        }
        // The current view's buffer index depends on how many left-side views existed.
        mCurrentBufferIndex = mLoadedViews.indexOf(currentView);
        mCurrentAdapterIndex = position;
        requestLayout();
        setVisibleView(mCurrentBufferIndex, false);
        onFlowSwitched(currentView, position);
    }

    private void postViewSwitched(int direction) {
        if (direction == 0 || mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (direction > 0) {
            mCurrentAdapterIndex++;
            mCurrentBufferIndex++;
            // Keeps at most mSideBuffer views to the left. For example, with mSideBuffer 2, moving
            // from item 2 to 3 drops item 0 and adds item 5 if it exists, so the buffer holds
            // items 1 to 5 with the current view at index 2.
            if (mCurrentAdapterIndex > mSideBuffer) {
                recycleView(mLoadedViews.removeFirst());
                mCurrentBufferIndex--;
            }
            int newIndex = mCurrentAdapterIndex + mSideBuffer;
            if (newIndex < count) {
                mLoadedViews.addLast(makeAndAddView(newIndex, true));
            }
        } else {
            mCurrentAdapterIndex--;
            mCurrentBufferIndex--;
            // Drops the rightmost view only if it lies more than mSideBuffer items away. For
            // example, with 10 items, moving from 5 to 4 drops item 7 and adds item 2, giving a
            // buffer of items 2 to 6.
            if (count - 1 - mCurrentAdapterIndex > mSideBuffer) {
                recycleView(mLoadedViews.removeLast());
            }
            int newIndex = mCurrentAdapterIndex - mSideBuffer;
            if (newIndex > -1) {
                mLoadedViews.addFirst(makeAndAddView(newIndex, false));
                // Prepending pushes every buffer index up by one.
                mCurrentBufferIndex++;
            }
        }
        requestLayout();
        // The children have shifted, so the scroll position is reset to the same view at its new
        // index.
        setVisibleView(mCurrentBufferIndex, true);
        onFlowSwitched(mLoadedViews.get(mCurrentBufferIndex), mCurrentAdapterIndex);
    }

    private void recycleViews() {
        while (!mLoadedViews.isEmpty()) {
            recycleView(mLoadedViews.remove());
        }
    }

    private void recycleView(View v) {
        if (v != null) {
            // The most recently recycled view is the first one handed back for reuse.
            mRecycledViews.addFirst(v);
            // Detached rather than removed, so the view can be attached again cheaply if it is
            // reused.
            detachViewFromParent(v);
        }
    }

    private View makeAndAddView(int position, boolean addToEnd) {
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.removeFirst();
        View child = mAdapter.getView(position, convertView, this);
        if (convertView != null && child != convertView) {
            // When the adapter does not use the offered view, that view is kept for a later call.
            mRecycledViews.addFirst(convertView);
        }
        // An adapter may hand back a view that sits inside the row it inflated.
        if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        }
        if (child == convertView) {
            // A reused view was only detached earlier, so it is attached again. New views are
            // added without triggering a layout request. The index -1 appends and 0 prepends,
            // which matches the side of mLoadedViews the caller adds to.
            attachViewToParent(child, addToEnd ? -1 : 0, p);
        } else {
            addViewInLayout(child, addToEnd ? -1 : 0, p, true);
        }
        return child;
    }

    public interface ViewScrollListener {
        /**
         * position is the adapter position of the view now shown.
         */
        void onSelected(View view, int position);

        /**
         * Gets the same position, offset and pixel values that onFlowScrolled receives.
         */
        void onScrolled(int position, float offset, int offsetPixels);
    }
}

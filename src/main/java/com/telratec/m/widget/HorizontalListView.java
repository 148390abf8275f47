/*
 * Lays adapter items side by side and scrolls them horizontally, creating views only for the items
 * that fit its width. A GestureDetector moves mNextX on a drag or starts the Scroller on a fling,
 * then asks for layout. onLayout moves children that left the view to a recycle queue, fills gaps
 * on both sides from the adapter, and positions the children at the new offset. During a fling
 * each pass posts the next one. A data change rebuilds the children but keeps the scroll offset.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：只创建可见的项，滑动和快速滑动时回收移出的项。
 * A tap on an item goes to the OnItemClickListener with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;
	/**
	 * Adapter position just left of the first child; -1 means the first child is item 0. Child i
	 * therefore shows position mLeftViewIndex + 1 + i.
	 */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/**
	 * Offset already applied to the children; mNextX is the offset wanted at the next layout.
	 */
	protected int mCurrentX;
	protected int mNextX;
	/**
	 * Largest scroll offset; it stays MAX_VALUE until the last item has been added.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child, zero or negative once items scroll off to the left.
	 */
	private int mDisplayOffset = 0;
	protected Scroller mScroller;
	private GestureDetector mGesture;
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	private boolean mDataChanged = false;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
		initView();
	}

	private void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	/**
	 * A change keeps the offset because onLayout rebuilds around mCurrentX; an invalidation resets
	 * to the start.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	private void reset() {
		initView();
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Before the first layout the height is 0, so measureItem gives the child an UNSPECIFIED
		// height.
		measureItem(child, getHeight());
	}

	private void measureItem(View child, int height) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec = params != null && params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height the list is as high as its first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// A first item that is not yet a child is fetched only to measure it, then queued so
			// the first layout reuses it.
			View child = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, mRemovedViewQueue.poll(), this);
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			measureItem(child, 0);
			if (getChildCount() == 0) {
				mRemovedViewQueue.offer(child);
			}
			// Example: a 120-pixel item plus 10 top and 10 bottom padding gives 140; under AT_MOST
			// 100 the height becomes 100.
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// Drops every child and resets the indices, but restores the old offset into mNextX so the
		// list refills at the same place.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// computeScrollOffset advances a running fling or scrollTo and yields its current x.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Clamping to 0..mMaxX and stopping the scroller ends a fling at either edge.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// Example: mCurrentX 100 and mNextX 130 give dx -30, so the children shift 30 pixels left.
		// Removal and filling test edges shifted by dx before positionItems applies it.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// Layout is requested through post, outside the current pass, so each frame of a fling
		// gets a new pass.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Example: width 480, right edge 400 and dx -30 give 370, which is less than 480, so
		// another item is added.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Example: mCurrentX 0, rightEdge 900 and width 480 give mMaxX 420; content
				// narrower than the view gives 0.
				mMaxX = Math.max(mCurrentX + rightEdge - getWidth(), 0);
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// Each item added on the left moves the start left by its width, so positionItems
			// places it before the old first child.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// Adding the dropped width to mDisplayOffset keeps the remaining children where they were.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop() + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	public synchronized void scrollTo(int x) {
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward swipe has a negative velocity but must
			// raise the offset.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which moves the content to a
			// higher offset.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains((int) e.getX(), (int) e.getY())) {
					// Example: mLeftViewIndex 3 and the second child (i = 1) give position 5.
					int position = mLeftViewIndex + 1 + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}

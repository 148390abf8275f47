/*
 * Connects a StaggeredGridView to its adapter and to one scroll listener that both pages data in
 * and tracks total vertical scroll. The inner listener's onScroll records how far down the visible
 * rows reach and adds up scroll movement. onScrollStateChanged uses that position to add a loading
 * footer and then either calls loadMore at once or waits for a tap on the footer. Callers must
 * answer each loadMore with loadFinish, which clears the loading flag, stores whether more pages
 * exist, and swaps in the "no more" and space footers. Footer views are created once and reused,
 * so every add and remove acts on the same instance.
 */
package com.telratec.m.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.etsy.android.grid.StaggeredGridView;
import com.telratec.m.R;

/**
 * 滚动加载
 */
public class StaggeredGridViewScrollUtil {
	/**
	 * When true, reaching the end calls loadMore directly; when false, the loading footer has to
	 * be tapped first.
	 */
	private boolean isAutoLoading;// 是否是自动加载
	/**
	 * Count of items through the last visible row, minus header rows; written by onScroll and read
	 * by onScrollStateChanged. Example: firstVisibleItem 10, visibleItemCount 6, one header gives
	 * 15.
	 */
	private int mVisibleLast;
	private StaggeredGridView mView;
	private ListViewScrollUtil.LoadData loadListener;
	private ListAdapter adapter;
	// 是否还有更多数据
	private boolean isHasMore = false;
	/**
	 * Stays true from the moment loadMore is requested until loadFinish, which blocks a second
	 * request.
	 */
	public boolean isLoding = false;// 是否正在加载更多
	/**
	 * Read only by loadFinish when no more pages remain, so set it before calling loadFinish.
	 */
	public boolean isHasSpace = false;
	public boolean isHasNoMore = false;
	protected View spaceView;// 底部边框View
	protected View nothingView;// 无数据提示View
	protected View footerView;// 加载更多View
	protected View noMoreView;// 无更多View
	/**
	 * Created once by getOnScrollListener in the constructor; getTotalScrollDistance and
	 * setScrollDistanceListener both delegate to it.
	 */
	private ListScrollDistanceCalculator listener;
	private boolean isShowEmptyView;//是否显示空列表提示
	/**
	 * Header rows subtracted in onScroll; refreshed only at construction and in loadFinish.
	 */
	private int headerCount;
    
    /**
	 * 
	 * @param gridView
	 * @param adapter
	 * @param loadListener
	 * @param isAutoLoading
	 * @param showEmptyView 是否显示空列表默认页面
	 */
	public StaggeredGridViewScrollUtil(StaggeredGridView gridView, ListAdapter adapter, ListViewScrollUtil.LoadData loadListener, boolean isAutoLoading,
			boolean showEmptyView) {
		this.loadListener = loadListener;
		this.adapter = adapter;
		this.isAutoLoading = isAutoLoading;
		this.isShowEmptyView = showEmptyView;
		gridView.setAdapter(adapter);
		mView = gridView;
		// Headers added after this point only count once loadFinish reads the count again.
		headerCount = gridView.getHeaderViewsCount();
		gridView.setOnScrollListener(getOnScrollListener());
	}
	
	/**
	 * 
	 * @param gridView
	 * @param adapter
	 * @param loadListener
	 */
	public StaggeredGridViewScrollUtil(StaggeredGridView gridView, ListAdapter adapter, ListViewScrollUtil.LoadData loadListener) {
		// Both automatic loading and the empty-list page default to on.
		this(gridView, adapter, loadListener, true, true);
	}
	/**
	 * 
	 * @param gridView
	 * @param adapter
	 * @param loadListener
	 * @param isAutoLoading 是否自动加载
	 */
	public StaggeredGridViewScrollUtil(StaggeredGridView gridView, ListAdapter adapter, ListViewScrollUtil.LoadData loadListener, boolean isAutoLoading){
		this(gridView, adapter, loadListener, isAutoLoading, true);
	}
	
	private AbsListView.OnScrollListener getOnScrollListener() {
		if (listener == null) {
			listener = new ListScrollDistanceCalculator();
		}
		return listener;
	}

	/** 获取默认的底部加载动画view **/
	private View getDefaultFootView() {
		return SystemUtils.getFooterView(GlobalData.application);
	}
	
	/** 获取默认的底部线View **/
	private View getDefaultSpaceView() {
		return SystemUtils.getSpaceView(GlobalData.application);
	}
	/** 获取默认的无内容更多线View **/
	private View getDefaultNoMoreView() {
		return SystemUtils.getNoMoreView(GlobalData.application);
	}

	public View getFootView() {
		if(footerView == null){
			footerView = getDefaultFootView();
		}
		return footerView;
	}

	private View getSpaceView() {
		if(spaceView == null){
			spaceView = getDefaultSpaceView();
		}
		return spaceView;
	}
	
	private View getNoMoreView() {
		if(noMoreView == null){
			noMoreView = getDefaultNoMoreView();
		}
		return noMoreView;
	}

	private View getNothingView() {
		if(nothingView == null){
			nothingView = LayoutInflater.from(GlobalData.application).inflate(R.layout.nothing_page, null);
			// The height is taken from the grid's parent at first call, so the grid must already
			// sit in a ViewGroup; before layout that height is 0.
			nothingView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, ((ViewGroup)mView.getParent()).getHeight() ));
		}
		return nothingView;
	}
	/**
	 * 修改foot背景颜色
	 * 
	 * @param resId
	 */
	public void setFootViewBackgroundColor(int resId) {
		// Uses the field directly, so the footer must already exist through getFootView or
		// setFootView, and it must contain this id.
		footerView.findViewById(R.id.kalagame_id_ll_foot).setBackgroundColor(resId);
	}
	
	public void setFootViewBackgroundResource(int resId) {
		footerView.findViewById(R.id.kalagame_id_ll_foot).setBackgroundResource(resId);
	}
	
	/**
	 * 设置底部加载动画view，支持自定义
	 * 
	 * @param footView
	 */
	public void setFootView(View footView) {
		// Call this before the footer is first added, because later add and remove calls only act
		// on the instance stored here.
		footerView = footView;
	}
	
	/**
	 * 设置底部边框View
	 * @param footView
	 */
	public void setSpaceView(View footView) {
		spaceView = footView;
	}
	
	/**
	 * 设置无更多
	 * @param footView
	 */
	public void setNoMoreView(View footView) {
		noMoreView = footView;
	}

	/** 加载完毕 **/
	public void loadFinish(boolean isHasMore) {
		isLoding = false;
		this.isHasMore = isHasMore;
		// All three footers are removed first so that repeated calls never stack duplicates; only
		// the relevant ones are added back below.
		mView.removeFooterView(getFootView());
		mView.removeFooterView(getSpaceView());
		mView.removeFooterView(getNoMoreView());
		LogUtils.d("isHasMore======" + isHasMore);
		LogUtils.d("isHasSpace======" + isHasSpace);
		// When more pages remain, no footer is left; the loading footer comes back on the next
		// scroll-state change near the end.
		if (!isHasMore) {
			/**显示无更多**/
			if(isHasNoMore){
				mView.addFooterView(getNoMoreView());
			}
			/**显示底部边框**/
			if(isHasSpace){
				mView.addFooterView(getSpaceView());
			}
		} 
		LogUtils.d("isEmpty():" + this.adapter.isEmpty());
		// Calling getNothingView here inflates the empty page on first use, which needs the grid's
		// parent.
		mView.removeHeaderView(getNothingView());
		if(isShowEmptyView && this.adapter.isEmpty()){
		}
		// Refreshed so that onScroll's position maths leaves out the current headers.
		headerCount = mView.getHeaderViewsCount();
	}
	
	public int getTotalScrollDistance(){
		return listener.getTotalScrollDistance();
	}
	
	public class ListScrollDistanceCalculator implements AbsListView.OnScrollListener{
		private int mFirstVisibleItem;
		private int mFirstVisibleTop;
		private int mFirstVisibleBottom;
		private int mFirstVisibleHeight;
		private int mTotalScrollDistance;
		private boolean mListScrollStarted;
		private ScrollDistanceListener mScrollDistanceListener;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断是否滚动条到底部
			int adapterSize = adapter.getCount();
			// Triggers within the last three adapter items, on any state change including idle.
			// Example: 20 items and mVisibleLast 17 gives 17 >= 17, so a load starts.
			if (mVisibleLast >= adapterSize - 3 && isHasMore && !isLoding) {
				// Removing before adding keeps exactly one loading footer attached.
				mView.removeFooterView(getFootView());
				mView.addFooterView(getFootView());
				if (isAutoLoading) {
					isLoding = true;
					loadListener.loadMore();
				} else {
					// A new click listener is set on each trigger; the isLoding check inside stops
					// repeated taps from loading twice.
					getFootView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLoding) {
								return;
							}
							isLoding = true;
							loadListener.loadMore();
						}
					});
				}
			}
            if (view.getCount() == 0) {
                return;
            }

            switch (scrollState) {
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_TOUCH_SCROLL:
                    // Takes the first child's position when a drag or fling begins, as the
                    // starting point for onScroll's distance maths.
                    View firstChild = view.getChildAt(0);
                    mFirstVisibleItem = view.getFirstVisiblePosition();
                    mFirstVisibleTop = firstChild.getTop();
                    mFirstVisibleBottom = firstChild.getBottom();
                    mFirstVisibleHeight = firstChild.getHeight();

                    mListScrollStarted = true;
                    break;

                case SCROLL_STATE_IDLE:
                    mListScrollStarted = false;
                    break;
            }
		}
		
		
		
		public int getTotalScrollDistance(){
			return mTotalScrollDistance;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Computed before the early return, so paging still sees the position when distance
			// tracking is off.
			mVisibleLast = firstVisibleItem + visibleItemCount - headerCount;
			if(totalItemCount == 0 || !mListScrollStarted){
				return;
			}
			View firstChild = view.getChildAt(0);
			int firstVisibleTop = firstChild.getTop();
			int firstVisibleBottom = firstChild.getBottom();
			final int firstVisibleHeight = firstChild.getHeight();
			
			// At position 0 the offset is known exactly, so the total is reset to the first
			// child's top. Example: total -350 and top -20 give a distance of 330, so the total
			// becomes -20.
			if(firstVisibleItem == 0){
				int scrollDistance = -mTotalScrollDistance + firstVisibleTop;
				mTotalScrollDistance += scrollDistance;
			} else {
				int scrollDistance;
				// The old first item has scrolled out, so the distance runs from its bottom (old
				// top plus height) to the new top. Example: old top -80, height 100, new top -10
				// gives -30.
				if(firstVisibleItem > mFirstVisibleItem){
					scrollDistance = firstVisibleTop - (mFirstVisibleTop + mFirstVisibleHeight);
				} else if(firstVisibleItem < mFirstVisibleItem){
					// Scrolled back up: the distance runs from the old item's top (old bottom
					// minus height) to the new first child's bottom.
					scrollDistance = firstVisibleBottom - (mFirstVisibleBottom - mFirstVisibleHeight);
				} else {
					scrollDistance = firstVisibleBottom - mFirstVisibleBottom;
				}
				mTotalScrollDistance += scrollDistance;
				
			}
			if(mScrollDistanceListener != null){
				// The total grows more negative as content moves up, so it is negated to report a
				// positive amount scrolled down.
				mScrollDistanceListener.onScrollDistanceChanged(firstVisibleTop, -mTotalScrollDistance);
			}
			// Becomes the baseline for the next onScroll call.
			mFirstVisibleTop = firstVisibleTop;
			mFirstVisibleBottom = firstVisibleBottom;
			mFirstVisibleHeight = firstVisibleHeight;
			mFirstVisibleItem = firstVisibleItem;
		}
		
		public void setScrollDistanceListener(ScrollDistanceListener listener){
			mScrollDistanceListener = listener;
		}
	}
	
	public void setScrollDistanceListener(ScrollDistanceListener listener){
		this.listener.setScrollDistanceListener(listener);
	}
	
	/**
	 * Receives the first child's top and the total scrolled distance, which is positive after
	 * scrolling down.
	 */
	public interface ScrollDistanceListener{
		public void onScrollDistanceChanged(int firstVisibleTop, int distance);
	}

}

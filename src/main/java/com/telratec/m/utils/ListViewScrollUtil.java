/*
 * Attaches to a ListView to drive paging and footers. When the last visible row comes within three
 * rows of the adapter's end and more data is expected, it shows a loading footer and calls
 * LoadData.loadMore, either at once or after the footer is tapped. The caller must answer each
 * load with loadFinish, which clears the loading flag, records whether more data exists, swaps the
 * footers and adds a full-height empty-page header when the adapter is empty. The same scroll
 * listener also sums how far the list has scrolled and reports it to an optional
 * ScrollDistanceListener.
 */
package com.telratec.m.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telratec.m.R;

/**
 * ListView 滚动加载
 */
public class ListViewScrollUtil {
	private boolean isAutoLoading;// 是否是自动加载
	private int mVisibleLast;
	private ListView mView;
	private LoadData loadListener;
	private ListAdapter adapter;
	// 是否还有更多数据
	private boolean isHasMore = false;
	/**
	 * Set true when a load is requested and false only in loadFinish, so paging stays blocked
	 * until loadFinish is called; no load triggers at all until the first loadFinish(true) sets
	 * isHasMore.
	 */
	public boolean isLoding = false;// 是否正在加载更多
	public boolean isHasSpace = false;
	public boolean isHasNoMore = false;
	public boolean isShowEmptyView;// 是否显示空列表提示
	protected View spaceView;// 底部边框View
	protected View nothingView;// 无数据提示View
	protected View footerView;// 加载更多View
	protected View noMoreView;// 无更多View
	private ListScrollDistanceCalculator listener;
	/**
	 * The header count is subtracted from scroll positions so that mVisibleLast counts adapter
	 * rows; it is refreshed in loadFinish because the empty-page header changes it.
	 */
	private int headerCount;

	/**
	 * 
	 * @param listView
	 * @param adapter
	 * @param loadListener
	 * @param isAutoLoading 是否自动加载
	 * @param showEmptyView 是否显示空列表默认页面
	 */
	public ListViewScrollUtil(ListView listView, ListAdapter adapter, LoadData loadListener, boolean isAutoLoading,
			boolean showEmptyView) {
		this.loadListener = loadListener;
		this.adapter = adapter;
		this.isAutoLoading = isAutoLoading;
		this.isShowEmptyView = showEmptyView;
		listView.setAdapter(adapter);
		mView = listView;
		// Headers added to the list after construction are not counted until the next loadFinish.
		headerCount = listView.getHeaderViewsCount();
		listView.setOnScrollListener(getOnScrollListener());
	}

	public ListViewScrollUtil(ListView listView, ListAdapter adapter, LoadData loadListener) {
		this(listView, adapter, loadListener, true, true);
	}

	/**
	 * 
	 * @param isAutoLoading 是否自动加载
	 */
	public ListViewScrollUtil(ListView listView, ListAdapter adapter, LoadData loadListener, boolean isAutoLoading) {
		this(listView, adapter, loadListener, isAutoLoading, true);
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

	private View getFootView() {
		if (footerView == null) {
			footerView = getDefaultFootView();
		}
		return footerView;
	}

	private View getSpaceView() {
		if (spaceView == null) {
			spaceView = getDefaultSpaceView();
		}
		return spaceView;
	}

	private View getNoMoreView() {
		if (noMoreView == null) {
			noMoreView = getDefaultNoMoreView();
		}
		return noMoreView;
	}

	private View getNothingView() {
		if (nothingView == null) {
			// Created once, so the height chosen at that moment is kept for every later use.
			nothingView = LayoutInflater.from(GlobalData.application).inflate(R.layout.nothing_page, null);
			// 高度取列表父容器当前的高度，空页面铺满列表区域
			ViewGroup parent = (ViewGroup) mView.getParent();
			int height = parent != null && parent.getHeight() > 0 ? parent.getHeight() : AbsListView.LayoutParams.MATCH_PARENT;
			nothingView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		return nothingView;
	}

	/**
	 * 设置底部加载动画view，支持自定义
	 */
	public void setFootView(View footView) {
		footerView = footView;
	}

	/**
	 * 设置底部边框View
	 */
	public void setSpaceView(View footView) {
		spaceView = footView;
	}

	/**
	 * 设置无更多
	 */
	public void setNoMoreView(View footView) {
		// 旧的无更多View可能还挂在列表上，换掉之前先移除
		if (noMoreView != null && noMoreView != footView) {
			mView.removeFooterView(noMoreView);
		}
		noMoreView = footView;
	}

	/** 加载完毕 **/
	public void loadFinish(boolean isHasMore) {
		isLoding = false;
		this.isHasMore = isHasMore;
		// All three footers are removed before any are added back, so repeated calls never stack
		// duplicates; the getters create default views on first use.
		mView.removeFooterView(getFootView());
		mView.removeFooterView(getSpaceView());
		mView.removeFooterView(getNoMoreView());
		LogUtils.d("isHasMore======" + isHasMore);
		LogUtils.d("isHasSpace======" + isHasSpace);
		if (!isHasMore) {
			/** 显示无更多 **/
			if (isHasNoMore) {
				mView.addFooterView(getNoMoreView(), null, false);
			}
			/** 显示底部边框 **/
			if (isHasSpace) {
				mView.addFooterView(getSpaceView(), null, false);
			}
		}
		LogUtils.d("isEmpty():" + this.adapter.isEmpty());
		if (nothingView != null) {
			// The empty-page header is likewise removed each time and added back only while the
			// adapter is empty.
			mView.removeHeaderView(nothingView);
		}
		if (isShowEmptyView && this.adapter.isEmpty()) {
			mView.addHeaderView(getNothingView(), null, false);
		}
		headerCount = mView.getHeaderViewsCount();
	}

	private class ListScrollDistanceCalculator implements AbsListView.OnScrollListener {
		private int mFirstVisibleItem;
		private int mFirstVisibleTop;
		private int mFirstVisibleBottom;
		private int mFirstVisibleHeight;
		private int mTotalScrollDistance;
		private boolean mListScrollStarted;
		private ScrollDistanceListener mScrollDistanceListener;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断是否滚动到底部：最后可见项距离列表末尾不足3项时加载更多
			int adapterSize = adapter.getCount();
			// E.g. with 20 adapter rows, loading starts once mVisibleLast reaches 17; the check
			// runs on every scroll-state change, including the change to idle.
			if (mVisibleLast >= adapterSize - 3 && isHasMore && !isLoding) {
				// Removing before adding keeps a single loading footer when this runs again.
				mView.removeFooterView(getFootView());
				mView.addFooterView(getFootView());
				if (isAutoLoading) {
					isLoding = true;
					loadListener.loadMore();
				} else {
					// 手动模式：点击底部View才加载
					getFootView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new click listener is set each time the bottom is reached; this
							// flag stops a second tap from requesting another load while one is
							// running.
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
				View firstChild = view.getChildAt(0);
				if (firstChild == null) {
					return;
				}
				// A baseline for the first child is taken when a touch or fling begins, and
				// onScroll measures from it.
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

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Updated on every scroll even when distance tracking is off, because the paging check
			// depends on it; with 1 header, first visible 10 and 8 visible, it is 17.
			mVisibleLast = firstVisibleItem + visibleItemCount - headerCount;
			if (totalItemCount == 0 || !mListScrollStarted) {
				return;
			}
			View firstChild = view.getChildAt(0);
			if (firstChild == null) {
				return;
			}
			int firstVisibleTop = firstChild.getTop();
			int firstVisibleBottom = firstChild.getBottom();
			final int firstVisibleHeight = firstChild.getHeight();

			if (firstVisibleItem == 0) {
				// At row 0 the total is set to the first child's top, so it cannot drift once the
				// list is back at the top.
				int scrollDistance = -mTotalScrollDistance + firstVisibleTop;
				mTotalScrollDistance += scrollDistance;
			} else {
				int scrollDistance;
				if (firstVisibleItem > mFirstVisibleItem) {
					// When a later row becomes first, the old first row has scrolled fully out,
					// and its old bottom edge (top plus height) is the reference point.
					scrollDistance = firstVisibleTop - (mFirstVisibleTop + mFirstVisibleHeight);
				} else if (firstVisibleItem < mFirstVisibleItem) {
					// Scrolling back up, the new first row's bottom is compared with where the old
					// first row's top was.
					scrollDistance = firstVisibleBottom - (mFirstVisibleBottom - mFirstVisibleHeight);
				} else {
					scrollDistance = firstVisibleBottom - mFirstVisibleBottom;
				}
				mTotalScrollDistance += scrollDistance;
			}
			if (mScrollDistanceListener != null) {
				// 取反，向下滚动为正值
				mScrollDistanceListener.onScrollDistanceChanged(firstVisibleTop, -mTotalScrollDistance);
			}
			// The current first child becomes the baseline for the next callback.
			mFirstVisibleTop = firstVisibleTop;
			mFirstVisibleBottom = firstVisibleBottom;
			mFirstVisibleHeight = firstVisibleHeight;
			mFirstVisibleItem = firstVisibleItem;
		}

		public void setScrollDistanceListener(ScrollDistanceListener listener) {
			mScrollDistanceListener = listener;
		}
	}

	/**
	 * Can be called any time after construction, because the constructor always creates the
	 * listener.
	 */
	public void setScrollDistanceListener(ScrollDistanceListener listener) {
		this.listener.setScrollDistanceListener(listener);
	}

	/**
	 * 加载更多
	 */
	public interface LoadData {
		public void loadMore();
	}

	public interface ScrollDistanceListener {
		public void onScrollDistanceChanged(int firstVisibleTop, int distance);
	}
}

/*
 * A ListView that reports when scrolling comes to rest near the end of its list, for loading more
 * items. Once a refresh listener is set, it also tracks a downward drag that starts at the top
 * row. Because it installs itself as its own scroll listener, a listener passed to
 * setOnScrollListener is stored and called from its callbacks instead. The load-more callback
 * fires once, and isLoadingMore blocks further calls until onLoadingMoreComplete is called.
 * onRefreshComplete holds back its completion callback so a refresh lasts at least one second from
 * startRefreshTime.
 */
package com.telratec.m.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "listview";

	private static final int RATIO = 3;
	private LayoutInflater inflater;



	private boolean isRecored;


	private int startY;

	/**
	 * Updated from every onScroll. The touch handling only starts tracking a drag while it is 0,
	 * when the first row is the topmost visible.
	 */
	public int firstItemIndex;


	private boolean isBack;
	private OnRefreshListener refreshListener;

	/**
	 * Gates all extra touch handling in onTouchEvent and is set to true only by
	 * setOnRefreshListener.
	 */
	public boolean isRefreshable;

	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	// listview的总个数
	private int lastCount = 0;

	private AbsListView.OnScrollListener onScrollListener;
	private OnRefreshCompleteListener onRefreshCompleteListener;

	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	// 滑动
	private int mScrollTouchSlop;
	
	private int startX;

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public MyListView(Context context) {
		super(context);
		init(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// A transparent cache color hint (0) so the list background shows through while scrolling.
		setCacheColorHint(0);
		inflater = LayoutInflater.from(context);

		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mScrollTouchSlop = vc.getScaledTouchSlop();

		// Registers this on the base class directly, because the overridden setOnScrollListener
		// only stores the outer listener.
		super.setOnScrollListener(this);
		
		state = DONE;
		isRefreshable=false;
	}

	public boolean isRefreshing()
	{
		return isRefreshing;
	}

	public boolean isLoadingMore()
	{
		return isLoadingMore;
	}
	
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
	public void onRefreshing()
	{
		if(!isRefreshing)
		{
			state = REFRESHING;
		}
	};
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;

		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    if(mOnLastItemVisibleListener != null) {
    	    switch (scrollState) {
    	    case OnScrollListener.SCROLL_STATE_IDLE:
    	    	int postion = view.getLastVisiblePosition();
    	    	int count = view.getCount();
    	    	Log.d("test", "view.getCount()="+count);
    	    	// Example: with 20 items, an idle scroll whose last visible position is 18 or 19
    	    	// triggers loading. The last row's bottom must also reach the list's inner bottom,
    	    	// and no load may be pending.
    	    	if (postion >= view.getCount() - 2 && isReadyForPullUp() && !isLoadingMore) {
    	    		isLoadingMore = true;
    	    		mOnLastItemVisibleListener.onLastItemVisible();
    	    	}
    	    	break;
    	    }
	    }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
	}
	
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

	protected boolean isReadyForPullUp() {
		return isLastItemVisible();
	}
	
	private boolean isLastItemVisible() {
        final Adapter adapter = getAdapter();

        // An empty or missing adapter counts as being at the end.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        }
        
        final int lastItemPosition = getCount() - 1;
        final int lastVisiblePosition = getLastVisiblePosition();

        // With 20 items the last item is at 19, so this passes once position 18 or later is
        // visible. It then compares the on-screen bottom of that child with the list's bottom
        // minus its bottom padding.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisiblePosition - getFirstVisiblePosition();
            final View lastVisibleChild = getChildAt(childIndex);
            
            if (lastVisibleChild != null) {
                Rect itemrect = new Rect();
                lastVisibleChild.getGlobalVisibleRect(itemrect);
                int bootem = itemrect.bottom;
                getGlobalVisibleRect(itemrect);
                int bootem2 = itemrect.bottom - getPaddingBottom();
                
                return bootem >= bootem2;
            }
        }
        return false;
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;

        try {
            // Exceptions thrown by the base class are logged and swallowed; ret stays true, so the
            // event still counts as handled.
            ret = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    
	    if(isRefreshable){
	    
    		switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    	        
    			// The start point is recorded only once per gesture and only while the list is at
    			// its top row; ACTION_UP clears the flag.
    			if (firstItemIndex == 0 && !isRecored) {
    				isRecored = true;
    				startY = (int) event.getY();
    				startX = (int) event.getX();
    				Log.v(TAG, "在down时候记录当前位置" + startY);
    			}
    			break;
    
    		case MotionEvent.ACTION_UP:
    
    			
    			isRecored = false;
    			isBack = false;
    			
    			((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(false);
    
    			break;
    
    		case MotionEvent.ACTION_MOVE:

    			int tempY = (int) event.getY();
    			int tempX = (int) event.getX();
    			
    			// A downward move beyond the system touch slop from startY asks the parent not to
    			// take over the gesture, keeping it with the list.
    			if (tempY - startY > mScrollTouchSlop) {
                    ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(
                            true);
                }
    			
    			// If the list reached the top row during the move, the start is recorded here
    			// instead.
    			if (!isRecored && firstItemIndex == 0) {
    				Log.v(TAG, "在move时候记录下位置");
    				isRecored = true;
    				startY = tempY;
    			}
    			

    
    			break;
    
    		}
	    
	    }
	    
        boolean ret = true;

        try {
            ret = super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void setOnRefreshCompleteListener(OnRefreshCompleteListener listener) {
		this.onRefreshCompleteListener = listener;
	}


	
	/**
	 * Must be called once loading finishes, or the next near-end idle scroll will not fire the
	 * callback again.
	 */
	public void onLoadingMoreComplete()
	{
		isLoadingMore = false;
	}

	
	public interface OnLastItemVisibleListener {
        /**
         * Called when the last item of the {@link AdapterView} has been shown.
         */
        public void onLastItemVisible();
    }
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnRefreshCompleteListener {
		public void onRefreshComplete();
	}


    private int state;
    private long REFRESH_LAST=1000;
    private long startRefreshTime=0;

    public void onRefreshComplete() {

        long time=System.currentTimeMillis();
        System.out.println("刷新的时间："+(time-startRefreshTime));
        // Completion waits until REFRESH_LAST ms have passed since startRefreshTime. For example,
        // if 400 ms have passed, it is posted 600 ms later through the view's handler; at 1000 ms
        // or more it runs at once.
        if(time-startRefreshTime>=REFRESH_LAST){
            state = DONE;
            if(onRefreshCompleteListener!=null){
                onRefreshCompleteListener.onRefreshComplete();
            }
        }else{
            postDelayed(new Runnable() {
                public void run() {
                    state = DONE;
                    if(onRefreshCompleteListener!=null){
                        onRefreshCompleteListener.onRefreshComplete();
                    }
                }
                
            }, REFRESH_LAST-(time-startRefreshTime));
        }
    }
	
	// 获取上次刷新时间
    public long getLastTime() {

        return startRefreshTime;
    }
}

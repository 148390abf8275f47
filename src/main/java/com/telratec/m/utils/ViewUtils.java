/*
 * Helpers for banner and list screens: starting an auto-scrolling ViewFlow with its indicator,
 * sliding an indicator view between up to four tab positions, and building an empty-state view
 * sized to a list's parent.
 */
package com.telratec.m.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.telratec.m.R;
import com.telratec.m.adapter.TopViewAdapter;
import com.telratec.m.widget.CircleFlowIndicator;
import com.telratec.m.widget.ViewFlow;

/**
 * 视图相关的工具类
 * 
 */
public class ViewUtils {

	/**
	 * TopView上下滚动的工具
	 * 
	 * @param viewFlow_Top
	 *            上下夹着的ViewFlow
	 * @param viewFlowAdaptet
	 *            上下夹着的ViewFlow的数据Adapter
	 * @param indic
	 *            底下是一个指示灯
	 * @param touchListener
	 *            上下的每一个item可能要接点击
	 */
	public static void runTopView(ViewFlow viewFlow_Top, TopViewAdapter viewFlowAdaptet, CircleFlowIndicator indic, ViewFlow.ViewTouchListener touchListener) {
			viewFlow_Top.setAdapter(viewFlowAdaptet);
			viewFlow_Top.setmSideBuffer(1);
			viewFlow_Top.setOnViewTouchListener(touchListener);
			// Auto-advance period of 4000 ms.
			viewFlow_Top.setTimeSpan(4 * 1000);
			int size = viewFlowAdaptet.getRealCount();
			viewFlow_Top.setScreenSize(size);
			// A single item stays at index 0; with more, the start index is a large multiple of
			// the real count (3 items gives 15000), leaving room to move both ways from it.
			if (size == 1) {
				viewFlow_Top.setSelection(0);
			} else {
				viewFlow_Top.setSelection(5000 * size);
			}
			viewFlow_Top.setFlowIndicator(indic);
			indic.requestLayout();
			// Started last, after adapter, selection and indicator are in place.
			viewFlow_Top.startAutoFlowTimer();

	}
	
	public static void playTranslateAnimation(int curImgIndex, int preIndex,
			int textWidth,int selectTextWidth, int scaleIndicatorWidth, View curView) {
	    // Default animation length of 300 ms.
	    playTranslateAnimation(curImgIndex,preIndex,textWidth,selectTextWidth, scaleIndicatorWidth, curView, 300);
     }
	
	
	public static void playTranslateAnimation(int curImgIndex, int preIndex,
			int textWidth,int selectTextWidth, int scaleIndicatorWidth, View curView,
			int duration) {

		int preMarginLeft = 0, currMarginLeft = 0;
		// Tab k sits at (2k+1)*scaleIndicatorWidth + k*selectTextWidth - deal; e.g.
		// scaleIndicatorWidth 10, selectTextWidth 40, textWidth 60 gives deal 10, so tab 0 is at 0
		// and tab 1 at 30+40-10 = 60.
		int deal = (textWidth - selectTextWidth) / 2; 
		// Only moves from a neighbouring tab animate; any other preIndex starts at the target, so
		// the view just jumps there. A curImgIndex outside 0..3 leaves both offsets at 0.
		switch (curImgIndex) {
		case 0:
			currMarginLeft = 1 * scaleIndicatorWidth - deal;
			if(preIndex == 1){
				preMarginLeft = 3 * scaleIndicatorWidth + 1 * selectTextWidth - deal;
			}else{
				preMarginLeft = currMarginLeft;
			}
			break;
		case 1:
			currMarginLeft = 3 * scaleIndicatorWidth + 1 * selectTextWidth - deal;
			if(preIndex == 0){
				preMarginLeft = 1 * scaleIndicatorWidth - deal;	
			}else if(preIndex == 2){
				preMarginLeft = 5 * scaleIndicatorWidth + 2 * selectTextWidth - deal;	
			}else{
				preMarginLeft = currMarginLeft;
			}
			break;
		case 2:
			currMarginLeft = 5 * scaleIndicatorWidth + 2 * selectTextWidth - deal;
			if(preIndex == 1){
				preMarginLeft = 3*scaleIndicatorWidth + 1 * selectTextWidth - deal;
			}else if(preIndex == 3){
				preMarginLeft = 7*scaleIndicatorWidth + 3 * selectTextWidth - deal;
			}else{
				preMarginLeft = currMarginLeft;
			}
			break;
		case 3:
			currMarginLeft = 7 * scaleIndicatorWidth + 3 * selectTextWidth - deal;
			if(preIndex == 2){
				preMarginLeft = 5*scaleIndicatorWidth + 2 * selectTextWidth - deal;
			}else{
				preMarginLeft = currMarginLeft;
			}
			break;
		}

		TranslateAnimation tAnimation = new TranslateAnimation(preMarginLeft, currMarginLeft,0, 0);
		// Fill-after keeps the view drawn at the end offset, since a TranslateAnimation moves
		// drawing only, not the layout position.
		tAnimation.setFillAfter(true);
		tAnimation.setDuration(duration);
		curView.startAnimation(tAnimation);
	}

	public static View getNothingView(ListView listView){
		View nothingView = LayoutInflater.from(GlobalData.application).inflate(
				R.layout.nothing_page, null);
		// Height copied from the list's parent so the placeholder fills the visible area; the
		// parent must be a ViewGroup and already laid out, or the height is 0.
		nothingView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				((ViewGroup)listView.getParent()).getHeight()));
		nothingView.setVisibility(View.VISIBLE);
		return nothingView;
	}
	
}

/*
 * Shows a small dropdown menu with share, report and delete for a topic; delete appears only when
 * isMy is true. showPopupWindow toggles the menu: it opens it under the anchor, offset toward the
 * anchor's right side, or closes it if it is already showing. Any click closes the menu first and
 * then forwards the action to the listener, if one is set.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telratec.m.R;

public class TopicMorePopup extends PopupWindow implements View.OnClickListener{
    private View conentView;
    private Activity mContext ; 
    
    public TopicMorePopup(final Activity context,boolean isMy,TopicMorePopupClickedListener topicMorePopupClickedListener) {
    	mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.layout_popup_topic_more, null);
        
        // 设置弹出窗体的View
        this.setContentView(conentView); 
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focus and outside touch, combined with the transparent background set below, let a tap
        // outside the menu or the back key close it.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        
        View deleteView=conentView.findViewById(R.id.delete);
        // The listener is attached even when delete is hidden; a GONE view receives no clicks.
        deleteView.setOnClickListener(this);
        if(isMy){
	        deleteView.setVisibility(View.VISIBLE);
        }else{
        	deleteView.setVisibility(View.GONE);
        }
        conentView.findViewById(R.id.report).setOnClickListener(this);
        conentView.findViewById(R.id.share).setOnClickListener(this);
        
        this.mTopicMorePopupClickedListener=topicMorePopupClickedListener;
    }

	public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
        	// The negative y offset of the anchor's bottom padding lifts the menu to overlap that
        	// padding.
        	this.showAsDropDown(parent,parent.getWidth()-this.getWidth(),-parent.getPaddingBottom());
        } else {
        	this.dismiss();
        }
    }
	TopicMorePopupClickedListener mTopicMorePopupClickedListener;
	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the menu is closed whatever the listener does.
		this.dismiss();
		switch (v.getId()) {
		case R.id.share:
			if(mTopicMorePopupClickedListener!=null)mTopicMorePopupClickedListener.onShare();
			break;
		case R.id.delete:
			if(mTopicMorePopupClickedListener!=null)mTopicMorePopupClickedListener.onDelete();
			break;
		case R.id.report:
			if(mTopicMorePopupClickedListener!=null)mTopicMorePopupClickedListener.onReport();
			break;
		default:
			break;
		}
	}
	public interface TopicMorePopupClickedListener{
		public void onShare();
		public void onDelete();
		public void	onReport();
	}
}

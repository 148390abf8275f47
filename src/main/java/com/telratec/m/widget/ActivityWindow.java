/*
 * Shows the recommended activity's image as a floating overlay, added straight to the
 * WindowManager above the app's views. show inflates the layout once, anchors it to a corner or
 * the center, and adds it. An image callback then resizes the window to the picture and enables
 * tapping. A tap opens WebViewActivity with the activity's URL and title, saves its id and removes
 * the overlay. mAttached lets removeView be called at any time, and GlobalData supplies the
 * activity data plus a shared reference that removeView clears.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telratec.m.R;
import com.telratec.m.activity.WebViewActivity;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SPUtils;

public class ActivityWindow {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private Context mContext;
    private Activity mActivity;
    private LinearLayout mFloatLayout;
    private SimpleDraweeView mDraweeView;
    /**
     * True only between addView in show and removeView; WindowManager throws if asked to remove a
     * view it does not hold.
     */
    private boolean mAttached;

    public ActivityWindow(Activity activity) {
        mActivity = activity;
        // The application context is preferred for the window service and inflation, falling back
        // to the activity if it is null; the activity itself is kept for startActivity.
        Context context = activity.getApplicationContext();
        if (context == null) {
            context = activity;
        }
        mContext = context;
        //创建悬浮窗口所需变量
        init();
    }

    private void init() {
        //1.WindowManager
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        //2,LayoutParams
        mWindowParams = new WindowManager.LayoutParams();

        //3.Type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        //4.FLAG
        mWindowParams.alpha = 1.0f;  //设置透明度
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        // The overlay never takes focus or keyboard input, and touches outside it reach the
        // windows below.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 不能抢占聚焦点
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不获取焦点，否则点击自控件依然有效，非自控件无效
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS // 允许超出屏幕范围
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM // 不与输入法交互
        ;

        //5.Gravity
        mWindowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // These defaults match case 2 and the default case in show; x stays 0 in every case.
        mWindowParams.x = 0;
        mWindowParams.y = DensityUtil.dip2px(mContext, 50);

        //6.Package name
        mWindowParams.packageName = mContext.getPackageName();
    }

    public void show(int position) {
        LogUtils.d("position:"+position);
        // Detaches any earlier copy first, so the same view is never added twice. If a layout
        // already exists, this also clears GlobalData.mActivityWindow.
        removeView();
        if (mFloatLayout == null) {
            mFloatLayout = getView();
        }
        // Positions: 0 bottom-left, 1 top-left, 2 bottom-right, 3 top-right, 4 center; any other
        // value falls back to bottom-right. The bottom cases lift the window by DensityUtil.dip2px
        // of 50, and the others use a y of 0.
        switch (position){
            case 0:
                mWindowParams.y = DensityUtil.dip2px(mContext, 50);
                mWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 1:
                mWindowParams.y = 0;
                mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                mWindowParams.y = DensityUtil.dip2px(mContext, 50);
                mWindowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case 3:
                mWindowParams.y = 0;
                mWindowParams.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 4:
                mWindowParams.y = 0;
                mWindowParams.gravity = Gravity.CENTER;
                break;
            default:
                mWindowParams.y = DensityUtil.dip2px(mContext, 50);
                mWindowParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        mWindowManager.addView(mFloatLayout, mWindowParams);
        mAttached = true;
        LogUtils.d("show()");
    }

    public void removeView() {
        if (mFloatLayout != null) {
            if (mAttached) {
                mWindowManager.removeView(mFloatLayout);
                mAttached = false;
            }
            GlobalData.mActivityWindow = null;
        }
    }

    private LinearLayout getView() {
        mFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.window_image, null);

        mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch unconsumed, so the image's click listener
                // still receives it.
                return false;
            }
        });
        mDraweeView = (SimpleDraweeView) mFloatLayout.findViewById(R.id.image);
       // Assumes GlobalData.mRecommendActivityData and its activity are non-null.
       FrescoUtils.showImage(mDraweeView, GlobalData.mRecommendActivityData.getActivity().getAnimationPic(), new BaseControllerListener<ImageInfo>(){
           @Override
           public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
               // The window takes the decoded image's pixel size, replacing the defaults of a
               // fresh LayoutParams; updateViewLayout needs the view to be attached already.
               mWindowParams.width = imageInfo.getWidth();
               mWindowParams.height = imageInfo.getHeight();
               mWindowManager.updateViewLayout(mFloatLayout, mWindowParams);
               // Width divided by height as a float; for example, 300 by 200 gives 1.5.
               final float ratio = (float)imageInfo.getWidth()/(float)imageInfo.getHeight();
               mDraweeView.setAspectRatio(ratio);
               // Taps are wired only once an image is set, so a failed load leaves the overlay
               // unclickable.
               mDraweeView.setOnClickListener(onClickListener);
           }

           @Override
           public void onFailure(String id, Throwable throwable) {
               super.onFailure(id, throwable);
           }
       });

        // Measures the layout with no size limits, so it takes its natural size.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        return mFloatLayout;

    }

    /**
     * Field initializers run before the constructor body, so this listener is set before getView
     * can hand it out.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mActivity, WebViewActivity.class);
            intent.putExtra("activity_url", GlobalData.mRecommendActivityData.getActivity().getUrl());
            intent.putExtra("activity_from", "");
            intent.putExtra("activity_title",  GlobalData.mRecommendActivityData.getActivity().getTitle());
            mActivity.startActivity(intent);
            // Stores the opened activity's id under the key recommend_activity_id before the
            // overlay is removed.
            SPUtils.put(mContext , "recommend_activity_id" , GlobalData.mRecommendActivityData.getActivity().getId());
            removeView();
        }
    };

}

/*
 * Shows one image full screen, from a URL passed as an intent extra through Launcher. A looping
 * animation plays while Fresco loads the image. When the final image is set, the animation stops
 * and the view gets the decoded size. A tap anywhere on the photo closes the screen.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.telratec.m.R;
import com.telratec.m.utils.FrescoUtils;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class ActivityHeadShow extends Activity {
    public static final String ACTIVITY_URL = "activity_url";
    private String mUrl;

    public static void Launcher(Context context,String activityUrl){
        Intent intent = new Intent();
        intent.setClass(context,ActivityHeadShow.class);
        intent.putExtra(ACTIVITY_URL,activityUrl);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }
        // The URL comes from the ACTIVITY_URL extra that Launcher puts on the intent.
        mUrl = getIntent().getStringExtra(ACTIVITY_URL);
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }
        setContentView(R.layout.activity_head_show);
        final PhotoDraweeView image = (PhotoDraweeView) findViewById(R.id.image);
        image.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ActivityHeadShow.this.finish();
            }
        });
        // This animation acts as a loading indicator until onFinalImageSet clears it.
        image.setAnimation(AnimationUtils.loadAnimation(this, R.anim.tip));

        FrescoUtils.showImage(image, mUrl, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                image.clearAnimation();
                // When no image info arrives, the animation still stops, but the view's visibility
                // and size are left unchanged.
                if (imageInfo != null) {
                    image.setVisibility(View.VISIBLE);
                    // Passes the decoded width and height so the zoomable view scales to the real
                    // aspect ratio.
                    image.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

        });
    }
}

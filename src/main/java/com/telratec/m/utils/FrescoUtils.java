/*
 * Loads images into Fresco SimpleDraweeViews from a URL string. An image is shown either at full
 * size, with animation autoplay and an optional listener, or decoded toward a target width and
 * height. An empty URL clears the controller so only the placeholder shows, and a null view is
 * ignored.
 */
package com.telratec.m.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Fresco 图片加载；本地文件以 "file://" + 路径传入
 */
public class FrescoUtils {

	public static void showImage(SimpleDraweeView view, String url) {
		showImage(view, url, null);
	}

	public static void showImage(SimpleDraweeView view, String url, ControllerListener<ImageInfo> listener) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			// 无地址时只显示占位图
			view.setController(null);
			return;
		}
		// Passing the old controller lets Fresco reuse it instead of building a new one for each
		// bind, which helps in recycled list rows.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setUri(Uri.parse(url))
				.setControllerListener(listener)
				.setAutoPlayAnimations(true)
				.setOldController(view.getController())
				.build();
		view.setController(controller);
	}

	/**
	 * 按指定宽高解码，用于本地大图的缩略显示
	 */
	public static void showImage(SimpleDraweeView view, int width, int height, String url) {
		if (view == null) {
			return;
		}
		if (TextUtils.isEmpty(url)) {
			view.setController(null);
			return;
		}
		// ResizeOptions has the decoder downsample toward this size, saving memory for large local
		// images.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(new ResizeOptions(width, height))
				.build();
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(view.getController())
				.build();
		view.setController(controller);
	}
}

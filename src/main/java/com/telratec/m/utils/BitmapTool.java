/*
 * Image helpers: compress a bitmap to a byte budget, read a photo's EXIF rotation, and decode a
 * file scaled down to fit a box.
 */
package com.telratec.m.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;

/**
 * 图片缩放、压缩与方向
 */
public class BitmapTool {

	/**
	 * 按 mimeType 的格式压缩（png 保持 png，其余为 jpeg），jpeg 从 quality 起逐步降低质量直到不超过 maxKB
	 *
	 * @return 压缩后的字节，bitmap 为空时返回 null
	 */
	public static byte[] compressImage(Bitmap bitmap, String mimeType, int quality, int maxKB) {
		if (bitmap == null) {
			return null;
		}
		Bitmap.CompressFormat format = "image/png".equalsIgnoreCase(mimeType)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(format, quality, baos);
		// Only jpeg loops, since png ignores quality. Example: quality 90 and maxKB 100 recompress
		// at 80, 70 and so on while the result is over 102400 bytes, stopping at 10 at the latest;
		// the last attempt is returned even if it is still too big.
		while (format == Bitmap.CompressFormat.JPEG && baos.size() > maxKB * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(format, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * 照片 EXIF 中的旋转角度（0、90、180、270）
	 */
	public static int getExifOrientation(String filepath) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filepath);
			// -1 when the tag is missing; that, any flip or normal value, and a read failure all
			// give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 读取并缩小到 width x height 以内
	 *
	 * @param constrainProportions true 时保持宽高比缩放到框内，false 时拉伸到正好 width x height
	 * @return 解码失败时返回 null
	 */
	public static Bitmap loadResizedBitmap(String filename, int width, int height, boolean constrainProportions) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while both halved dimensions still cover the target. Example:
		// 4000x3000 into 1000x1000 stops at 2 and decodes 2000x1500, which the proportional step
		// below then scales by 0.5 to 1000x750.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap == null) {
			return null;
		}
		int targetWidth = width;
		int targetHeight = height;
		if (constrainProportions) {
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			// Already inside the box, so the bitmap is returned as decoded and is never scaled up.
			if (scale >= 1f) {
				return bitmap;
			}
			targetWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
			targetHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		}
		if (targetWidth == bitmap.getWidth() && targetHeight == bitmap.getHeight()) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
		// createScaledBitmap may return the same bitmap, so the original is recycled only when a
		// new one was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}

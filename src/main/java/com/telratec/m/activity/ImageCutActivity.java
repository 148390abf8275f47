/*
 * Decodes the source picture with its longest side capped near MAX_DECODE_SIZE, turning files by
 * their EXIF orientation, and shows it in an ImageView driven by mMatrix. After layout, initFrame
 * places a square frame and fits the picture so it just covers the frame. Touches feed a
 * ScaleGestureDetector for pinching and a one-finger drag. Every change to mMatrix goes through
 * applyMatrix, which slides the picture back so the frame stays covered. On OK, saveCut inverts
 * mMatrix to find the frame's square in bitmap pixels and writes it scaled down to
 * MAX_OUTPUT_SIZE.
 */
package com.telratec.m.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.utils.BitmapTool;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片裁剪：the picture is moved and pinch-zoomed under a square frame, and the part inside the
 * frame is saved.
 * Extra "action": 1 = the camera photo at GlobalData.getTmpDir() + "tmep.jpg", 2 = the gallery
 * picture given as the intent's data Uri.
 * Result: RESULT_OK with "image_path", the saved JPEG. It is always the same file, so callers
 * evict the old copy from Fresco's cache before showing it.
 */
public class ImageCutActivity extends BasicActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Intent keys: KEY_ACTION picks the source, and KEY_IMAGE_PATH carries the saved file back in
     * the result.
     */
    public static final String KEY_ACTION = "action";
    public static final String KEY_IMAGE_PATH = "image_path";

    /**
     * Values of KEY_ACTION. Any other value, including a missing extra (0), loads nothing and ends
     * the screen.
     */
    public static final int ACTION_CAMERA = 1;
    public static final int ACTION_ALBUM = 2;

    /** Longest side the picture is decoded to. */
    private static final int MAX_DECODE_SIZE = 1280;
    /** Longest side of the saved picture. */
    private static final int MAX_OUTPUT_SIZE = 640;
    /**
     * Upper zoom limit as a multiple of mMinScale, not of the bitmap's own size.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private ImageView image;
    private View cut_frame;
    private Bitmap mBitmap;

    /**
     * Maps bitmap pixels to ImageView coordinates. It is used both for drawing and by saveCut to
     * map the frame back.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Frame square in ImageView coordinates. It stays empty until initFrame has run after layout.
     */
    private final RectF mFrameRect = new RectF();
    /**
     * Smallest scale at which the picture still covers the frame; set by initFrame.
     */
    private float mMinScale = 1f;

    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    /**
     * Id of the finger that drives the drag; -1 when no finger is down.
     */
    private int mActivePointerId = -1;

    @Override
    protected int getLayout() {
        return R.layout.activity_image_cut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        image = (ImageView) findViewById(R.id.image);
        cut_frame = findViewById(R.id.cut_frame);

        mBitmap = loadBitmap(getIntent().getIntExtra(KEY_ACTION, 0));
        if (mBitmap == null) {
            ToastUtil.showToastCenterShort(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // MATRIX scale type is needed for setImageMatrix to take effect.
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setImageBitmap(mBitmap);

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScale reads only MSCALE_X, which is enough because mMatrix is only scaled
                // evenly and translated. Clamp example: mMinScale 0.5, scale 1.8 and factor 1.2
                // would give 2.16, above 2.0, so factor becomes 2.0/1.8 and the scale lands on
                // exactly 2.0.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The picture never gets smaller than the frame, nor larger than 4 times that.
                if (scale * factor < mMinScale) {
                    factor = mMinScale / scale;
                } else if (scale * factor > mMinScale * MAX_SCALE_TIMES) {
                    factor = mMinScale * MAX_SCALE_TIMES / scale;
                }
                // Scaling around the pinch focus keeps the point between the fingers in place;
                // applyMatrix may then shift the picture to keep the frame covered.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        image.setOnTouchListener(this);

        // The frame and the first fit need the laid-out size of the picture area.
        image.post(new Runnable() {
            @Override
            public void run() {
                initFrame();
            }
        });
    }

    private Bitmap loadBitmap(int action) {
        try {
            if (action == ACTION_CAMERA) {
                String path = GlobalData.getTmpDir() + "tmep.jpg";
                // rotate passes a null bitmap through, so a failed decode still ends in the null
                // check in onCreate.
                return rotate(BitmapTool.loadResizedBitmap(path, MAX_DECODE_SIZE, MAX_DECODE_SIZE, true),
                        BitmapTool.getExifOrientation(path));
            } else if (action == ACTION_ALBUM) {
                Uri uri = getIntent().getData();
                if (uri == null) {
                    return null;
                }
                if ("file".equals(uri.getScheme())) {
                    String path = uri.getPath();
                    return rotate(BitmapTool.loadResizedBitmap(path, MAX_DECODE_SIZE, MAX_DECODE_SIZE, true),
                            BitmapTool.getExifOrientation(path));
                }
                // Content Uris go through decodeUri, which reads no EXIF data, so they are not
                // rotated.
                return decodeUri(uri);
            }
        } catch (Throwable e) {
            LogUtils.d("ImageCutActivity load:" + e);
        }
        return null;
    }

    /** Reads a content Uri twice: once for its size, once sampled down to MAX_DECODE_SIZE. */
    private Bitmap decodeUri(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int sampleSize = 1;
        // Doubles the sample size while the halved size still reaches MAX_DECODE_SIZE. For
        // 4000x3000: at 1, 2000 reaches 1280, so it becomes 2; at 2, 1000 and 750 are both below,
        // so it stops and the decode is about 2000x1500. A side can therefore stay just under
        // twice MAX_DECODE_SIZE.
        while (options.outWidth / (sampleSize * 2) >= MAX_DECODE_SIZE
                || options.outHeight / (sampleSize * 2) >= MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap rotate(Bitmap bitmap, int degree) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap can hand back the same bitmap, and that one must not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Puts a square frame in the middle of the picture area and fits the picture to cover it. */
    private void initFrame() {
        int w = image.getWidth();
        int h = image.getHeight();
        if (w <= 0 || h <= 0 || mBitmap == null) {
            return;
        }
        int margin = DensityUtil.dip2px(this, 24);
        // The frame is the shorter side less a 24dp margin on each side, and at least 1px. With a
        // 1080x1600 area and a 72px margin, size is 936, left is 72 and top is 332.
        int size = Math.max(1, Math.min(w, h) - margin * 2);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        mFrameRect.set(left, top, left + size, top + size);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cut_frame.getLayoutParams();
        lp.width = size;
        lp.height = size;
        // The frame view is placed in the parent layout, while mFrameRect is in ImageView
        // coordinates, so the ImageView's own offset is added.
        lp.leftMargin = Math.round(left) + image.getLeft();
        lp.topMargin = Math.round(top) + image.getTop();
        cut_frame.setLayoutParams(lp);
        cut_frame.setVisibility(View.VISIBLE);

        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // Taking the larger ratio makes both sides cover the frame. A 1280x960 bitmap with a 936
        // frame gives max(0.73, 0.975) = 0.975, so it is drawn at 1248x936.
        mMinScale = Math.max((float) size / bw, (float) size / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Centers the picture in the area, and so on the frame, which is centered the same way.
        mMatrix.postTranslate((w - bw * mMinScale) / 2f, (h - bh * mMinScale) / 2f);
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the frame covered by the picture, then shows the matrix. */
    private void applyMatrix() {
        // Since the scale never drops below mMinScale, the picture is at least as large as the
        // frame on each axis, so a gap can open on only one side of an axis. For example, r.left
        // 100 against a frame left of 72 gives dx -28.
        RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(r);
        float dx = 0, dy = 0;
        if (r.left > mFrameRect.left) {
            dx = mFrameRect.left - r.left;
        } else if (r.right < mFrameRect.right) {
            dx = mFrameRect.right - r.right;
        }
        if (r.top > mFrameRect.top) {
            dy = mFrameRect.top - r.top;
        } else if (r.bottom < mFrameRect.bottom) {
            dy = mFrameRect.bottom - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        image.setImageMatrix(mMatrix);
        image.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mBitmap == null || mFrameRect.isEmpty()) {
            return false;
        }
        // The detector sees every event first, so isInProgress is current when ACTION_MOVE is
        // handled.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // During a pinch the drag is skipped, but the last position is still updated so
                // the picture does not jump when the pinch ends.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the dragging finger lifts, the drag goes on with the other one.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    // The drag passes to pointer 0 or 1, whichever one did not lift.
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ok:
                String path = saveCut();
                if (path == null) {
                    ToastUtil.showToastCenterShort(this, "图片保存失败");
                } else {
                    Intent data = new Intent();
                    data.putExtra(KEY_IMAGE_PATH, path);
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the frame back onto the picture and writes that square, at most MAX_OUTPUT_SIZE wide, to
     * GlobalData.getTmpDir() + "cut.jpg".
     *
     * @return the file path, or null when nothing could be written
     */
    private String saveCut() {
        if (mBitmap == null) {
            return null;
        }
        if (mFrameRect.isEmpty()) {
            // Covers an OK tap that comes before the posted initFrame has run. It stays empty if
            // the view still has no size.
            initFrame();
        }
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted has no mapping back to pixels, so nothing is saved.
        if (mFrameRect.isEmpty() || !mMatrix.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(mFrameRect);
        inverse.mapRect(src);
        // Rounding can put the mapped frame a fraction outside the bitmap; a left of -0.4 is
        // clamped to 0, and the width is cut to what remains.
        int x = Math.max(0, Math.round(src.left));
        int y = Math.max(0, Math.round(src.top));
        int w = Math.min(mBitmap.getWidth() - x, Math.round(src.width()));
        int h = Math.min(mBitmap.getHeight() - y, Math.round(src.height()));
        if (w <= 0 || h <= 0) {
            return null;
        }
        Matrix out = new Matrix();
        // The scale never goes above 1. A 960px square is written at 640/960, which gives 640px,
        // while a 500px square stays at 500px.
        float scale = Math.min(1f, (float) MAX_OUTPUT_SIZE / Math.max(w, h));
        out.postScale(scale, scale);
        FileOutputStream fos = null;
        try {
            Bitmap cut = Bitmap.createBitmap(mBitmap, x, y, w, h, out, true);
            // The same file is overwritten on every save.
            File file = new File(GlobalData.getTmpDir() + "cut.jpg");
            fos = new FileOutputStream(file);
            cut.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            // createBitmap can return mBitmap itself, which is still on screen, so only a distinct
            // copy is recycled.
            if (cut != mBitmap) {
                cut.recycle();
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            LogUtils.d("ImageCutActivity save:" + e);
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // The ImageView lets go of the bitmap before it is recycled, so it is not drawn
            // afterwards.
            image.setImageBitmap(null);
            mBitmap.recycle();
        }
        mBitmap = null;
    }
}

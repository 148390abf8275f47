// Stand-in for PhotoDraweeView (me.relex.photodraweeview): a Fresco SimpleDraweeView that can be zoomed by
// pinching (1x to 3x) or double tapping, and panned. update() gives it the image's size so that it knows
// where the photo lies; a single tap on the photo goes to the OnPhotoTapListener.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;
    private OnPhotoTapListener mPhotoTapListener;
    private int mImageWidth;
    private int mImageHeight;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF photo = photoRect();
                if (mPhotoTapListener != null && photo.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(PhotoDraweeView.this, (e.getX() - photo.left) / photo.width(),
                            (e.getY() - photo.top) / photo.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x, while PhotoDraweeView steps up to its medium scale
                // (1.75x by default), then its maximum, then resets.
                if (currentScale() > 1.01f) {
                    mMatrix.reset();
                } else {
                    mMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentScale() > 1.01f) {
                    // Panning has no bounds check here, so the photo can be dragged off the view;
                    // PhotoDraweeView keeps it inside the view's bounds.
                    mMatrix.postTranslate(-dx, -dy);
                    invalidate();
                }
                return true;
            }
        });
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, currentScale() * detector.getScaleFactor()));
                float factor = target / currentScale();
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mMatrix.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestures.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    private float currentScale() {
        float[] v = new float[9];
        mMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Where the photo is drawn: fitted to the centre of the view, then zoomed and panned. */
    private RectF photoRect() {
        float w = getWidth();
        float h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        if (mImageWidth > 0 && mImageHeight > 0 && w > 0 && h > 0) {
            float scale = Math.min(w / mImageWidth, h / mImageHeight);
            float pw = mImageWidth * scale;
            float ph = mImageHeight * scale;
            rect.set((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
        }
        mMatrix.mapRect(rect);
        return rect;
    }
}

// Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget): draws the danmaku it is given
// against its own clock. prepare() parses on a worker thread and then calls Callback.prepared(); start() runs
// the clock from 0, pause()/resume() stop and restart it, seekTo() moves it. Scrolling danmaku cross the view
// from right to left (3.8 s divided by the context's speed factor) in the context's number of rows; top
// danmaku stay centred for the same time. Stroke style draws an outline; priority danmaku get a border.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private static final long DURATION_MS = 3800;
    private static final int DEFAULT_LINES = 12;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private Danmakus mDanmakus = new Danmakus();
    private DanmakuContext mContext = DanmakuContext.create();
    private DrawHandler.Callback mCallback;
    private volatile boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mShown = true;
    private boolean mReleased;
    private long mTimeBase;
    private long mStartUptime;
    private int mNextLine;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        // Only switches the view to a software layer; in DanmakuFlameMaster this flag turns on its
        // bitmap cache of drawn danmaku.
        setLayerType(enable ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
    }

    public void prepare(final BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context != null ? context : DanmakuContext.create();
        parser.setConfig(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Danmakus parsed = parser.getDanmakus();
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            return;
                        }
                        for (BaseDanmaku d : parsed.items()) {
                            mDanmakus.addItem(d);
                        }
                        mPrepared = true;
                        if (mCallback != null) {
                            mCallback.prepared();
                        }
                    }
                });
            }
        }, "DanmakuView-prepare").start();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public synchronized void start() {
        mTimeBase = 0;
        mStartUptime = SystemClock.uptimeMillis();
        mStarted = true;
        mPaused = false;
        postInvalidate();
    }

    public synchronized void pause() {
        if (mStarted && !mPaused) {
            mTimeBase = getCurrentTime();
            mPaused = true;
        }
    }

    public synchronized void resume() {
        if (mStarted && mPaused) {
            mStartUptime = SystemClock.uptimeMillis();
            mPaused = false;
            postInvalidate();
        }
    }

    public synchronized boolean isPaused() {
        return mPaused;
    }

    public synchronized void seekTo(Long ms) {
        mTimeBase = ms == null ? 0 : ms;
        mStartUptime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public synchronized long getCurrentTime() {
        if (!mStarted || mPaused) {
            return mTimeBase;
        }
        return mTimeBase + (SystemClock.uptimeMillis() - mStartUptime);
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku != null && !mReleased) {
            mDanmakus.addItem(danmaku);
            postInvalidate();
        }
    }

    public void removeAllDanmakus() {
        mDanmakus.clear();
        postInvalidate();
    }

    public void show() {
        mShown = true;
        setVisibility(VISIBLE);
        postInvalidate();
    }

    public void hide() {
        mShown = false;
        setVisibility(INVISIBLE);
    }

    public synchronized void release() {
        mReleased = true;
        mStarted = false;
        mPrepared = false;
        mDanmakus.clear();
        mMain.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mStarted || mReleased || !mShown) {
            return;
        }
        long now = getCurrentTime();
        long duration = (long) (DURATION_MS / Math.max(0.1f, mContext.scrollSpeedFactor));
        // Only the scrolling type's maximumLines entry is read, and it caps the top rows too;
        // duplicate merging and overlap prevention are ignored here, though DanmakuFlameMaster
        // applies them.
        Integer maxLines = mContext.maximumLines.get(BaseDanmaku.TYPE_SCROLL_RL);
        int lines = maxLines != null && maxLines > 0 ? maxLines : DEFAULT_LINES;
        boolean stroke = mContext.danmakuStyle == DanmakuContext.DANMAKU_STYLE_STROKEN;
        float strokeWidth = mContext.danmakuStyleValues.length > 0 ? mContext.danmakuStyleValues[0] : 3f;
        List<BaseDanmaku> items = mDanmakus.items();
        int w = getWidth();
        int topRow = 0;
        boolean onScreen = false;
        long nextTime = -1;
        for (BaseDanmaku d : items) {
            if (d.time > now && nextTime < 0) {
                nextTime = d.time;
            }
            if (d.time > now || now - d.time > duration || d.text == null) {
                continue;
            }
            onScreen = true;
            float size = (d.textSize > 0 ? d.textSize : 25f) * mContext.scaleTextSize;
            mPaint.setTextSize(size);
            float rowHeight = size + 2 * d.padding + 4;
            String text = d.text.toString();
            float textWidth = mPaint.measureText(text) + 2 * d.padding;
            float x;
            float y;
            if (d.type == BaseDanmaku.TYPE_FIX_TOP) {
                x = (w - textWidth) / 2f;
                y = rowHeight * (topRow++ % lines);
            } else {
                if (d.line < 0) {
                    d.line = mNextLine++ % lines;
                }
                float progress = (now - d.time) / (float) duration;
                x = w - progress * (w + textWidth);
                y = rowHeight * d.line;
            }
            float baseline = y + d.padding - mPaint.ascent();
            if (d.priority > 0 && d.borderColor != 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2f);
                mPaint.setColor(d.borderColor);
                canvas.drawRect(x, y, x + textWidth, y + rowHeight - 4, mPaint);
            }
            if (stroke) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(strokeWidth);
                mPaint.setColor(Color.BLACK);
                canvas.drawText(text, x + d.padding, baseline, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(d.textColor);
            canvas.drawText(text, x + d.padding, baseline, mPaint);
            if (!d.shown) {
                d.shown = true;
                if (mCallback != null) {
                    mCallback.danmakuShown(d);
                }
            }
        }
        if (mCallback != null) {
            mTimer.update(now);
            mCallback.updateTimer(mTimer);
            mCallback.drawingFinished();
        }
        // Redraws while danmaku move, and wakes up for the next one to come.
        if (!mPaused && onScreen) {
            postInvalidateOnAnimation();
        } else if (!mPaused && nextTime >= 0) {
            postInvalidateDelayed(nextTime - now);
        }
    }
}

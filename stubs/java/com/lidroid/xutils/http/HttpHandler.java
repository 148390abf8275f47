// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http): runs one download (HttpURLConnection, so
// the JVM's proxy settings apply), keeps its state, and can be cancelled. A partial file is resumed with a
// Range request when autoResume is set; with autoRename the file takes the name the server gives.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    /**
     * The progress interval is fixed at 300 ms, while xUtils' RequestCallBack has a settable rate
     * that defaults to 1000 ms.
     */
    private static final long RATE_MS = 300;

    private final String mUrl;
    private final String mTarget;
    private final boolean mAutoResume;
    private final boolean mAutoRename;
    private final RequestCallBack<T> mCallBack;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile State mState = State.WAITING;
    private volatile boolean mCancelled;

    public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        mUrl = url;
        mTarget = target;
        mAutoResume = autoResume;
        mAutoRename = autoRename;
        mCallBack = callBack;
    }

    public State getState() {
        return mState;
    }

    public void cancel() {
        if (mState == State.SUCCESS || mState == State.FAILURE || mState == State.CANCELLED) {
            return;
        }
        mCancelled = true;
        mState = State.CANCELLED;
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onCancelled();
            }
        });
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        mState = State.STARTED;
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        int code = 0;
        try {
            File file = new File(mTarget);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long have = mAutoResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            code = conn.getResponseCode();
            if (code == 416 && have > 0) {
                // The file is already whole.
                finish(file);
                return;
            }
            if (code >= 300) {
                throw new HttpException(code, conn.getResponseMessage(), null);
            }
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                have = 0;
            }
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : have + length;
            mState = State.LOADING;
            long current = have;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!mCancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= RATE_MS) {
                        lastReport = now;
                        reportLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (mCancelled) {
                return;
            }
            reportLoading(total < 0 ? current : total, current);
            if (mAutoRename) {
                String name = nameFromDisposition(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (!renamed.exists() && file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
            }
            finish(file);
        } catch (final Exception e) {
            if (mCancelled) {
                return;
            }
            mState = State.FAILURE;
            final HttpException error = e instanceof HttpException ? (HttpException) e
                    : new HttpException(code, e.getMessage(), e);
            post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(File file) {
        mState = State.SUCCESS;
        // The status code is always 200 here, even when the file came from a 206 partial response
        // or was already complete after a 416; in xUtils, ResponseInfo carries the status code the
        // server actually sent.
        final ResponseInfo<T> info = new ResponseInfo<>((T) file, 200);
        post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onSuccess(info);
            }
        });
    }

    private void reportLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    mCallBack.onLoading(total, current, false);
                }
            }
        });
    }

    private static String nameFromDisposition(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).trim();
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.replace("\"", "").trim();
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }

    private void post(Runnable r) {
        mMain.post(r);
    }
}

// Stand-in for the zxing capture sample's BaseScannerActivity (com.mining.app.zxing.decoding). initResource()
// opens the device's camera, shows its preview on the subclass's SurfaceView and decodes preview frames with
// zxing core on a worker thread until a code is found; the zxing Result and a greyscale thumbnail of the
// frame then go to handleDecode on the main thread. onPause releases the camera.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;

@SuppressWarnings("deprecation")
public abstract class BaseScannerActivity extends Activity {
    private static final String TAG = "BaseScannerActivity";

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private Camera mCamera;
    private boolean mDecoding;

    protected abstract SurfaceView getSurfaceView();

    public abstract ViewfinderView getViewfinderView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCamera();
    }

    /** Starts the camera preview and the decoding. */
    protected void initResource() {
        if (mCamera != null) {
            return;
        }
        final SurfaceView surfaceView = getSurfaceView();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera unavailable: " + e);
            return;
        }
        if (mCamera == null) {
            return;
        }
        mDecodeThread = new HandlerThread("decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.w(TAG, "no preview display: " + e);
            }
        }
        mCamera.startPreview();
        mDecoding = true;
        requestFrame();
    }

    /** Gets the decoded result; the subclass acts on it. */
    public void handleDecode(Result result, Bitmap barcode) {
        mDecoding = false;
    }

    private void requestFrame() {
        if (mCamera == null || !mDecoding) {
            return;
        }
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                if (data == null || camera == null) {
                    return;
                }
                final Camera.Size size = camera.getParameters().getPreviewSize();
                final int width = size.width;
                final int height = size.height;
                Handler decode = mDecodeHandler;
                if (decode == null) {
                    return;
                }
                decode.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, width, height);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        PlanarYUVLuminanceSource source = null;
        try {
            source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            mReader.reset();
        }
        final Result found = result;
        final PlanarYUVLuminanceSource frame = source;
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mDecoding) {
                    return;
                }
                if (found == null) {
                    requestFrame();
                    return;
                }
                Bitmap thumbnail = null;
                if (frame != null) {
                    int[] pixels = frame.renderThumbnail();
                    thumbnail = Bitmap.createBitmap(pixels, frame.getThumbnailWidth(), frame.getThumbnailHeight(),
                            Bitmap.Config.ARGB_8888);
                }
                handleDecode(found, thumbnail);
            }
        });
    }

    private void closeCamera() {
        mDecoding = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
            mDecodeHandler = null;
        }
    }
}

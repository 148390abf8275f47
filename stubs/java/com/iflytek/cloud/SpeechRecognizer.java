// Stand-in for the iFlytek MSC SpeechRecognizer (com.iflytek.cloud). There is no recognition service here:
// it records the microphone (AudioRecord, 16 kHz mono PCM), reports the volume, ends on the "vad_bos" /
// "vad_eos" silence timeouts or on stopListening, saves the audio to "asr_audio_path" ("audio_format" wav
// or pcm) and answers with a final result in the SDK's JSON form that holds no recognised words.
// Callbacks come on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int SAMPLE_RATE = 16000;
    private static final int SILENCE_LEVEL = 500;
    private static final int ERROR_AUDIO_RECORD = 20006;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private Session mSession;

    private SpeechRecognizer(Context context) {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.mMain.post(new Runnable() {
                @Override
                public void run() {
                    // In this stub init always reports code 0, because there is no engine to
                    // start; the real SDK passes a nonzero code to onInit when initialisation
                    // fails.
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** A null value removes the key; the key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return mParams.get(key);
    }

    public synchronized int startListening(RecognizerListener listener) {
        if (mSession != null) {
            mSession.stop(false);
        }
        mSession = new Session(listener, new HashMap<>(mParams));
        new Thread(mSession, "SpeechRecognizer").start();
        // This stub always returns 0, and any session that is still running is dropped silently:
        // it gets no result and no callbacks.
        return 0;
    }

    public synchronized boolean isListening() {
        return mSession != null && mSession.mRunning;
    }

    public synchronized void stopListening() {
        if (mSession != null) {
            mSession.stop(true);
        }
    }

    public synchronized void cancel() {
        if (mSession != null) {
            mSession.stop(false);
            mSession = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private class Session implements Runnable {
        private final RecognizerListener mListener;
        private final Map<String, String> mSessionParams;
        private volatile boolean mRunning = true;
        private volatile boolean mWantResult = true;

        Session(RecognizerListener listener, Map<String, String> params) {
            mListener = listener;
            mSessionParams = params;
        }

        void stop(boolean wantResult) {
            mWantResult = wantResult;
            mRunning = false;
        }

        @Override
        public void run() {
            int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 3200));
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                record.startRecording();
            } catch (RuntimeException e) {
                if (record != null) {
                    record.release();
                }
                mRunning = false;
                postError(new SpeechError(ERROR_AUDIO_RECORD, "录音失败"));
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onBeginOfSpeech();
                }
            });
            long bos = longParam("vad_bos", 5000);
            long eos = longParam("vad_eos", 1800);
            long start = System.currentTimeMillis();
            long lastVoice = -1;
            boolean endedBySilence = false;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buf = new byte[1280];
            try {
                while (mRunning) {
                    int n = record.read(buf, 0, buf.length);
                    if (n <= 0) {
                        Thread.sleep(40);
                    } else {
                        pcm.write(buf, 0, n);
                        final byte[] chunk = new byte[n];
                        System.arraycopy(buf, 0, chunk, 0, n);
                        final int peak = peak(chunk);
                        if (peak > SILENCE_LEVEL) {
                            lastVoice = System.currentTimeMillis();
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onVolumeChanged(Math.min(30, peak * 30 / 32767), chunk);
                            }
                        });
                    }
                    long now = System.currentTimeMillis();
                    if ((lastVoice < 0 && now - start > bos) || (lastVoice >= 0 && now - lastVoice > eos)) {
                        endedBySilence = true;
                        break;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                record.stop();
                record.release();
            }
            mRunning = false;
            if (!mWantResult) {
                return;
            }
            try {
                saveAudio(pcm.toByteArray());
            } catch (IOException e) {
                postError(new SpeechError(ERROR_AUDIO_RECORD, "音频保存失败"));
                return;
            }
            final boolean vadEnd = endedBySilence;
            post(new Runnable() {
                @Override
                public void run() {
                    if (vadEnd) {
                        mListener.onEndOfSpeech();
                    }
                    // This is the only result a session gives: one final JSON whose "ws" list is
                    // empty, so the listener never receives words or partial results, unlike the
                    // real recognizer, which sends the recognised text.
                    mListener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
                }
            });
        }

        private void saveAudio(byte[] pcm) throws IOException {
            String path = mSessionParams.get("asr_audio_path");
            if (path == null || path.isEmpty()) {
                return;
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                if (!"pcm".equalsIgnoreCase(mSessionParams.get("audio_format"))) {
                    out.write(wavHeader(pcm.length));
                }
                out.write(pcm);
            } finally {
                out.close();
            }
        }

        private long longParam(String key, long def) {
            try {
                return Long.parseLong(mSessionParams.get(key));
            } catch (Exception e) {
                return def;
            }
        }

        private void postError(final SpeechError error) {
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                }
            });
        }

        private void post(Runnable r) {
            mMain.post(r);
        }
    }

    private static int peak(byte[] pcm) {
        int max = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int v = Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    private static byte[] wavHeader(int dataLen) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLen);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLen);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }
}

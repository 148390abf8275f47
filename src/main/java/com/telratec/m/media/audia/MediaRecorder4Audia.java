/*
 * A single process-wide recorder that owns at most one MediaRecorder at a time. startRecordAndFile
 * checks storage and state, creates the parent directory and starts an AAC recording to the given
 * path. stopRecordAndFile stops and releases it. Both are synchronized on the one instance, and
 * isRecord with mMediaRecorder records whether a session is open.
 */
package com.telratec.m.media.audia;

import android.media.MediaRecorder;
import android.os.Environment;

import com.telratec.m.media.ErrorCode;

import java.io.File;

/**
 * 用 MediaRecorder 录音（AAC，ADTS 封装）到指定文件
 */
public class MediaRecorder4Audia {

    /**
     * Created lazily by getInstance. That method is synchronized, so two threads cannot create two
     * instances.
     */
    private static MediaRecorder4Audia mInstance;

    private MediaRecorder mMediaRecorder;
    private boolean isRecord = false;

    private MediaRecorder4Audia() {
    }

    public static synchronized MediaRecorder4Audia getInstance() {
        if (mInstance == null) {
            mInstance = new MediaRecorder4Audia();
        }
        return mInstance;
    }

    /**
     * 开始录音
     *
     * @return ErrorCode 中的结果码，ErrorCode.SUCCESS 为开始成功
     */
    public synchronized int startRecordAndFile(String path) {
        // Storage is checked before recording state. Without mounted external storage, E_NOSDCARD
        // is returned even while a recording is running.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return ErrorCode.E_NOSDCARD;
        }
        if (isRecord) {
            return ErrorCode.E_STATE_RECODING;
        }
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(path);
            // The order source, format, encoder, output file, then prepare and start is the order
            // MediaRecorder requires. Reordering these calls makes one of them throw.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecord = true;
            return ErrorCode.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the partly set-up recorder and clears isRecord so the next start can try
            // again.
            release();
            return ErrorCode.E_UNKOWN;
        }
    }

    /**
     * 停止录音并关闭文件；未在录音时不做任何事
     */
    public synchronized void stopRecordAndFile() {
        if (mMediaRecorder == null) {
            return;
        }
        if (isRecord) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {
                // 录音时间过短时 stop 会失败
                e.printStackTrace();
            }
        }
        // release also resets isRecord, so a new recording can start even when stop threw.
        release();
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        isRecord = false;
    }
}

/*
 * Records a voice clip while the user holds a button, plays it back on tap, and reports the
 * finished clip to the host. A speech recognizer does the recording: it writes the audio to a file
 * in the sound directory and streams recognized text into mIatResults. mState (DEFAULT, RECORDING,
 * COMPLETE, PLAYING) drives the button image and labels, and onDown and onUP act according to it.
 * A one-second TIME_CHANGE message loop counts seconds in timeChanged for both recording and
 * playback. A clip of at least two seconds, or null after deletion, goes to the OnSoundDelegate
 * host.
 */
package com.telratec.m.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.listener.OnSoundDelegate;
import com.telratec.m.model.ModeInputSound;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.JsonParser;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.File;
import java.util.UUID;

public class FragmentInputSound extends BasicFragment implements View.OnClickListener {

    public static FragmentInputSound newInstance() {
        FragmentInputSound instance = new FragmentInputSound();
        return instance;
    }

    private ImageView delete;
    private ImageView option;
    private TextView decs;
    private TextView time;
    private ImageView option_anim;
    private Animation operatingAnim;

    /**
     * Message code for the one-second tick; the 1000 ms delay in handleMessage is a separate
     * literal.
     */
    private final int TIME_CHANGE = 1000;
    private OnSoundDelegate mSelectSoundDelegate;
    private SpeechRecognizer mIat;
    /**
     * Collects recognized text across partial results; cleared when a new utterance begins and
     * copied into info.text on the final result.
     */
    private StringBuffer mIatResults = new StringBuffer();
    private String mEngineType = "cloud";
    /**
     * True from the start of listening until stopRecording, an error or a cancel clears it;
     * stopRecording does nothing while it is false, so the several paths that end a recording
     * finish it only once.
     */
    private boolean isRecording = false;//是否正在录制
    private AudioPlayer mAudioPlayer;
    /**
     * The clip being edited; replaced from arguments or a 10002 message, reset on delete, and
     * handed to the host when a recording completes.
     */
    ModeInputSound info = new ModeInputSound();//音频文件

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof OnSoundDelegate) {
            mSelectSoundDelegate = ((OnSoundDelegate) getActivity());
        } else if (getParentFragment() instanceof OnSoundDelegate) {
            mSelectSoundDelegate = ((OnSoundDelegate) getParentFragment());
        } else {
            throw new IllegalArgumentException("ParentActivity or ParentFragment must implement interface " + OnSoundDelegate.class.getSimpleName());
        }
    }

    @Override
    protected void initView() {
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        time = (TextView) parentView.findViewById(R.id.time);
        decs = (TextView) parentView.findViewById(R.id.decs);
        delete = (ImageView) parentView.findViewById(R.id.delete);
        option = (ImageView) parentView.findViewById(R.id.option);
        option_anim = (ImageView) parentView.findViewById(R.id.option_anim);
        option_anim.setVisibility(View.GONE);
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        delete.setOnClickListener(this);
        ModeInputSound sound = null;
        if (getArguments() != null) {
            // If arguments exist but hold no "sound", info becomes null here and the else branch
            // below replaces it.
            sound = (ModeInputSound) getArguments().getSerializable("sound");
            info = sound;
        }
        if (sound != null) {
            time.setText("" + sound.time);
            // timeChanged is set before switching to COMPLETE because that state formats its
            // display from timeChanged, so 7 becomes "00:07".
            timeChanged = sound.time;
            setOptionState(State.COMPLETE);
        } else {
            setOptionState(State.DEFAULT);
            info = new ModeInputSound();
        }
        // The touch listener returns true for every event and so consumes the whole gesture: a
        // press starts recording, and a release or cancel ends the recording or toggles playback.
        option.setClickable(false);
        option.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.d("onTouch:ACTION_DOWN");
                        onDown();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // CANCEL is handled like UP, so a gesture taken over by a parent view still
                    // ends the recording.
                    case MotionEvent.ACTION_UP:
                        LogUtils.d("onTouch:ACTION_UP");
                        onUP();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }


    private enum State {
        DEFAULT, RECORDING, COMPLETE, PLAYING
    }

    State mState = State.DEFAULT;

    /**
     * Only the RECORDING state leaves the button image as it was.
     */
    private void setOptionState(State state) {
        mState = state;
        switch (state) {
            case DEFAULT:
                option.setImageResource(R.drawable.xsj_bt_input_sound_create);
                decs.setText("长按录音");
                time.setVisibility(View.INVISIBLE);
                delete.setVisibility(View.INVISIBLE);
                break;
            case RECORDING:
                decs.setText("放手完成");
                time.setVisibility(View.INVISIBLE);
                delete.setVisibility(View.INVISIBLE);
                break;
            case COMPLETE:
                if (option_anim.getVisibility() == View.VISIBLE) {
                    option_anim.clearAnimation();
                    option_anim.setVisibility(View.GONE);
                }
                time.setVisibility(View.VISIBLE);
                // Seconds are shown as 00:SS, padded with a zero below ten: 7 shows "00:07" and 42
                // shows "00:42".
                if (timeChanged < 10) {
                    time.setText("00:0" + timeChanged);
                } else {
                    time.setText("00:" + timeChanged);
                }
                option.setImageResource(R.drawable.xsj_bt_input_sound_play);
                decs.setText("点击试听");
                delete.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                option.setImageResource(R.drawable.xsj_bt_input_sound_pause);
                decs.setText("播放中");
                delete.setVisibility(View.VISIBLE);
                time.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onDown() {
        // Presses in any other state do nothing here; their work happens on release in onUP.
        if (mState == State.DEFAULT) {
            PackageManager pm = getActivity().getPackageManager();
            // The permission is checked through PackageManager for this package; without it the
            // user is told to enable it in system settings and nothing starts.
            boolean permission = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission(Manifest.permission.RECORD_AUDIO, getActivity().getPackageName()));
            LogUtils.e("permission==================" + permission);
            if (!permission) {
                ToastUtil.showToast(getActivity(), "没有录音权限,请在系统设置中打开.");
            } else {
                isRecording = true;
                // Each recording gets a fresh file name from a random UUID with a .caf extension.
                info.uri = GlobalData.getSoundDir()
                        + UUID.randomUUID()
                        + ".caf";
                setParam();
                // The audio path is set after setParam because setParam first clears all
                // parameters, which would drop a path set earlier.
                mIat.setParameter("asr_audio_path", info.uri);
                // The state changes to RECORDING only later, in onBeginOfSpeech, so a release
                // before that callback leaves mState as DEFAULT and onUP cancels the session.
                mIat.startListening(recognizerListener);
                UMengHelper.onEvent("EDT_RCD");
            }
        }
    }

    private void onUP() {
        // The spinning animation is cleared on every release, whatever the state.
        if (option_anim.getVisibility() == View.VISIBLE) {
            option_anim.clearAnimation();
            option_anim.setVisibility(View.GONE);
        }
        switch (mState) {
            case RECORDING:
                mIat.stopListening();
                // stopListening ends audio capture; stopRecording then decides from the elapsed
                // seconds whether to keep or discard the clip.
                this.stopRecording();
                break;
            case COMPLETE:
                startPlayAudio();
                // The state becomes PLAYING at once; the timer and animation start only when the
                // player reports onPlay.
                setOptionState(State.PLAYING);
                break;
            case PLAYING:
                stopPlayAudio();
                setOptionState(State.COMPLETE);
                break;
            case DEFAULT:
                if (isRecording) {
                    mIat.cancel();
                    isRecording = false;
                }
                break;
            default:
                break;
        }
    }

    private void startPlayAudio() {
        if (mAudioPlayer == null) {
            // The shared player is fetched once and then reused for later plays and for stop.
            mAudioPlayer = AudioPlayer.getInstance();
        }
        mAudioPlayer.play(info.uri, mAudioPlayStateListener);
    }


    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case TIME_CHANGE:
                // Incremented before display, so the tick sent at once on start shows 1 and each
                // later tick adds one second.
                timeChanged++;
                if (timeChanged < 60) {
                    time.setVisibility(View.VISIBLE);
                    if (timeChanged < 10) {
                        time.setText("00:0" + timeChanged);
                    } else {
                        time.setText("00:" + timeChanged);
                    }
                    mMainHandler.sendMessageDelayed(obtainMessage(TIME_CHANGE), 1000);
                } else {
                    // The 60th tick ends capture; stopRecording acts only while isRecording is
                    // true.
                    mIat.stopListening();
                    this.stopRecording();
                    ToastUtil.showToast(getActivity(), "最多录制60秒");
                }
                break;
            case 10002: {
                // Same restore as in initView: a clip shows its length in COMPLETE, and null
                // resets to an empty clip in DEFAULT.
                ModeInputSound sound = (ModeInputSound) msg.obj;
                if (sound != null) {
                    info = sound;
                    time.setText("" + sound.time);
                    timeChanged = sound.time;
                    setOptionState(State.COMPLETE);
                } else {
                    info = new ModeInputSound();
                    setOptionState(State.DEFAULT);
                }
                break;
            }
            default:
                break;
        }
    }

    private AudioPlayStateListener mAudioPlayStateListener = new AudioPlayStateListener() {
        @Override
        public void onStop() {
            // Both onStop and onError cancel pending ticks and return to COMPLETE, which redraws
            // the time from timeChanged.
            mMainHandler.removeMessages(TIME_CHANGE);
            setOptionState(State.COMPLETE);
        }

        @Override
        public void onPlay() {
            LogUtils.d("AudioPlayStateListener:onPlay");
            // Counting restarts from zero, so the display shows elapsed playback seconds.
            timeChanged = 0;
            option_anim.startAnimation(operatingAnim);
            option_anim.setVisibility(View.VISIBLE);
            mMainHandler.sendMessage(obtainMessage(TIME_CHANGE));
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onError() {
            mMainHandler.removeMessages(TIME_CHANGE);
            setOptionState(State.COMPLETE);
            ToastUtil.showToast(getActivity(), "播放失败");
        }
    };

    private void stopPlayAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_input_sound;
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.delete:
                stopPlayAudio();
                // The recorded file is removed only if a path was set and the file exists.
                if (!TextUtils.isEmpty(info.uri)) {
                    File file = new File(info.uri);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                info = new ModeInputSound();
                setOptionState(State.DEFAULT);
                // Passing null tells the host that the clip was removed.
                sendMessageToParent(null);
                break;
            default:
                break;
        }

    }

    private void sendMessageToParent(ModeInputSound sound) {
        if (mSelectSoundDelegate != null) {
            mSelectSoundDelegate.onSelectSound(sound);
        }
    }

    /**
     * Elapsed seconds, shared by the recording and playback timers and read by setOptionState to
     * draw the time.
     */
    private int timeChanged = 0;

    /**
     * Reached from onUP, the 60-second tick, onEndOfSpeech and onResult; the isRecording check
     * lets only the first call act.
     */
    private synchronized void stopRecording() {
        if (isRecording) {
            isRecording = false;
            mMainHandler.removeMessages(TIME_CHANGE);
            // Clips under two seconds are discarded. With timeChanged 1, the file is deleted and
            // the state returns to DEFAULT without telling the host. With 5, the time shows
            // "00:05", info.time becomes 5 and info goes to the host.
            if (timeChanged < 2) {
                ToastUtil.showToast(getActivity(), "时间太短了");
                if (!TextUtils.isEmpty(info.uri)) {
                    File file = new File(info.uri);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                setOptionState(State.DEFAULT);
            } else {
                if (timeChanged < 10) {
                    time.setText("00:0" + timeChanged);
                } else {
                    time.setText("00:" + timeChanged);
                }
                info.time = timeChanged;
                setOptionState(State.COMPLETE);
                sendMessageToParent(info);
            }
        }
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            LogUtils.d("sound===初始化" + code);
            // A non-zero code is logged as a failed initialization; nothing else reacts to it.
            if (code != 0) {
                LogUtils.d("sound===初始化失败，错误码：" + code);
            }
        }
    };


    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            LogUtils.d("sound===开始说话");
            // Starting the count and the first tick here, not in onDown, keeps the time before the
            // recorder was ready out of the recorded length.
            setOptionState(State.RECORDING);
            timeChanged = 0;
            // Text from an earlier recording is dropped, so info.text holds only this session's
            // words.
            if (mIatResults.length() > 0) {
                mIatResults.delete(0, mIatResults.length());
            }
            mMainHandler.sendMessage(obtainMessage(TIME_CHANGE));
            option_anim.startAnimation(operatingAnim);
            option_anim.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(SpeechError error) {
            LogUtils.d("sound=" + error.getPlainDescription(true));
            // Errors after the recording has already ended are only logged; during a recording
            // they return the UI to DEFAULT and show the error text.
            if (isRecording) {
                isRecording = false;
                mMainHandler.removeMessages(TIME_CHANGE);
                option_anim.clearAnimation();
                option_anim.setVisibility(View.GONE);
                setOptionState(State.DEFAULT);
                ToastUtil.showToast(getActivity(), error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            LogUtils.d("sound===结束说话");
            // If neither a release nor the timer has finished the recording yet, it is finished
            // here and the user is told it stopped for silence.
            if (isRecording) {
                stopRecording();
                ToastUtil.showToast(getActivity(), "太久没说话了");
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);

            // Every partial result is appended first; the last one fixes info.text and then
            // finishes the recording if nothing else has.
            if (isLast) {
                // 最后的结果
                info.text = mIatResults.toString();
                stopRecording();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            LogUtils.d("sound===onEvent：");
        }
    };

    private void printResult(RecognizerResult results) {
        // Parses the recognizer's JSON result into plain text and appends it to mIatResults.
        String text = JsonParser.parseIatResult(results.getResultString());
        mIatResults.append(text);
    }


    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            LogUtils.d(error.getPlainDescription(true));
        }

    };


    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");
        mIat.setParameter("audio_format", "wav");
        // 设置语言
        mIat.setParameter("language", "zh_cn");
        // Both voice-activity limits are set to 60000, in line with the 60-second cap that the
        // tick enforces.
        mIat.setParameter("vad_bos", "60000");
        mIat.setParameter("vad_eos", "60000");
        mIat.setParameter("asr_ptt", "1");
        mIat.setParameter("asr_dwa", "0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and any recognizer session is cancelled before the recognizer is
        // destroyed.
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
        }
        mIat.cancel();
        mIat.destroy();
    }
}

/*
 * Records a voice clip while the option button is held down, then lets the user play it back or
 * delete it. A State value drives the button image and labels through setOptionState. A press in
 * DEFAULT starts the recorder once storage and record-audio permission are available. A release
 * either stops recording or toggles playback. One self-reposting TIME_CHANGE message counts
 * seconds for both recording and playback, and stops a recording at the 60-second limit. A kept
 * clip is passed to the OnSoundDelegate host, and a delete passes null.
 */
package com.telratec.m.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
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
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.listener.OnSoundDelegate;
import com.telratec.m.media.ErrorCode;
import com.telratec.m.media.audia.MediaRecorder4Audia;
import com.telratec.m.model.ModeInputSound;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FragmentInputSoundBySystem extends BasicFragment implements View.OnClickListener {
	/**
	 * Serves both as the handler message code and as the repost delay in milliseconds, so each
	 * tick is one second.
	 */
	private final int TIME_CHANGE = 1000;
	private ImageView option;
	private  ImageView delete;
	private TextView decs;
	private  TextView time;
	private boolean isRecording = false;
	/**
	 * Set when the 60-second limit ends a recording while the finger is still down, so the next
	 * release is swallowed instead of starting playback of the clip just saved.
	 */
	private boolean stoppedByLimit = false;
	/**
	 * The current clip; replaced by the "sound" argument or a 10002 message, and reset to a fresh
	 * object on delete.
	 */
	ModeInputSound info = new ModeInputSound();
	private MediaRecorder4Audia mRecorder = MediaRecorder4Audia.getInstance();
	private ImageView option_anim;
	private Animation operatingAnim;
	private boolean isHasPermissions = false;
	/**
	 * Tick count in seconds, shared by recording and playback; each of them restarts it at zero.
	 */
	private int timeChanged = 0;
	private enum State {DEFAULT, RECORDING, COMPLETE, PLAYING};
	private OnSoundDelegate mSelectSoundDelegate;
	State mState = State.DEFAULT;
	public static FragmentInputSoundBySystem newInstance(){
		FragmentInputSoundBySystem instance = new FragmentInputSoundBySystem();
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host Activity is tried before the parent fragment; attaching under neither fails at
		// once.
		if (getActivity() instanceof OnSoundDelegate) {
			mSelectSoundDelegate = (OnSoundDelegate) getActivity();
		} else if (getParentFragment() instanceof OnSoundDelegate) {
			mSelectSoundDelegate = (OnSoundDelegate) getParentFragment();
		} else {
			throw new IllegalArgumentException("ParentActivity or ParentFragment must implement interface " + OnSoundDelegate.class.getSimpleName());
		}
	}

	@Override
	protected void onLoadData() {
		
	}

	@Override
	protected void initView() {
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
		// The argument lookup can yield null, which leaves info null; onDown creates a new object
		// in that case.
		if(getArguments()!=null){
			sound = (ModeInputSound) getArguments().getSerializable("sound");
			info = sound;
		}
		
		if(sound!=null){
			setOptionState(State.COMPLETE);
			// Formats the saved length as 00:SS, e.g. 7 gives "00:07" and 25 gives "00:25"; this
			// overrides the text setOptionState wrote from timeChanged.
			if(sound.time < 10){
				time.setText("00:0"+ sound.time);
			}else{
				time.setText("00:"+ sound.time);
			}
		}else{
			setOptionState(State.DEFAULT);
		}
		
		// The button is driven only by the touch listener, which returns true so it consumes every
		// event of the gesture.
		option.setClickable(false);
		//触摸事件监听
		option.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						LogUtils.d("onTouch:ACTION_DOWN");
						onDown();
						break;
					case MotionEvent.ACTION_UP:
					// A cancelled gesture is handled like a release, so a recording never keeps
					// running after the touch is taken away.
					case MotionEvent.ACTION_CANCEL:
						LogUtils.d("onTouch:ACTION_UP");
						onUP();
						break;
				}

				return true;
			}
		});
		
	}

	private void setOptionState(State state){
		mState = state;
		switch (state){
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
		
		// Only DEFAULT reacts to a press; the other states act on release.
		if (mState == State.DEFAULT) {
		
			//判断sd卡是否可用
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				ToastUtil.showToast(getActivity(), "没有sd卡不能录音.");
				return;
			}
			
			Activity host = getActivity();

			host.getPackageManager();
			// The permission request is asynchronous, so this press records nothing; a later press
			// re-checks and then records.
			if (!EasyPermissions.hasPermissions(host, Manifest.permission.RECORD_AUDIO)) {
				isHasPermissions = false;
				EasyPermissions.requestPermissions(this, "需要开启录音权限", 107, Manifest.permission.RECORD_AUDIO);
			} else {
				isHasPermissions = true;
			}
			
			if (isHasPermissions) {
				isRecording = true;
				if(info == null){
					info=new ModeInputSound();
				}
				// Each recording goes to a new random file name under the sound directory.
				info.uri = GlobalData.getSoundDir() + UUID.randomUUID() + ".caf";
				int code = mRecorder.startRecordAndFile( info.uri);
				// 1000 is the only code treated as success; any other code is turned into a toast
				// through ErrorCode.
				if(code == 1000){
					timeChanged = 0;
					setOptionState(State.RECORDING);
					// The first tick is handled at once, so the counter reads 1 at the start, then
					// 2 after one second, and so on.
					mMainHandler.sendMessage(obtainMessage(TIME_CHANGE));
					option_anim.startAnimation(operatingAnim);
					option_anim.setVisibility(View.VISIBLE);
					//友盟开始录制事件
					UMengHelper.onEvent("EDT_RCD");
				}else{
					ToastUtil.showToast(getActivity(), ErrorCode.getErrorInfo(code));
				}
				
			}
			
		}

	}

	private void onUP() {
		if (option_anim.getVisibility() == View.VISIBLE) {
			option_anim.clearAnimation();
			option_anim.setVisibility(View.GONE);
		}
		
		// Consumes the flag once, so only the release right after a limit stop is skipped.
		if (stoppedByLimit) {
			stoppedByLimit = false;
			return;
		}
		switch (mState){
		case RECORDING:
			mRecorder.stopRecordAndFile();
			stopRecording();
			break;
		case COMPLETE:
			startPlayAudio();
			setOptionState(State.PLAYING);
			break;
		case PLAYING:
			stopPlayAudio();
			setOptionState(State.COMPLETE);
			break;
		}
	}
	
	private AudioPlayer mAudioPlayer;
	/**
	 * Playback reuses the tick counter: onPlay restarts it from zero, and onStop or onError cancel
	 * the ticks and return to COMPLETE.
	 */
	private AudioPlayStateListener mAudioPlayStateListener = new AudioPlayStateListener() {
		@Override
		public void onStop() {
			mMainHandler.removeMessages(TIME_CHANGE);
			setOptionState(State.COMPLETE);
		}

		@Override
		public void onPlay() {
			LogUtils.d("AudioPlayStateListener:onPlay");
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
	
	private void startPlayAudio() {
		// The shared player is fetched lazily on first playback.
		if (null == mAudioPlayer) {
			mAudioPlayer = AudioPlayer.getInstance();
		}
		mAudioPlayer.play( info.uri, mAudioPlayStateListener);
	}

	
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		
		case TIME_CHANGE:
			timeChanged++;
			// Ticks 1 to 59 update the label and repost. The 60th tick, about 59 seconds after the
			// start, ends the run without reposting.
			if ( timeChanged < 60) { //增加60秒限制
				time.setVisibility(View.VISIBLE);
				if ( timeChanged < 10) {
					time.setText("00:0" +  timeChanged);
				} else {
					time.setText("00:" +  timeChanged);
				}
				mMainHandler.sendMessageDelayed(obtainMessage(TIME_CHANGE), TIME_CHANGE);
			}else{
				// During playback isRecording is false, so the stop calls below leave the state
				// alone and only the ticking ends.
				if (isRecording) {
					stoppedByLimit = true;
				}
				mRecorder.stopRecordAndFile();
				stopRecording();
				ToastUtil.showToast(getActivity(), "最多录制60秒");
			}
			break;
		// A 10002 message restores a given clip as COMPLETE, or with a null object clears back to
		// DEFAULT.
		case 10002:
			ModeInputSound sound = (ModeInputSound) msg.obj;
			if (sound != null) {
				info = sound;
				setOptionState(State.COMPLETE);
				if(sound.time < 10){
					time.setText("00:0"+ sound.time);
				}else{
					time.setText("00:"+ sound.time);
				}
				
			}else{
				info = new ModeInputSound();
				setOptionState(State.DEFAULT);
			}
			break;
		}
	}
	
	private void stopPlayAudio() {
		if (null != mAudioPlayer) {
			mAudioPlayer.stop();
		}
	}
	
	

	@Override
	protected int getLayout() {
		return R.layout.fragment_input_sound;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.delete:
				// Playback is stopped before the file is deleted; the parent then receives null,
				// meaning no clip.
				stopPlayAudio();
				if (!TextUtils.isEmpty(info.uri)) {
					File file = new File(info.uri);
					if (file.exists()) {
						file.delete();
					}
				}
				info = new ModeInputSound();
				setOptionState(State.DEFAULT);
				sendMessageToParent(null);
				break;
		}

	}
	
	private void sendMessageToParent(ModeInputSound sound) {
		if (mSelectSoundDelegate != null) {
			mSelectSoundDelegate.onSelectSound(sound);
		}
    }
	
	
	/**
	 * The isRecording guard makes repeat calls do nothing, e.g. the limit stop followed by the
	 * user's release.
	 */
	private synchronized void stopRecording(){
		if (isRecording == true) {
			isRecording = false;
			mMainHandler.removeMessages(TIME_CHANGE);
			// A release before the second tick (under about one second) leaves the counter at 1,
			// so the file is deleted and the state returns to DEFAULT.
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
				
				// The length is stored on the clip before it is handed to the delegate.
				info.time = timeChanged;
				setOptionState(State.COMPLETE);
				sendMessageToParent(info);
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// Stops playback and recording so neither keeps running after the fragment is gone.
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
		
		if(mRecorder!=null){
			mRecorder.stopRecordAndFile();
		}
	}

	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only a non-zero init code is logged.
			if (code != 0) {
				LogUtils.d("sound===初始化失败，错误码：" + code);
			}
		}
	};
	
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		LogUtils.e("onPermissionsGranted:" + requestCode);
		// 107 matches the request code used in onDown; granting only sets the flag, and recording
		// waits for the next press.
		if (requestCode == 107) {
			isHasPermissions = true;
		}
	}
	
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		LogUtils.e("onPermissionsDenied:" + requestCode);
		if (requestCode == 107) {
			// If the permission is permanently denied, a settings dialog with request code 100 is
			// shown instead; cancelling it keeps the flag false.
			if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
				//引导用户到设置页面
				new AppSettingsDialog.Builder(this, "在设置-应用-示例应用-权限中开启录音权限，程序才能正常运行").setTitle(getString(R.string.permissions_request))
						.setPositiveButton(getString(R.string.setting)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isHasPermissions = false;
					}
				}).setRequestCode(100).build().show();
			} else {
				isHasPermissions = false;
			}
		}
	}
}

/*
 * Plays one audio URL at a time through one shared MediaPlayer, tracks a PlayState and reports
 * each change to an AudioPlayStateListener. play(uri, listener) either resumes a paused player on
 * the same URL, or stops the current one and starts async preparation. The prepared, completion
 * and error callbacks then advance the state. onceStart stays false until a first preparation
 * completes, and until then pause and stop return false.
 */
package com.telratec.m.audio;

import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.telratec.m.utils.LogUtils;

public class AudioPlayer {
	
    /**
     * 实例Lock
     */
	private static Object lock = new Object();
	/**
	 * AudioPlayer实例
	 */
	private static AudioPlayer mAudioPlayer = null;
	public enum PlayState{
		UNINIT,//未启动播放
		LOADING,
    	PREPARE,//播放器准备就绪
    	PLAYING,//播放器播放状态
    	PAUSE,//暂停
    	STOP,//停止
		ERROR
	}
	/**
	 * 文件数据下载回调接口
	 */
	public interface LoadFileCallBack {
		void onSuccess(byte[] data);
		void onError();
	}
	/**
	 * 当前播放状态
	 */
	private PlayState mPlayState = PlayState.UNINIT;
	/**
	 * 播放音频状态监听器
	 */
	private AudioPlayStateListener mAudioPlayStateListener;

	private byte[] mData;
	private String playURL = "";

	/**
	 * Builds a new object on each call: 44100 Hz, stereo, 16-bit PCM.
	 */
	public AudioParam getAudioParam() {
		AudioParam audioParam = new AudioParam();
		audioParam.mFrequency = 44100;
		audioParam.mChannel = AudioFormat.CHANNEL_IN_STEREO;
		audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
		return audioParam;
	}

	/**
	 * 构造函数私有化
	 */
	private AudioPlayer() {
		playURL="";
	}

	/**
	 * The second null check inside the lock stops two threads from both constructing an instance.
	 */
	public static AudioPlayer getInstance() {
		if (mAudioPlayer == null) {
			synchronized (lock) {
				if (mAudioPlayer == null) {
					mAudioPlayer = new AudioPlayer();
				}
			}
		}
		return mAudioPlayer;
	}

	/**
	 * 播放语音
	 * @param uri URI
	 * @param listener 播放监听器
	 */
	public void play(final String uri, AudioPlayStateListener listener) {
		LogUtils.d("AudioPlayer:inplay");
		if (TextUtils.isEmpty(uri)) {
			if (mAudioPlayStateListener != null) {
				mAudioPlayStateListener.onError();
			}
			LogUtils.d("AudioPlayer:uri empty");
		} else {
			// Resuming needs the same URL, PAUSE state and an earlier completed preparation.
			// Anything else restarts with a fresh prepare.
			if(onceStart && uri.equals(playURL) && mPlayState==PlayState.PAUSE){
				mAudioPlayStateListener = listener;
				play();
				LogUtils.d("AudioPlayer:resume");
			}else{
				stop();
				mAudioPlayStateListener = listener;
				mPlayState = PlayState.PREPARE;
				if (mAudioPlayStateListener != null) {
					mAudioPlayStateListener.onLoading();
				}
				playURL = uri;
				mData = null;
				play();
			}
		}

	}

	/**
	 * True only while no preparation has completed and uri matches the last requested URL.
	 */
	public boolean isReady(String uri){
		if(onceStart || !uri.equals(playURL) ){
			return false;
		}
		else return true;
	}

	/**
	 * 释放资源
	 * @return 是否释放成功
	 */
    @SuppressWarnings("SameReturnValue")
    public boolean release() {
		// Resetting onceStart makes pause and stop return false again.
		stop();
		releaseAudioTrack();
		onceStart=false;
		return true;
    }

	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean onceStart=false;

	/**
	 * 执行播放
	 * @return 是否成功
	 */
	@SuppressWarnings("SameReturnValue")
    private synchronized boolean play() {
		switch (mPlayState) {
		case PREPARE:
		case STOP:
			mPlayOffset = 0;
			mPlayState = PlayState.PLAYING;
			try {
				// reset() returns the player to idle from any state, including preparing or error.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playURL);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						onceStart=true;
						// Stop can run while preparing. Example: onceStart is true from an earlier
						// track, a new track is requested, then stop sets STOP, so this returns
						// without starting.
						if (mPlayState != PlayState.PLAYING) {
							return;
						}
						mediaPlayer.start();
						if (mAudioPlayStateListener != null) {
							mAudioPlayStateListener.onPlay();
						}
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (mPlayState != PlayState.STOP) {
							mPlayState = PlayState.STOP;
							if (mAudioPlayStateListener != null) {
								mAudioPlayStateListener.onStop();
							}
						}
					}
				});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if (mPlayState != PlayState.ERROR) {
							mPlayState = PlayState.ERROR;
							if (mAudioPlayStateListener != null) {
								mAudioPlayStateListener.onError();
							}
						}
						// Returning false makes MediaPlayer also call the completion listener,
						// which moves ERROR to STOP and calls onStop.
						return false;
					}
				});
				mediaPlayer.prepareAsync();
			}catch(Exception e){
				LogUtils.d("AudioPlayer:play failed");
				mPlayState = PlayState.ERROR;
				if (mAudioPlayStateListener != null) {
					mAudioPlayStateListener.onError();
				}
			}
			break;
		case PAUSE:
			mPlayState = PlayState.PLAYING;
			if (mAudioPlayStateListener != null) {
				mAudioPlayStateListener.onPlay();
			}
			mediaPlayer.start();
			break;
		default:
			break;
		}
		return true;
	}

	private int mPrimePlaySize = 0;
	private int mPlayOffset = 0;

	/**
	 * 播放暂停
	 * @return 是否成功
	 */
	public synchronized boolean pause() {
		if(!onceStart){
			return false;
		}
		LogUtils.d("AudioPlayer:pause");
		if (mPlayState == PlayState.PLAYING) {
			mediaPlayer.pause();
			LogUtils.d("AudioPlayer:play to pause");
			mPlayState = PlayState.PAUSE;
			if (mAudioPlayStateListener != null) {
				mAudioPlayStateListener.onPause();
			}
		}
		return true;
	}

	/**
	 * Only pauses the player. Playback restarts through reset in play(), so no MediaPlayer stop is
	 * needed.
	 */
	public synchronized boolean stop() {
		if(!onceStart){
			return false;
		}
		mPlayState = PlayState.STOP;
		if (mAudioPlayStateListener != null) {
			mAudioPlayStateListener.onStop();
		}
		if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
		return true;
	}

	private void releaseAudioTrack() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

}

package com.telratec.m.audio;

/**
 * 
 * @description: 音频播放状态监听
  */

public interface AudioPlayStateListener {
	/**
	 * 开始播放
	 */
	public void onPlay();

	/**
	 * 暂停
	 */
	public void onPause();

	/**
	 * 停止播放
	 */
	public void onStop();

	/**
	 * 播放错误
	 */
	public void onError();

	/**
	 * 开始加载
	 */
	public void onLoading();
}

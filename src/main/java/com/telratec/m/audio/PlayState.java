/*
 * Integer playback state codes, UNINIT through STOP, numbered zero to four.
 */
package com.telratec.m.audio;

public interface PlayState {
	// 未启动播放
	int UNINIT = 0;
	// 播放器准备就绪
	int PREPARE = 1;
	// 播放器播放状态
	int PLAYING = 2;
	int PAUSE = 3;
	int STOP = 4;
}

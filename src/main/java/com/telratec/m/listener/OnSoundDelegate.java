/*
 * Callback through which a chosen sound recording is handed back as a ModeInputSound.
 */
package com.telratec.m.listener;

import com.telratec.m.model.ModeInputSound;

/**
 * 录音事件回传
 */
public interface OnSoundDelegate {
	public void onSelectSound(ModeInputSound sound);
}

/*
 * One image or sound attachment from the server, plus two client-side fields: typeInt for the kind
 * and the current playback state.
 */
package com.telratec.m.model;

import com.telratec.m.audio.AudioPlayer;

import java.io.Serializable;

/**
 * 附件资源：图片或语音
 */
public class ModeSNSResourcesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	/** 图片类型，如 "image/gif" */
	public String mime_content_type;
	/** 语音时长，秒 */
	public float sound_time;
	/** 语音识别出的文字 */
	public String sound_content;

	/** 客户端用：0 语音，1 图片 */
	public int typeInt;
	/** 客户端用：语音的播放状态 */
	public AudioPlayer.PlayState mPlayState = AudioPlayer.PlayState.UNINIT;

	/**
	 * Equality and hashCode both use url alone, so an image and a sound with the same url count as
	 * equal, and two null urls match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ModeSNSResourcesInfo)) {
			return false;
		}
		String other = ((ModeSNSResourcesInfo) o).url;
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}

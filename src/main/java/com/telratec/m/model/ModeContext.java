/*
 * A post or reply being composed. checkFileExist confirms every attached photo and the sound file
 * are still on disk. toDraftData turns the whole object into JSON with Gson and wraps it in a
 * DraftData with this id, the given account and the current time.
 */
package com.telratec.m.model;

import com.google.gson.Gson;
import com.telratec.m.dao.DraftData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 要发表的帖子或回复；存草稿时整体转成 json
 */
public class ModeContext implements Serializable {

	private static final long serialVersionUID = 1L;

	/** UUID，也是草稿的 id */
	public String id;
	/** 发帖为频道 id，回复为帖子 id */
	public String channelId;
	public String toCommentId;
	public String hintText;
	/** 文字内容 */
	public String context;
	/** 0 发帖，1 回复 */
	public int type;
	public ArrayList<ModeInputPhoto> photos;
	public ModeInputSound sound;

	/**
	 * 图片和语音文件是否都还在
	 */
	public boolean checkFileExist() {
		if (photos != null) {
			for (ModeInputPhoto photo : photos) {
				// A null path counts as missing, so one such photo fails the whole check. With no
				// photos and no sound the check passes.
				if (photo.uri == null || !new File(photo.uri).exists()) {
					return false;
				}
			}
		}
		if (sound != null) {
			if (sound.uri == null || !new File(sound.uri).exists()) {
				return false;
			}
		}
		return true;
	}

	public DraftData toDraftData(String account) {
		// The timestamp is taken at the moment of the call, so saving the same draft again gives a
		// newer time.
		return new DraftData(id, account, System.currentTimeMillis(), new Gson().toJson(this));
	}
}

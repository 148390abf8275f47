/*
 * Attachments of a feed item, split into image and sound lists that both start empty.
 */
package com.telratec.m.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件列表（图片、语音）
 */
public class FeedAttaches {

	private List<FeedAttachModel> image;
	private List<FeedAttachModel> sound;

	public FeedAttaches(){
		image = new ArrayList<FeedAttachModel>();
		sound = new ArrayList<FeedAttachModel>();
	}

	public List<FeedAttachModel> getImage() {
		return image;
	}

	/**
	 * Replaces the whole list; after a null is set here, the next add call throws
	 * NullPointerException.
	 */
	public void setImage(List<FeedAttachModel> image) {
		this.image = image;
	}

	public List<FeedAttachModel> getSound() {
		return sound;
	}

	public void setSound(List<FeedAttachModel> sound) {
		this.sound = sound;
	}

	public void addImageAttach(FeedAttachModel feedAttachModel){
		// A null attachment is ignored rather than added.
		if (feedAttachModel != null){
			image.add(feedAttachModel);
		}
	}
	public void addSoundAttach(FeedAttachModel feedAttachModel){
		if (feedAttachModel != null){
			sound.add(feedAttachModel);
		}
	}
}

/*
 * Response for the floating recommended-activity window; the nested RecommendActivity gives its
 * id, screen position, animated image, target url and title.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 推荐活动（悬浮窗）：is_active 为是否有活动；接口的回答把它放在 data 里，如其他 SNS 接口
 */
public class RecommendActivityModel extends BaseModel {

	/**
	 * The server nests the real answer here, so callers read getData().isActive() and
	 * getData().getActivity(); on the outer object those stay false and null unless they also
	 * appear at top level.
	 */
	private RecommendActivityModel data;
	private boolean is_active;
	private RecommendActivity activity;

	public RecommendActivityModel getData() {
		return data;
	}

	public boolean isActive() {
		return is_active;
	}

	public RecommendActivity getActivity() {
		return activity;
	}

	public static class RecommendActivity {
		private String id;
		/** 悬浮窗的位置 */
		private int show_position;
		/** 悬浮窗的动画图片 */
		private String animation_pic;
		private String url;
		private String title;

		public String getId() {
			return id;
		}

		public int getShowPosition() {
			return show_position;
		}

		public String getAnimationPic() {
			return animation_pic;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}
	}
}

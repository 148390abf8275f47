/*
 * Shared constants: aspect ratios and single- or multi-row column counts for topic image layouts,
 * plus five distinct integer request codes, 10001 to 10005, for login, camera, album and crop
 * results.
 */
package com.telratec.m.key;

/**
 * 公共键值参数
 */
public class PublicKey {

    public static final float TOPIC_DEFAULT_ASPECT_RATIO = 1.0f;//主题图片宽高比
    public static final float TOPIC_LESS_ASPECT_RATIO = 1.5f;//主题图片宽高比
    public static final int TOPIC_LESS_COLUMN = 2;//单排列数
    public static final int TOPIC_MAX_COLUMN = 3;//多排列数

	public static final int LOGIN_FOR_RESULT_FOLLOW = 10001;
	public static final int GET_SYSTEM_PHOTO_CAMERA = 10002;//相机拍照
	public static final int GET_SYSTEM_PHOTO_LIST = 10003;//本地相册
	public static final int CUT_PHOTO = 10004;
	public static final int LOGIN_FOR_RESULT_SHAKE = 10005;
}

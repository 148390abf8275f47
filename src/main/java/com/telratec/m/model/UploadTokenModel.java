/*
 * Holds the upload token returned by the server, read through getToken.
 */
package com.telratec.m.model;

/**
 * 七牛上传 token
 */
public class UploadTokenModel {

	private String token;

	public String getToken() {
		return token;
	}
}

/*
 * Keyword results as a list of entries, each holding one packed string. It does not extend
 * BaseModel, and callers must split each string themselves.
 */
package com.telratec.m.model;

import java.util.List;

/**
 * 用户关键词（社区标签），keywords 以 "|" 分隔
 */
public class KeyWordsResp {

	private List<KeyWords> results;

	public List<KeyWords> getResults() {
		return results;
	}

	public static class KeyWords {
		private String keywords;

		public String getKeywords() {
			return keywords;
		}
	}
}

/*
 * One quiz question with four answer texts, a to d, and an int image value for each answer.
 */
package com.telratec.m.model;

/**
 * 答题：问题、四个答案的文字和图片
 */
public class ModeSNSQuestion {

	public String question;
	public String answer_text_a;
	public String answer_text_b;
	public String answer_text_c;
	public String answer_text_d;
	public int answer_image_a;
	public int answer_image_b;
	public int answer_image_c;
	public int answer_image_d;
}

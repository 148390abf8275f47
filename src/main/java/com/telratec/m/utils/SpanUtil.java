/*
 * Sets a TextView's text with every URL matched by StringUtils.URL_PATTERN turned into an
 * un-underlined colored link. A tap opens the link in the app through DetailLogic.
 */
package com.telratec.m.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * 帖子正文：网址可点击，在应用内打开
 */
public class SpanUtil {

	private static final int LINK_COLOR = Color.parseColor("#23A1D6");

	/**
	 * 设置正文并给其中的网址加点击；调用方需先设置 LinkMovementMethod
	 */
	public static void formatText(TextView textView, String text) {
		// A null text clears the view instead of failing.
		if (text == null) {
			textView.setText("");
			return;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = StringUtils.URL_PATTERN.matcher(text);
		while (matcher.find()) {
			// Captured as a final local so each span opens its own match.
			final String url = matcher.group(1);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					DetailLogic.openWebBowseActivity(widget.getContext(), url);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(LINK_COLOR);
					ds.setUnderlineText(false);
				}
			}, matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannable);
	}
}

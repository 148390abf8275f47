/*
 * Scrolls a single line of queued strings leftward across the view, redrawing on every frame.
 * addString appends to both a pending queue and a permanent history under one shared lock. onDraw
 * pulls entries through getString, which takes pending ones first and then cycles through the
 * history, until the built text is at least 1.5 times the view width. It then draws that text at a
 * moving x offset. When the leading entry has scrolled fully off the left edge, its text is cut
 * from the front and the offset is advanced by its width, so the rest of the text stays in place.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕控件
 */

public class MoveTextView extends TextView {
	
	// 已拼入 str 的字幕，按顺序
	private List<String> drawnList = new ArrayList<String>();
	/**
	 * Index into historyList of the next entry to append once newList is empty; wraps to 0 when it
	 * reaches the list size.
	 */
	private int lastIndex = 0;
	
	// 滚动偏移
	private float offSize = 0;
	
	// 滚动之间的间隔
	private String SPACE = "  ";
	
	// 需要绘制的字幕
	private String str = "";
	
	// 字幕的宽度
	private float textWidth = 0;
	
	
	// 新字幕
	private List<String> newList = new ArrayList<String>();
	
	// 历史字幕
	private List<String> historyList = new ArrayList<String>();
	
	// 保护锁
	private Object lock = new Object();
	
	// 画笔
	private Paint paint = new Paint();
	

	public MoveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(getTextSize());
		paint.setColor(Color.BLACK);
	}
	
	/**
	 * 添加一条字幕
	 */
	public void addString(String str) {
		if (!TextUtils.isEmpty(str)) {
			synchronized (lock) {
				this.newList.add(str);
				historyList.add(str);
			}
		}
	}

	/**
	 * 添加字幕
	 */
	public void addString(List<String> list) {
		if (list != null && list.size() != 0) {
			synchronized (lock) {
				this.newList.addAll(list);
				this.historyList.addAll(list);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Starts the text at the right edge, so after each resize it enters from the right.
		offSize = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (lock) {
			int size = historyList.size();
			
			if (size == 0) {
				// With no history there is nothing to draw, but redrawing continues so strings
				// added later get picked up.
				invalidate();
			} else {
				int width = getWidth();
				textWidth = paint.measureText(str);
				// Keeps the built text at least 1.5 times the width so no gap shows at the right
				// while scrolling; history is non-empty here, so getString always has an entry to
				// return.
				while (textWidth < (width * 1.5)) {
					String next = getString();
					drawnList.add(next);
					str = str + next + SPACE;
					textWidth = paint.measureText(str);
				}
				canvas.drawText(str, offSize, getHeight() / 2, paint);
				// Moves the text 5 px left per frame; the invalidate call at the end schedules the
				// next frame.
				offSize -= 5;
				String firstStr = drawnList.get(0);
				
				// For example, if the first entry plus SPACE measures 40 and offSize reaches -41,
				// that piece is dropped and offSize becomes -1, which is the same screen position
				// for the next entry.
				if ((offSize + paint.measureText(firstStr + SPACE)) < 0) {
					str = str.substring(firstStr.length() + SPACE.length());
					drawnList.remove(0);
					
					offSize += paint.measureText(firstStr + SPACE);
				}
				invalidate();
			}			
		}
	}
	
	/**
	 * 计算字符串的长度
	 */
	public static int getTextWidth(Paint paint, String str) {
		// Sums each character's width rounded up, so the result can exceed measureText of the
		// whole string; null or empty input gives 0.
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
	/**
	 * 获取一条字幕
	 */
	private String getString() {
		// The lock is reentrant, so calling this from within onDraw's synchronized block does not
		// block. When newList is empty, historyList must hold at least one entry.
		synchronized(lock) {
			String res;
			if (newList.size() > 0) {
				res =  newList.get(0);
				newList.remove(0);
			} else {
				res = historyList.get(lastIndex);
				lastIndex++;
				
				if (lastIndex == historyList.size()) {
					lastIndex = 0;
				}
			}
			
			return res;
		}
	}
}

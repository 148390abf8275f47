/*
 * Holds one popup entry: its display text and the callback to run for it.
 */
package com.telratec.m.widget.popup;

public class PopupItem {
	public interface CallBack{
		public void callBack();
	}
	
	public String text;
	public CallBack callBack;
}

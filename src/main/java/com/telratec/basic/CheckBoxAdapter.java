/*
 * Keeps one boolean check flag per adapter item in mCheckedList, so flag i belongs to item i. The
 * flags are rebuilt as all false from getCount() at construction, after deletion and on every
 * edit-state change. onEvent switches edit mode, and setChecked only records a tick while edit
 * mode is on. deleteCheckedItems gathers the ticked items and hands them to delete().
 */
package com.telratec.basic;

import android.content.Context;

import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class CheckBoxAdapter<T> extends BasicAdapter<T>{
	
	protected boolean mIsEditable= false;
	protected List<Boolean> mCheckedList = new ArrayList<Boolean>();
	
	public CheckBoxAdapter(Context context, List<T> data) {
		super(context, data);
		resetCheckedList();
	}
	
	/**
	 * Flags are sized to getCount() at call time. If the data changes without a reset, indexes can
	 * refer to the wrong rows.
	 */
	protected void resetCheckedList() {
		mCheckedList.clear();
		int count = this.getCount();
		for(int i = 0; i < count; i++) {
			mCheckedList.add(false);
		}

	}
	
	public void deleteCheckedItems() {
		
		List<T> deleteItems = new ArrayList<T>();
		
		for(int i=0, count = mCheckedList.size(); i < count; i++) {
			if(mCheckedList.get(i)) {
				deleteItems.add(this.getItem(i));
			}
		}
		
		delete(deleteItems);	
		
		// Flags are reset after delete(), so the list is rebuilt against the post-delete count.
		resetCheckedList();
	}
	
	/**
	 * Outside edit mode the call is ignored, and the view is not refreshed either.
	 */
	public void setChecked(int position, boolean isChecked) {
		if(mIsEditable) {
			mCheckedList.set(position, isChecked);
		    notifyDataSetChanged();
		}
	}
	
	public boolean getChecked(int position){
		return mCheckedList.get(position);
	}
	
	/**
	 * Unlike setChecked, this sets every flag whether or not edit mode is on.
	 */
	public void checkAll() {
		int count = mCheckedList.size();
		for( int i = 0; i< count; i ++) {
			mCheckedList.set(i, true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Leaving edit mode always applies. Entering it applies only when the event index is 0, so an
	 * enable event with index 1 is ignored.
	 */
	public void onEvent(EventEditStateChange event) {
		LogUtils.d("onEvent:"+event.getIndex());
		if(!event.isEditEnable()){
			mIsEditable = event.isEditEnable();
			resetCheckedList();
			notifyDataSetChanged();
		} else if(event.getIndex() == 0) {
			mIsEditable = event.isEditEnable();
			resetCheckedList();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stops at the first true flag. An empty list gives false.
	 */
	public boolean hasCheckedItem() {
		for(int i = 0; i< mCheckedList.size(); i++) {
			if(mCheckedList.get(i)) {
				return true;
			}
		}
		
		return false;
	}
}

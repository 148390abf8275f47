/*
 * Lists saved drafts, each with a text preview, a media thumbnail and a resend button; in edit
 * mode a checkbox replaces the resend button. Checkbox state lives in the inherited mCheckedList,
 * indexed by row position. Every change updates that list and posts an EventHasChecked telling
 * whether any row is still checked. Both delete paths remove rows from the adapter's list and the
 * matching records from the draft database through DraftDataDBHelper, so the two stay in step.
 * Resend taps go to the listener registered with setOnRightItemClickListener.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.DraftData;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.model.ModeContext;
import com.telratec.m.utils.FrescoUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdapterDraft extends CheckBoxAdapter<ModeContext> {


	/**
	 * Receives resend taps. While it is null, taps on resend do nothing.
	 */
	private onResendClickListener listener;
	public AdapterDraft(Context context, List<ModeContext> dataInfoList) {
		super(context, dataInfoList);

	}
	/**
	 * Registers the callback that every row's resend button calls, replacing any previous one.
	 */
	public void setOnRightItemClickListener(onResendClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ModeContext info = getItem(position);
		final ViewHolder viewHolder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_draft, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
			viewHolder.sound = convertView.findViewById(R.id.sound);
			viewHolder.resend = convertView.findViewById(R.id.resend);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_tag);
			viewHolder.iconll = convertView.findViewById(R.id.iconll);

			convertView.setTag(viewHolder);
		}
		// In edit mode the checkbox is shown and the resend button is hidden. Outside edit mode it
		// is the other way round.
		if (mIsEditable) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			viewHolder.checkBox.setChecked(mCheckedList.get(position));
			viewHolder.resend.setVisibility(View.GONE);
			// The previous listener is cleared before setChecked and this one is set after it, so
			// restoring a recycled row's state does not write a stale position into mCheckedList.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// position is the final parameter captured for this bind. The listener is
					// rebuilt on every bind, so it always writes to the row's current index.
					mCheckedList.set(position,isChecked);
					//事件发送是否有选中项
					EventBus.getDefault().post(new EventHasChecked(0,hasCheckedItem()));
				}
			});
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.resend.setVisibility(View.VISIBLE);
		}

		// A null or empty draft text is shown as an empty string.
		viewHolder.text.setText(TextUtils.isEmpty(info.context)?"":info.context);
		// The media area is hidden when the draft has neither sound nor photos (null or an empty
		// list). Otherwise the sound marker follows whether sound is set, and the thumbnail shows
		// the first photo, or a theme-colour fill when there is sound but no photo. For example,
		// with sound set and photos empty, iconll and sound are visible and icon is filled with
		// xsj_theme.
		if(info.sound==null&&(info.photos==null||info.photos.size()==0)){
			viewHolder.iconll.setVisibility(View.GONE);
		}else{
			viewHolder.iconll.setVisibility(View.VISIBLE);

			if(info.sound==null){
				viewHolder.sound.setVisibility(View.GONE);
			}else{
				viewHolder.sound.setVisibility(View.VISIBLE);
			}

			if(info.photos==null||info.photos.size()==0){
				if(info.sound==null){
					viewHolder.icon.setVisibility(View.GONE);
				}else{
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.icon.setImageResource(R.color.xsj_theme);
				}
			}else{
				viewHolder.icon.setVisibility(View.VISIBLE);
				FrescoUtils.showImage(viewHolder.icon,480,480, "file://" + info.photos.get(0).uri);

			}
		}

		// This is set on every bind, even in edit mode when the button is hidden, so the callback
		// always gets this row's current position and draft.
		viewHolder.resend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onResendClick(position,info);
				}

			}
		});

		return convertView;
	}

	/**
	 * The item is read before it is removed, because after delete(position) that index points to
	 * the following item. The database record is then deleted by the draft's id.
	 */
	public void deleteItem(int position){
		ModeContext data = getItem(position);
		delete(position);

		DraftDataDBHelper dao = DraftDataDBHelper.getInstance(mContext);
		dao.delete(data.id);

	}
	/**
	 * 删除选中的数据并同时删除数据库中的数据
	 */
	@Override
	public void deleteCheckedItems() {
		// All checked rows are collected in one pass before anything is removed, because removing
		// while looping would shift the indexes that mCheckedList refers to. Each checked draft is
		// also converted to DraftData with the current account for the database delete.
		List<ModeContext> deleteItems = new ArrayList<ModeContext>();
		List<DraftData> deleteDatas = new ArrayList<DraftData>();
		int count = mCheckedList.size();
		for(int i=0;i<count;i++) {
			if(mCheckedList.get(i)) {
				deleteItems.add(getItem(i));
				deleteDatas.add(getItem(i).toDraftData(AccountHelper.getAccount()));
			}
		}
		delete(deleteItems);
		// The check flags are reset after removal because their indexes no longer match the
		// shortened list.
		resetCheckedList();

		DraftDataDBHelper dao = DraftDataDBHelper.getInstance(mContext);
		dao.delete(deleteDatas);
	}
	private class ViewHolder {
		SimpleDraweeView icon;
		TextView text;
		View sound;
		View resend;
		CheckBox checkBox;
		View iconll;
	}

	/**
	 * Called with the tapped row's position and its draft when that row's resend button is
	 * pressed.
	 */
	public interface onResendClickListener {
		void onResendClick(int position, ModeContext editItem);
	}
	public interface OnRightItemClickListener {
		void onRightClick(View v, int index);
	}
}

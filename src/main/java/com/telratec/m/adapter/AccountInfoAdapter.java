/*
 * Binds a fixed four-row account editing list: a nickname row with an inline EditText, a birthday
 * row that opens a date picker, a sex row that opens a choice dialog, and a read-only account row.
 * Edits are held in adapter fields (mBirthDay, mSex and the nickname EditText), not in the
 * AccountInfo passed in, and the caller reads them back through the three getters. The birthday is
 * kept as a string of epoch seconds. A picked date updates that field and then redraws only the
 * birthday row in place, by finding its child view in mListView.
 */
package com.telratec.m.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.utils.DateUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.widget.WanDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * 账户信息适配器
 *
 */
public class AccountInfoAdapter extends BasicAdapter<String> {
	
	/**
	 * Source of the initial nickname and of the account shown in the last row; the adapter never
	 * writes to it.
	 */
	private AccountInfo mAccountInfo;
	/**
	 * Epoch seconds as a decimal string; it must parse with Long.parseLong, or binding the
	 * birthday row throws NumberFormatException.
	 */
	private String mBirthDay;
	/**
	 * Sex code: 1 and 2 select the two named labels, and any other value shows the default label;
	 * the dialog only ever writes 0, 1 or 2.
	 */
	private int mSex;
	/**
	 * The EditText of whichever view last bound row 0; it stays null until that row is first
	 * drawn.
	 */
	private EditText mNickNameEditView;
	
	/**
	 * The list must be the one this adapter is attached to, because the birthday callback looks up
	 * its children. The labels go into dataList in display order, so their indexes are the
	 * positions tested in getView.
	 */
	public AccountInfoAdapter(Context context, ListView mListView, AccountInfo info) {
		super(context, null);
		this.mListView = mListView;
		mAccountInfo = info;
		mBirthDay = info.getBirthday();
		mSex = info.getSex();
		dataList = new ArrayList<String>();
		dataList.add("昵称");
		dataList.add("生日");
		dataList.add("性别");
		dataList.add("金山通行证");
	}
	
	/**
	 * Reads the live EditText, so it throws NullPointerException if called before row 0 has been
	 * bound.
	 */
	public String getNickName() {
		return mNickNameEditView.getText().toString();
	}
	
	public String getBirthday() {
		return mBirthDay;
	}
	
	public int getSex() {
		return mSex;
	}

	/**
	 * Chooses each row's content purely by position 0 to 3; a recycled view gets its holder back
	 * from the tag set at inflation.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_edit, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textKey = (TextView) convertView.findViewById(R.id.account_info_text);
			viewHolder.textValue = (TextView) convertView.findViewById(R.id.account_info_text_value);
			viewHolder.editText = (EditText) convertView.findViewById(R.id.account_info_edittext);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textKey.setText(dataList.get(position));
		if (position == 0) {
			//昵称
			showEditText(viewHolder, true);
			// The text is taken from the previous EditText before that field is replaced, so
			// typing survives when row 0 is rebound into another recycled view; only the first
			// bind uses the AccountInfo value.
			String nickName = mNickNameEditView != null ? mNickNameEditView.getText().toString() : mAccountInfo.getNickName();
			mNickNameEditView = viewHolder.editText;
			viewHolder.editText.setText(nickName);
			convertView.setBackgroundResource(R.drawable.transparent);
		} else if (position == 1) {
			//生日
			viewHolder.textValue.setText(getFormatBirthDay(mBirthDay));
			// A new dialog is built on each bind of this row, and the click listener below shows
			// the one from the latest bind.
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			// The date-set callback is null; the chosen value is read from the picker in the
			// positive button handler instead.
			final DatePickerDialog mDateDialog = new DatePickerDialog(mContext, null, mYear, mMonth, mDay);
			mDateDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.finish), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//点击完成
					DatePicker datePicker = mDateDialog.getDatePicker();

					// Clearing focus commits a date still being typed into the picker's fields
					// before it is read.
					datePicker.clearFocus();

					int year = datePicker.getYear();

					int monthOfYear = datePicker.getMonth();

					int dayOfMonth = datePicker.getDayOfMonth();

					StringBuilder stringBuffer = new StringBuilder();

					// getMonth is zero based, hence the +1 in the logged text; for year 2000,
					// month index 0 and day 5 the log shows 2000-1-5.
					stringBuffer.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);

					LogUtils.d("date:" + stringBuffer);

					Calendar c = Calendar.getInstance();

					// set(year, month, day) leaves the hour, minute and second of the current time
					// in place, so the stored seconds carry the time of day when the button was
					// pressed.
					c.set(year, monthOfYear, dayOfMonth);

					// Dividing milliseconds by 1000 gives the epoch-seconds form that
					// getFormatBirthDay expects.
					long birthDay = c.getTime().getTime() / 1000;

					mBirthDay = birthDay + "";
					
					// Adapter row 1 sits after the list's header views. With one header and first
					// visible position 0, list position 2 maps to child index 2. The row is
					// updated only while on screen; otherwise the next getView shows the new
					// value.
					int position = mListView.getHeaderViewsCount() + 1;
					int firstVisiblePositionId = mListView.getFirstVisiblePosition();
					int lastVisiblePositionId = mListView.getLastVisiblePosition();

					if (position >= firstVisiblePositionId && position <= lastVisiblePositionId) {
						final View convertView = mListView.getChildAt(position - firstVisiblePositionId);
						if (convertView.getTag() instanceof ViewHolder) {
							ViewHolder vh = (ViewHolder) convertView.getTag();
							vh.textValue.setText(getFormatBirthDay(mBirthDay));
						}
					}
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDateDialog.show();
				}
			});
		} else if (position == 2) {
			//性别
			String strSex = "保密";
			if (mSex == 1) {
				strSex = "男";
			} else if (mSex == 2) {
				strSex = "女";
			}
			viewHolder.textValue.setText(strSex);
			final ViewHolder holder = viewHolder;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WanDialog dialog = new WanDialog(mContext, "请选择性别");
					dialog.setItemContent(new String[]{"保密","男","女"},
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Dialog item indexes match the stored codes, so which becomes
									// mSex directly. The label is set on the captured holder
									// without a full refresh.
									switch(which) {
					                case 0:
					                	holder.textValue.setText("保密");
					                	mSex = 0;
					                	break;
					                case 1:
					                	holder.textValue.setText("男");
					                	mSex = 1;
					                	break;
					                case 2:
					                	holder.textValue.setText("女");
					                	mSex = 2;
					                	break;
					                default:
					                	break;
									}
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});
		} else if (position == 3) {
			//金山通行证
			viewHolder.textValue.setText(mAccountInfo.getAccount());
			// The account row is display only and gets no click listener or editor.
			convertView.setBackgroundResource(R.drawable.transparent);
		}
		return convertView;
	}
	
	/**
	 * Stored seconds are turned back into milliseconds and printed as yyyy-MM-dd; for "86400" that
	 * is 86400000 ms, one day after the epoch.
	 */
	private String getFormatBirthDay(String birthDay) {
		return DateUtils.formatDate(Long.parseLong(birthDay) * 1000, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
	}
	
	/**
	 * Switches a row between the editable field and the plain value text; only row 0 calls it, and
	 * only with true.
	 */
	private void showEditText(ViewHolder vh, boolean isShow) {
		if (isShow) {
			vh.editText.setVisibility(View.VISIBLE);
			vh.textValue.setVisibility(View.GONE);
		} else {
			vh.editText.setVisibility(View.GONE);
			vh.textValue.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Caches the three views found once per inflated row and is stored in that view's tag.
	 */
	private class ViewHolder {
		TextView textKey;
		TextView textValue;
		EditText editText;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			StringBuilder stringBuffer = new StringBuilder();

			stringBuffer.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);

			LogUtils.d("date:" + stringBuffer);

			Calendar c = Calendar.getInstance();

			c.set(year, monthOfYear, dayOfMonth);

			long birthDay = c.getTime().getTime() / 1000;

			mBirthDay = birthDay + "";
			
			int position = mListView.getHeaderViewsCount() + 1;
			int firstVisiblePositionId = mListView.getFirstVisiblePosition();
			int lastVisiblePositionId = mListView.getLastVisiblePosition();

			if (position >= firstVisiblePositionId && position <= lastVisiblePositionId) {
				final View convertView = mListView.getChildAt(position - firstVisiblePositionId);
				if (convertView.getTag() instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) convertView.getTag();
					vh.textValue.setText(getFormatBirthDay(mBirthDay));
				}
			}
		}
	};
	
	/**
	 * Assigned in the constructor and used to find the visible birthday row after a date is
	 * picked.
	 */
	private ListView mListView;

}

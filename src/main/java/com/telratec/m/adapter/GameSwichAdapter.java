/*
 * Renders a list of games, each with an on/off switch; the one game whose id matches a fixed value
 * gets a second row layout that adds login and password sub-switches. getView restores each switch
 * from the item's checked flag and from adapter-wide bind flags. It forwards user toggles, with
 * the row position, through the active OnCheckedChangeListener. Switches stay disabled until
 * setBindGames makes the adapter checkable, while setBindState and setIsLoginEable only store
 * flags that apply at the next bind. setItemChecked and setSubItemChecked change a visible row
 * directly, nulling the active listener during the change so no callback is forwarded.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.component.SwitchButton;
import com.telratec.m.model.GameInfo;

import java.util.List;

public class GameSwichAdapter extends BasicAdapter<GameInfo> {

	/**
	 * Read inside each switch callback at toggle time, so setting it to null silences forwarding
	 * for every row at once.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * Holds the constructor's listener; setItemChecked and setSubItemChecked restore the active
	 * listener from here, not from the value last passed to setOnCheckedChangeListener.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListenerCopy;
	/**
	 * A row is shown checked only when this flag and the item's own checked flag are both true.
	 */
	private boolean mIsBindToken;
	/**
	 * False until setBindGames runs; while false every row is reset with its main switch disabled.
	 */
	private boolean mIsCheckable;
	/**
	 * Decides whether the login sub-switch is enabled when the main switch of the sub-switch row
	 * is on.
	 */
	private boolean mIsLoginEable;
	/**
	 * Password sub-switch state for the sub-switch row; cleared whenever that row is bound
	 * unchecked or set unchecked.
	 */
	private boolean mIsBindPwd;
	/**
	 * Login sub-switch state, shown on the login sub-switch even when the row is reset.
	 */
	private boolean mIsBindLogin;
	private ListView mListView;

	public GameSwichAdapter(Context context, List<GameInfo> dataList,
			ListView listView, OnCheckedChangeListener listener) {
		super(context, dataList);
		this.mListView = listView;
		mOnCheckedChangeListener = listener;
		mOnCheckedChangeListenerCopy = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the row with sub-switches; these values must match the layouts chosen in
		// getView and the count of 2 below.
		return isJxGameItem(position) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps one recycle pool per type, so a convert view handed back always carries
		// the holder class of its type.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameInfo info = getItem(position);
		ViewHolder viewHolder = null;
		ViewHolderJx viewHolderJx = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0) {
				viewHolderJx = new ViewHolderJx();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_game_switch_jx3, parent, false);
				viewHolderJx.mLoginSwitchButton = (SwitchButton) convertView
						.findViewById(R.id.switch_button_login);
				viewHolderJx.mPwdSwitchButton = (SwitchButton) convertView
						.findViewById(R.id.switch_button_pwd);
				viewHolderJx.mTextView = (TextView) convertView
						.findViewById(R.id.game_name);
				viewHolderJx.mSwitchButton = (SwitchButton) convertView
						.findViewById(R.id.switch_button);
				convertView.setTag(viewHolderJx);
			} else if (type == 1) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_game_switch, parent, false);
				viewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.game_name);
				viewHolder.mSwitchButton = (SwitchButton) convertView
						.findViewById(R.id.switch_button);
				convertView.setTag(viewHolder);
			}
		} else {
			if (type == 0) {
				viewHolderJx = (ViewHolderJx) convertView.getTag();
			} else if (type == 1) {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}

		if (type == 0) {
			viewHolderJx.mTextView.setText(info.getGameName());
			// Before setBindGames the row is reset: main switch off and disabled, both
			// sub-switches disabled.
			if (!mIsCheckable) {
				resetSwitchButton(viewHolderJx);
			} else {
				viewHolderJx.mSwitchButton.setEnabled(true);
				// Listeners are removed before setChecked, so restoring state from data does not
				// fire a listener attached for the item this recycled view showed before.
				viewHolderJx.mSwitchButton.setOnCheckedChangeListener(null);
				viewHolderJx.mLoginSwitchButton.setOnCheckedChangeListener(null);
				viewHolderJx.mPwdSwitchButton.setOnCheckedChangeListener(null);

				// Example: bind token false with item checked true still takes the else branch, so
				// the row is drawn off.
				if (mIsBindToken && info.isChecked()) {
					viewHolderJx.mSwitchButton.setChecked(true);
					viewHolderJx.mLoginSwitchButton.setEnabled(mIsLoginEable);
					viewHolderJx.mLoginSwitchButton.setChecked(mIsBindLogin);
					viewHolderJx.mPwdSwitchButton.setEnabled(true);
					viewHolderJx.mPwdSwitchButton.setChecked(mIsBindPwd);
				} else {
					resetSwitchButton(viewHolderJx);
					// Binding an unchecked sub-switch row also clears the stored password flag, so
					// isBindPwd reads false afterwards.
					mIsBindPwd = false;
				}

				viewHolderJx.mSwitchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// The toggle is written to the item before forwarding, so a later
								// rebind shows the user's choice.
								info.setIsChecked(isChecked);
								if (mOnCheckedChangeListener != null) {
									mOnCheckedChangeListener
											.onCheckedChanged(buttonView,
													isChecked, position);
								}
							}
						});
				viewHolderJx.mLoginSwitchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Sub-switch toggles are only forwarded; the stored login and
								// password flags change through setSubItemChecked, setBindState or
								// the resets.
								if (mOnCheckedChangeListener != null) {
									mOnCheckedChangeListener
											.onLoginCheckedChanged(buttonView,
													isChecked, position);
								}

							}
						});

				viewHolderJx.mPwdSwitchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (mOnCheckedChangeListener != null) {
									mOnCheckedChangeListener
											.onPwdCheckedChanged(buttonView,
													isChecked, position);
								}
							}
						});

			}

		} else if (type == 1) {
			viewHolder.mTextView.setText(info.getGameName());

			if (!mIsCheckable) {
				resetSwitchButton(viewHolder);
			} else {
				viewHolder.mSwitchButton.setEnabled(true);
				viewHolder.mSwitchButton.setOnCheckedChangeListener(null);
				if (mIsBindToken && info.isChecked()) {
					viewHolder.mSwitchButton.setChecked(true);
				} else {
					viewHolder.mSwitchButton.setChecked(false);
				}

				viewHolder.mSwitchButton
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								info.setIsChecked(isChecked);
								if (mOnCheckedChangeListener != null) {
									mOnCheckedChangeListener
											.onCheckedChanged(buttonView,
													isChecked, position);
								}
							}
						});
			}
		}

		return convertView;
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener onCheckedChangeListener) {
		mOnCheckedChangeListener = onCheckedChangeListener;
	}

	/**
	 * Stores the three flags without refreshing; visible rows keep their look until they are
	 * rebound.
	 */
	public void setBindState(boolean isBindToken, boolean isBindLogin,
			boolean isBindPwd) {
		mIsBindToken = isBindToken;
		mIsBindLogin = isBindLogin;
		mIsBindPwd = isBindPwd;
	}

	/**
	 * Only sets items to checked, never clears one. A null or empty list still makes the adapter
	 * checkable, and the refresh rebinds the visible rows with enabled switches.
	 */
	public void setBindGames(List<String> gameIds) {
		if (gameIds != null && !gameIds.isEmpty()) {
			for (int i = 0, count = getCount(); i < count; i++) {
				GameInfo info = getItem(i);
				if (gameIds.contains(info.getGameId())) {
					info.setIsChecked(true);
				}
			}
		}
		mIsCheckable = true;
		notifyDataSetChanged();
	}

	/**
	 * Takes either holder type. The main switch goes off and is enabled only once checkable; login
	 * shows the stored login flag but is disabled; password goes off and is disabled.
	 */
	private void resetSwitchButton(Object obj) {
		if (obj instanceof ViewHolder) {

			ViewHolder vh = (ViewHolder) obj;
			vh.mSwitchButton.setChecked(false);
			vh.mSwitchButton.setEnabled(mIsCheckable);
		} else if (obj instanceof ViewHolderJx) {
			ViewHolderJx vhjx = (ViewHolderJx) obj;

			vhjx.mSwitchButton.setChecked(false);
			vhjx.mSwitchButton.setEnabled(mIsCheckable);

			vhjx.mLoginSwitchButton.setChecked(mIsBindLogin);
			vhjx.mLoginSwitchButton.setEnabled(false);
			vhjx.mPwdSwitchButton.setChecked(false);
			vhjx.mPwdSwitchButton.setEnabled(false);
		}

	}

	public boolean isJxGameItem(int position) {
		GameInfo info = getItem(position);
		// Every item with this game id uses the sub-switch layout.
		return info.getGameId().equals("jx3gc");
	}

	/**
	 * Does nothing before setBindGames. When it runs, the item's flag is always updated, but the
	 * view is changed only when it is on screen; otherwise the next getView picks up the flag.
	 */
	public void setItemChecked(int position, boolean isChecked) {
		if (mIsCheckable) {
			GameInfo info = this.getItem(position);
			info.setIsChecked(isChecked);

			int firstVisiblePosition = mListView.getFirstVisiblePosition();
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			// ListView positions count header views, so adapter position plus header count is
			// compared with the visible range. The child index is that sum minus the first visible
			// position. Example: one header, first visible 2 and position 3 give list position 4
			// and child 2.
			if (position + mListView.getHeaderViewsCount() >= firstVisiblePosition
					&& position + mListView.getHeaderViewsCount() <= lastVisiblePosition) {
				View view = mListView.getChildAt(position
						- firstVisiblePosition
						+ mListView.getHeaderViewsCount());
				// the listener is detached while the switches are set from code
				if (view.getTag() instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) view.getTag();
					mOnCheckedChangeListener = null;
					vh.mSwitchButton.setChecked(isChecked);
					mOnCheckedChangeListener = mOnCheckedChangeListenerCopy;
				} else if (view.getTag() instanceof ViewHolderJx) {
					ViewHolderJx vh = (ViewHolderJx) view.getTag();
					mOnCheckedChangeListener = null;
					vh.mSwitchButton.setChecked(isChecked);

					// Unchecking clears the stored password flag and disables login; checking
					// enables login only if setIsLoginEable allowed it.
					if (isChecked == false) {
						mIsBindPwd = false;
						vh.mLoginSwitchButton.setEnabled(false);
					} else {
						vh.mLoginSwitchButton.setEnabled(mIsLoginEable);
					}

					vh.mLoginSwitchButton.setChecked(mIsBindLogin);
					vh.mPwdSwitchButton.setChecked(mIsBindPwd);
					// The password sub-switch is usable only while the main switch is on.
					vh.mPwdSwitchButton.setEnabled(isChecked);
					mOnCheckedChangeListener = mOnCheckedChangeListenerCopy;
				}
			}
		}
	}

	/**
	 * subItemIndex 0 sets the login sub-switch and its flag, and 1 the password ones; other values
	 * change nothing. Does nothing before setBindGames, and when the row is off screen neither the
	 * switch nor the stored flag changes.
	 */
	public void setSubItemChecked(int subItemIndex, boolean isChecked) {
		if (mIsCheckable) {
			// Position of the first item with sub-switches; it stays 0 when the list has none, and
			// the holder check below then skips a row of the other type.
			int position = 0;
			for (int i = 0, count = getCount(); i < count; i++) {
				if (isJxGameItem(i)) {
					position = i;
					break;
				}
			}

			int firstVisiblePosition = mListView.getFirstVisiblePosition();
			int lastVisiblePosition = mListView.getLastVisiblePosition();
			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {
				View view = mListView.getChildAt(position
						- firstVisiblePosition
						+ mListView.getHeaderViewsCount());
				if (view.getTag() instanceof ViewHolderJx) {
					ViewHolderJx vh = (ViewHolderJx) view.getTag();
					mOnCheckedChangeListener = null;
					if (subItemIndex == 0) {
						vh.mLoginSwitchButton.setChecked(isChecked);
						mIsBindLogin = isChecked;
					} else if (subItemIndex == 1) {
						vh.mPwdSwitchButton.setChecked(isChecked);
						mIsBindPwd = isChecked;
					}
					mOnCheckedChangeListener = mOnCheckedChangeListenerCopy;
				}
			}
		}

	}

	public boolean isBindPwd() {
		return mIsBindPwd;
	}

	public boolean isBindLogin() {
		return mIsBindLogin;
	}

	public void setIsLoginEable(boolean isEnable) {
		mIsLoginEable = isEnable;
	}

	/**
	 * Callbacks receive the adapter position captured at bind time; onCheckedChanged comes from
	 * the main switch of any row, the other two only from the sub-switch row.
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked, int postion);

		public void onLoginCheckedChanged(CompoundButton buttonView,
				boolean isChecked, int postion);

		public void onPwdCheckedChanged(CompoundButton buttonView,
				boolean isChecked, int postion);
	}

	public class ViewHolder {
		public TextView mTextView;
		public SwitchButton mSwitchButton;
	}

	/**
	 * Holder for the sub-switch row; its name and main switch use the same view ids as the plain
	 * layout.
	 */
	public class ViewHolderJx {
		public TextView mTextView;
		public SwitchButton mSwitchButton;
		public SwitchButton mLoginSwitchButton;
		public SwitchButton mPwdSwitchButton;
	}

}

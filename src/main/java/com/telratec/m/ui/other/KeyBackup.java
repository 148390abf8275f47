/*
 * Writes the key to a backup file at KingsoftHttpCaller.FILE_PATH, protected by a password the
 * user types twice. backupKey checks these conditions in a fixed order: both entries are at least
 * 6 characters after trimming, they are equal after trimming, storage is mounted, and, if a backup
 * file already exists, the user confirms overwriting it. realBackup passes the password to
 * BackupRestoreHelper.KeyBackup and reports the status code as a toast, and the activity finishes
 * after every attempted backup.
 */
package com.telratec.m.ui.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.WanDialog;
import com.prirelix.android.token.core_lib.BackupRestoreHelper;
import com.prirelix.android.token.core_lib.utils;
import com.prirelix.token.app.DefaultOTPPropsImpl;
import com.prirelix.token.app.KeyStoreEventsDefault;
import com.prirelix.token.app.KingsoftHttpCaller;

public class KeyBackup extends BasicActivity implements OnClickListener {

	EditText backupPwd;
	EditText comfirmPwd;
	Button btnBackup;

	AlertDialog ad = null;

	/**
	 * Built during field initialisation with this activity as its context, before onCreate runs.
	 * It is shared by every backup attempt.
	 */
	BackupRestoreHelper backupHelper = new BackupRestoreHelper(this,
			new KeyStoreEventsDefault(this), DefaultOTPPropsImpl.get());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_backup);
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.top_title_text)).setText(getString(R.string.backup_title));
		findViewById(R.id.backview_id).setOnClickListener(this);
		backupPwd = (EditText) findViewById(R.id.backup_pwd);
		comfirmPwd = (EditText) findViewById(R.id.comfirm_backup_pwd);
		btnBackup = (Button) findViewById(R.id.btn_backup);
		btnBackup.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backview_id:
			finish();
			break;
		case R.id.btn_backup:
			backupKey();
			break;
		}
	}

	void backupKey() {
		final String pwd = backupPwd.getText().toString();
		String comPwd = comfirmPwd.getText().toString();
		// Lengths are measured after trimming, so "12345 " counts as 5 and is rejected, while
		// "123456" passes.
		if (pwd.trim().length() < 6 || comPwd.trim().length() < 6) {

			ToastUtil.showToastCenterShort(this,
					getString(R.string.pwd_length_not_enough));
		} else if (!pwd.trim().equals(comPwd.trim())) {
			ToastUtil.showToastCenterShort(this,
					getString(R.string.two_pwd_not_match));
		} else if (!utils.isMounted()) {
			final WanDialog wd = new WanDialog(this,getString(R.string.backup_failed),getString(R.string.sdcard_not_mounted));
			wd.setBtnNo("取消",null);
			wd.setBtnOk("确定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(ad!=null) ad.dismiss();
				}
			});
			wd.show();
		} else if (utils.isFileExist(KingsoftHttpCaller.FILE_PATH)) {
			final WanDialog wd = new WanDialog(this,getString(R.string.override),getString(R.string.override_backup_file_prompt));
			wd.setBtnNo("取消",null);
			wd.setBtnOk(getString(R.string.backup),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(ad!=null) ad.dismiss();
					realBackup(pwd);
					// Leaves the screen after the attempt whatever the status. The toast raised in
					// realBackup stays on screen after finish.
					leaveBackupView();
				}
			});
			wd.show();

		} else {
			realBackup(pwd);
			leaveBackupView();
		}

	}

	void realBackup(String pwd) {
		// Status 11 is the only value reported as success. Every other return value shows the
		// failure toast.
		int status = backupHelper.KeyBackup(pwd,
				KingsoftHttpCaller.FILE_PATH);
		// 11 表示备份成功
		if (status == 11) {
			Toast.makeText(this, R.string.backup_success,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this,
					R.string.backup_failed, Toast.LENGTH_LONG)
					.show();
		}
	}

	void leaveBackupView() {
		finish();
	}

}

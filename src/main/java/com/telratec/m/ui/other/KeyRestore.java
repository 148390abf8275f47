/*
 * Restores the key from the backup file at KingsoftHttpCaller.FILE_PATH using the password
 * entered. restoreKey checks that the trimmed password is at least 6 characters and that storage
 * is mounted, then maps the result code of BackupRestoreHelper.KeyRestore to a message. Only code
 * 1 reloads the key through YooETokenManager, sets RESULT_OK and finishes. YooETokenActivity,
 * which starts this screen with CODE_RESTORE, refreshes its serial number on that result.
 */
package com.telratec.m.ui.other;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.prirelix.android.token.core_lib.BackupRestoreHelper;
import com.prirelix.android.token.core_lib.utils;
import com.prirelix.token.app.DefaultOTPPropsImpl;
import com.prirelix.token.app.KeyStoreEventsDefault;
import com.prirelix.token.app.KingsoftHttpCaller;
import com.prirelix.token.app.YooETokenManager;

public class KeyRestore extends BasicActivity implements OnClickListener {

	BackupRestoreHelper restoreHelper = new BackupRestoreHelper(this,
			new KeyStoreEventsDefault(this), DefaultOTPPropsImpl.get());

	private EditText restorePwd;
	private Button btnRestore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_restore);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.top_title_text)).setText(getString(R.string.backup_title));
		findViewById(R.id.backview_id).setOnClickListener(this);
		restorePwd = (EditText) findViewById(R.id.restore_pwd);
		btnRestore = (Button) findViewById(R.id.btn_restore);
		btnRestore.setOnClickListener(this);
		// Opens the soft keyboard and focuses the password field, so the user can type as soon as
		// the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		restorePwd.requestFocus();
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
		case R.id.btn_restore:
			restoreKey();
			break;
		}
	}

	void restoreKey() {
		String pwd = restorePwd.getText().toString();

		// Only the trimmed length is checked; the untrimmed pwd is what gets passed to KeyRestore.
		if (pwd.trim().length() < 6) {
			Toast.makeText(this, getString(R.string.pwd_length_not_enough),
					Toast.LENGTH_SHORT).show();
		} else if (!utils.isMounted()) {
			Toast.makeText(this, getString(R.string.sdcard_not_mounted),
					Toast.LENGTH_SHORT).show();
		} else {
			String message = null;
			// Result codes: 1 is success, 2 is a bad file identifier, 0 shows the
			// password-mismatch text, and 3 is a format error. Any other code leaves message null,
			// so no toast appears.
			switch (restoreHelper.KeyRestore(pwd,
					KingsoftHttpCaller.FILE_PATH)) {
			case 1:
				message = getString(R.string.restore_success);
				YooETokenManager.getInstance().updateKey();
				setResult(RESULT_OK);
				// Finishing here does not suppress the message: after the break, the success toast
				// is still raised below.
				leaveRestoreView();
				break;
			case 2:
				message = getString(R.string.backup_file_identifier_error);
				break;
			case 0:
				message = getString(R.string.two_pwd_not_match);
				break;
			case 3:
				message = getString(R.string.backup_file_format_error);
				break;
			default:
				break;
			}

			if (message != null) {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	void leaveRestoreView() {
		finish();
	}

}

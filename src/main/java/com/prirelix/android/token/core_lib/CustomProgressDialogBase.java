package com.prirelix.android.token.core_lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Progress dialog of an update download: it follows the DownloadFileFromURL task it observes
 * (progress in KB), closes when the task ends, and cancels the task when it is cancelled.
 */
public class CustomProgressDialogBase extends ProgressDialog implements DownloadFileFromURL.ProgressObserver {

	private final AsyncTask<String, Long, String> mTask;

	public CustomProgressDialogBase(Context context, AsyncTask<String, Long, String> task) {
		super(context);
		mTask = task;
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void cancel() {
		// Cancelling the dialog, for example with the back key since it is cancelable, also stops
		// the download. A finished task is left alone.
		cancelTask();
		super.cancel();
	}

	public void cancelTask() {
		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
		}
	}

	@Override
	public void notifyNeedUpdate(Boolean is_update) {
	}

	@Override
	public void notifyProgress(Long downloaded, Long total) {
		// An unknown or zero total leaves the bar indeterminate, as the constructor set it, and
		// the reported progress is dropped.
		if (total != null && total > 0) {
			setIndeterminate(false);
			// Max and progress are whole KB. For example, 3072 bytes total with 1500 downloaded
			// shows 1 of 3.
			setMax((int) (total / 1024));
			setProgress((int) (downloaded / 1024));
		}
	}

	@Override
	public void notifyCancelled() {
		dismissIfShowing();
	}

	@Override
	public void notifyFailed() {
		dismissIfShowing();
	}

	@Override
	public void notifyFinished(Object data, String file_path) {
		dismissIfShowing();
	}

	private void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}
}

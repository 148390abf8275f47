// Stand-in for easypermissions 0.3.x AppSettingsDialog (pub.devrel.easypermissions): a dialog that sends
// the user to this app's page in the system settings, started for the given request code so that the host
// hears of the return in onActivityResult.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    private final Object mHost;
    private final Activity mActivity;
    private final String mRationale;
    private final String mTitle;
    private final String mPositiveButton;
    private final String mNegativeButton;
    private final DialogInterface.OnClickListener mNegativeListener;
    private final int mRequestCode;

    private AppSettingsDialog(Builder b) {
        mHost = b.mHost;
        mActivity = EasyPermissions.activityOf(b.mHost);
        mRationale = b.mRationale;
        mTitle = b.mTitle;
        mPositiveButton = b.mPositiveButton;
        mNegativeButton = b.mNegativeButton;
        mNegativeListener = b.mNegativeListener;
        mRequestCode = b.mRequestCode;
    }

    public void show() {
        // With no setTitle the dialog has no title; the library falls back to a default title of
        // its own.
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        if (mHost instanceof Fragment) {
                            ((Fragment) mHost).startActivityForResult(intent, mRequestCode);
                        } else if (mHost instanceof android.app.Fragment) {
                            ((android.app.Fragment) mHost).startActivityForResult(intent, mRequestCode);
                        } else {
                            mActivity.startActivityForResult(intent, mRequestCode);
                        }
                    }
                })
                .setNegativeButton(mNegativeButton, mNegativeListener)
                .show();
    }

    public static class Builder {
        private final Object mHost;
        private final String mRationale;
        private String mTitle;
        private String mPositiveButton;
        private String mNegativeButton;
        private DialogInterface.OnClickListener mNegativeListener;
        private int mRequestCode = 16061;

        public Builder(Object host, String rationale) {
            mHost = host;
            mRationale = rationale;
            Activity activity = EasyPermissions.activityOf(host);
            mPositiveButton = activity != null ? activity.getString(android.R.string.ok) : "OK";
            mNegativeButton = activity != null ? activity.getString(android.R.string.cancel) : "Cancel";
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            mPositiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeButton = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}

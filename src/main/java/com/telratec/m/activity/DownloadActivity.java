/*
 * Reads the stored download rows once, hands them to DownloadListAdapter together with the
 * activity's handler, and keeps the edit label, the delete bar and the empty view in step with
 * that adapter. From onCreate until onDestroy the adapter is registered on EventBus and the
 * activity on PackageChangeReceiver, so package installs, removals and replacements redraw the
 * rows. Edit mode is switched by the title's right text, and batch deletion runs only after a
 * WanDialog confirmation. Permission results are passed back to the adapter by their request code.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.adapter.DownloadListAdapter;
import com.telratec.m.dao.DownloadFileDBHelper;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.net.PackageChangeListener;
import com.telratec.m.net.PackageChangeReceiver;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.widget.WanDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的下载：下载过的游戏列表，可下载、暂停、安装、打开，编辑模式下可批量删除。
 * The list's handler message 1 (arg1 1 or 0: some row checked or none) enables the delete
 * button. Storage permission asked by the list comes back as request 101 (the row's button) or
 * 103 (deleting a row).
 */
public class DownloadActivity extends BasicActivity implements View.OnClickListener, PackageChangeListener {

    /**
     * Request codes that onPermissionsGranted uses to repeat the adapter action that was waiting
     * for storage permission.
     */
    private static final int PERMISSION_DOWNLOAD = 101;
    private static final int PERMISSION_DELETE = 103;
    /**
     * Request code given to the app settings dialog; no result for it is handled here.
     */
    private static final int REQUEST_SETTINGS = 100;

    /**
     * The analytics event is logged only when a name is given. A context that is not an Activity
     * has no task to start into, so the intent needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void Launcher(Context context, String umengEvent) {
        if (!TextUtils.isEmpty(umengEvent)) {
            UMengHelper.onEvent(umengEvent);
        }
        Intent intent = new Intent(context, DownloadActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private DownloadListAdapter mAdapter;
    private TextView mEditView;
    private View mDeleteLayout;
    private View mDeleteButton;
    private View mEmptyView;

    @Override
    protected int getLayout() {
        return R.layout.activity_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_text)).setText("我的下载");
        mEditView = (TextView) findViewById(R.id.top_right_text);
        mEditView.setOnClickListener(this);
        mDeleteLayout = findViewById(R.id.delete_layout);
        mDeleteButton = findViewById(R.id.delete_button_id);
        mDeleteButton.setOnClickListener(this);
        mEmptyView = findViewById(R.id.nodata_view);

        // The list comes from the database only here; later changes reach the screen through the
        // adapter.
        List<DownloadFileData> list = DownloadFileDBHelper.getInstance(this).getDownloadFiles();
        ListView listView = (ListView) findViewById(R.id.listview);
        // mMainHandler lets the adapter post message 1 back to handleMessage, which enables or
        // disables the delete button.
        mAdapter = new DownloadListAdapter(this, mMainHandler, list);
        listView.setAdapter(mAdapter);
        // Rows deleted one by one or together: the empty view and the edit button follow.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateEmptyView();
            }
        });
        // The list follows download progress through EventDownload.
        EventBus.getDefault().register(mAdapter);
        PackageChangeReceiver.registerPackageChangeListener(this);
        // Must run after every view field is assigned: it sets the edit label, hides the delete
        // bar and runs updateEmptyView for the first time.
        setEditable(false);
    }

    /**
     * setEditable and updateEmptyView call each other. updateEmptyView calls back here only while
     * the adapter is both empty and editable, so the loop ends once the adapter reports that it is
     * not editable.
     */
    private void setEditable(boolean editable) {
        mAdapter.setEditable(editable);
        mEditView.setText(editable ? "完成" : "编辑");
        mDeleteLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        updateEmptyView();
        mAdapter.sendMsg();
    }

    /**
     * The edit button is hidden on an empty list. If the last rows are deleted while in edit mode,
     * edit mode is also left so the delete bar goes away.
     */
    private void updateEmptyView() {
        mEditView.setVisibility(mAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (mAdapter.isEmpty() && mAdapter.getIsEditable()) {
            setEditable(false);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Only message 1 is handled. An arg1 of 1 enables the delete button; any other value
        // disables it.
        switch (msg.what) {
            case 1:
                mDeleteButton.setEnabled(msg.arg1 == 1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
            case R.id.top_right_text:
                // The label switches between "编辑" and "完成" through setEditable.
                setEditable(!mAdapter.getIsEditable());
                break;
            case R.id.delete_button_id:
                // With no row checked the click does nothing, and no dialog is shown.
                if (!mAdapter.hasSelectedItem()) {
                    return;
                }
                WanDialog wd = new WanDialog(this, "提示", "删除后对应文件也会删除，您确定删除吗？");
                wd.setBtnOk(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UMengHelper.onEvent("MYDownload_Delete");
                        // Rows and their files are removed only from the OK button, after the
                        // analytics event. Cancel has a null listener and only closes the dialog.
                        mAdapter.deleteSelectedItems();
                        dialog.dismiss();
                    }
                });
                wd.setBtnNo(getString(R.string.cancel), null);
                wd.show();
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        switch (requestCode) {
            case PERMISSION_DOWNLOAD:
                // After the grant, the adapter action that asked for the permission is run again.
                mAdapter.onButtonClick();
                break;
            case PERMISSION_DELETE:
                mAdapter.deleteDownloadFile();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // A plain denial ends here. Only a permanent denial, where the system prompt can no longer
        // appear, opens the dialog that sends the user to the app's settings.
        if ((requestCode == PERMISSION_DOWNLOAD || requestCode == PERMISSION_DELETE)
                && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this, "在设置-应用-示例应用-权限中开启存储空间权限，才能正常使用下载游戏功能")
                    .setTitle(getString(R.string.permissions_request))
                    .setPositiveButton(getString(R.string.setting)).setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(REQUEST_SETTINGS)
                    .build()
                    .show();
        }
    }

    /**
     * Any install, removal or replacement redraws every row; the package name is not used to pick
     * a row.
     */
    @Override
    public void onInstallPackage(String packageName) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnInstallPackage(String packageName) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReplacePackage(String packageName) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate. Without this, the receiver and EventBus would
        // keep calling into a destroyed screen.
        PackageChangeReceiver.unregisterPackageChangeListener(this);
        EventBus.getDefault().unregister(mAdapter);
        super.onDestroy();
    }
}

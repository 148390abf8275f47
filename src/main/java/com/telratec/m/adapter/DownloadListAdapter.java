/*
 * Shows the user's download list and keeps each row's button, progress bar and status text in step
 * with the download state that DownloadManager reports. getView binds a row and records its
 * ViewHolder under the file's URL in viewHolders. updateItemView and the helpers it calls then
 * look the row up by URL, so onEvent can repaint a visible row from a progress event without a
 * full rebind. Edit mode swaps the action button for checkboxes and reports selection changes
 * through the Handler. The button and delete actions store the row index in mCurrPosition before
 * onButtonClick or deleteDownloadFile runs, because both read it.
 */
package com.telratec.m.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.event.EventDownload;
import com.telratec.m.game.DownloadManager;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.widget.WanDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class DownloadListAdapter extends BasicAdapter<DownloadFileData> {
    private Handler handler;
    /**
     * Maps a download URL to the ViewHolder that is currently showing it. Every helper that takes
     * a URL expects an entry here, so getView must register the row before it calls them.
     */
    private HashMap<String,ViewHolder> viewHolders;
    /**
     * When true, rows show checkboxes for batch deletion instead of the action button and the
     * tap-to-reveal delete panel.
     */
    private boolean mIsEditable;
    /**
     * Index of the row whose button or delete confirmation was tapped last. It is shared with
     * onButtonClick and deleteDownloadFile, which may run later, once the storage permission has
     * been granted.
     */
    private int mCurrPosition;

    public DownloadListAdapter(Context context,Handler handler,List<DownloadFileData> gameList){
        super(context,gameList);
        this.handler = handler;
        viewHolders = new HashMap<>();
        mIsEditable = false;
        mCurrPosition = 0;
    }

    /**
     * Rebinds every visible row so the checkbox or button layout switches at once.
     */
    public void setEditable(boolean isEditable){
        this.mIsEditable = isEditable;
        notifyDataSetChanged();
    }

    public boolean getIsEditable(){
        return mIsEditable;
    }

    /**
     * Returns false outside edit mode even if some items still have their selected flag set.
     */
    public boolean hasSelectedItem(){
        if (mIsEditable){
            for (int i=0;i<dataList.size();i++){
                DownloadFileData fileData = dataList.get(i);
                if (fileData.isSelected()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes each selected file through DownloadManager and collects the items in a separate
     * list, so dataList is not changed while the index loop is still walking it. It then calls
     * sendMsg so the host learns whether anything is still selected.
     */
    public void deleteSelectedItems(){
        List<DownloadFileData> deleteList = new ArrayList<>();
        for (int i=0;i<dataList.size();i++){
            DownloadFileData fileData = dataList.get(i);
            if (fileData.isSelected()){
                DownloadManager.getInstance(mContext).deleteDownloadFile(fileData);
                deleteList.add(fileData);
            }
        }
        delete(deleteList);
        sendMsg();
    }

    /**
     * Sends message 1 to the host Handler with arg1 set to 1 when edit mode is on and at least one
     * item is selected, and to 0 otherwise.
     */
    public void sendMsg(){
        Message msg = handler.obtainMessage(1);
        msg.arg1 = hasSelectedItem()?1:0;
        handler.sendMessage(msg);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadFileData fileData = getItem(position);
        final DownloadManager dm = DownloadManager.getInstance(mContext);
        final ViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView)convertView.findViewById(R.id.icon_image);
            viewHolder.title = (TextView)convertView.findViewById(R.id.title_text);
            viewHolder.size = (TextView)convertView.findViewById(R.id.size_text);
            viewHolder.button = (TextView)convertView.findViewById(R.id.download_button);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_id);
            viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar_id);
            viewHolder.progressText = (TextView)convertView.findViewById(R.id.progress_text);
            viewHolder.deletePanel = convertView.findViewById(R.id.delete_panel_id);
            viewHolder.deleteView = convertView.findViewById(R.id.delete_view_id);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still have another item's delete panel open, so each bind starts with
        // the panel hidden.
        viewHolder.deletePanel.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(fileData.getGameIcon())){
            FrescoUtils.showImage(viewHolder.image, fileData.getGameIcon());
        }
        viewHolder.title.setText(fileData.getGameName());
        viewHolder.size.setText(FileUtils.FormetFileSize(fileData.getGameSize()));
        // Resets the text because showProgressBar only writes it when progress is above 0. Without
        // this, a recycled row would keep the previous item's percentage.
        viewHolder.progressText.setText("0%");

        // Removes the mapping this recycled holder had for its previous item's URL, so events for
        // that URL no longer repaint a row that now shows a different file.
        viewHolders.values().remove(viewHolder);
        viewHolders.put(fileData.getUrl(),viewHolder);

        int state = dm.getDownloadState(fileData.getUrl(),fileData.getGameSrc(),fileData.getGameVersion(),fileData.getGameSize(),fileData.getPackageName());
        LogUtils.d( "state:" + state);
        String filename = dm.getFileName(fileData.getUrl(),fileData.getGameSrc(),fileData.getGameVersion());
        int progress = dm.getDownloadProgress(filename,fileData.getGameSize());

        // Runs after the put above, because updateItemView finds the holder through viewHolders by
        // URL.
        updateItemView(state,fileData.getUrl(),progress);

        if (mIsEditable){
            // Clears the old listener before setChecked, so restoring a recycled checkbox does not
            // fire the previous item's listener and change its selected flag.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(fileData.isSelected());
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.button.setVisibility(View.INVISIBLE);
            viewHolder.deletePanel.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.white);
            convertView.setOnClickListener(null);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    fileData.setSelected(isChecked);
                    sendMsg();
                }
            });
        }else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.button.setVisibility(View.VISIBLE);
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the permission check, because onButtonClick reads the row from
                    // this field and not from the listener.
                    mCurrPosition = position;
                    // The state is read again at tap time rather than taken from the bind, because
                    // downloads can change state after the row was drawn.
                    int state = DownloadManager.getInstance(mContext).getDownloadState(fileData.getUrl(),fileData.getGameSrc(),fileData.getGameVersion(),fileData.getGameSize(),fileData.getPackageName());
                    // state 4: already installed, so open it
                    if (state == DownloadManager.STATE_OPEN){
                        UMengHelper.onEvent("MYDownload_Open");
                        ApkUtils.runApplication(mContext, fileData.getPackageName());
                    }else {
                        if(EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            onButtonClick();
                        }else{
                            // Request code 101 marks the button action, and the delete path uses
                            // 103. This lets the two pending actions be told apart once the
                            // permission result arrives.
                            EasyPermissions.requestPermissions(mContext, "需要开启存储权限", 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
            });
            convertView.setBackgroundResource(R.drawable.listview_base_selector);
            // A final copy is needed so the anonymous click listener below can reach the holder.
            final ViewHolder holder = viewHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.deletePanel.getVisibility() == View.VISIBLE){
                        holder.deletePanel.setVisibility(View.GONE);
                    }else {
                        for (int i=0;i<getCount();i++){
                            if (position != i && holder.deletePanel.getVisibility() == View.VISIBLE){
                                holder.deletePanel.setVisibility(View.GONE);
                            }
                        }
                        holder.deletePanel.setVisibility(View.VISIBLE);
                        holder.deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UMengHelper.onEvent("MYDownload_Delete");
                                WanDialog wd=new WanDialog(mContext,"提示","删除后对应文件也会删除，您确定删除吗？");
                                wd.setBtnOk(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is captured only when the user confirms,
                                        // just before deleteDownloadFile reads it.
                                        mCurrPosition = position;
                                        if(EasyPermissions.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                                            deleteDownloadFile();
                                        }else{
                                            EasyPermissions.requestPermissions(mContext, "需要开启存储权限", 103, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                wd.setBtnNo(mContext.getString(R.string.cancel), null);
                                wd.show();
                            }
                        });
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Acts on the row at mCurrPosition according to its current state. States 1, 2 and 6 all start
     * the download, 1 with an analytics event and 2 and 6 without one; state 3 pauses it; state 5
     * installs the APK from the app's APK directory. Any other state, including 4, which the click
     * listener handles itself, does nothing here.
     */
    public void onButtonClick(){
        DownloadFileData fileData = getItem(mCurrPosition);
        int state = DownloadManager.getInstance(mContext).getDownloadState(fileData.getUrl(),fileData.getGameSrc(),fileData.getGameVersion(),fileData.getGameSize(),fileData.getPackageName());
        switch (state){
            case 1:
                UMengHelper.onEvent("MYDownload");
                DownloadManager.getInstance(mContext).startDownload(fileData);
                break;
            case 2:
                DownloadManager.getInstance(mContext).startDownload(fileData);
                break;
            case 3:
                UMengHelper.onEvent("MYDownload_Stop");
                DownloadManager.getInstance(mContext).pause(fileData.getUrl());
                break;
            case 5:
                UMengHelper.onEvent("MYDownload_Install");
                DownloadManager dm = DownloadManager.getInstance(mContext);
                String filename = dm.getFileName(fileData.getUrl(),fileData.getGameSrc(),fileData.getGameVersion());
                // The file name is derived the same way getView derives it for progress, from the
                // URL, source and version.
                ApkUtils.installApk(mContext, new File(GlobalData.getApkDir() + filename));
                break;
            case 6:
                DownloadManager.getInstance(mContext).startDownload(fileData);
                break;
        }
    }

    /**
     * Removes by index, so the list must not have changed between the tap that set mCurrPosition
     * and this call.
     */
    public void deleteDownloadFile(){
        DownloadManager dm = DownloadManager.getInstance(mContext);
        DownloadFileData fileData = getItem(mCurrPosition);
        dm.deleteDownloadFile(fileData);
        dataList.remove(mCurrPosition);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row for one URL. State 1 shows the download label with no bar, 2 the continue
     * label with the paused bar style, 3 the pause label with the active bar, 4 open, 5 install, 6
     * update, and 7 the waiting label with the bar shown. Any other value changes only the text
     * colour.
     */
    private void updateItemView(int state,String url,int progress){
        ViewHolder vh = viewHolders.get(url);
        // Sets the skin's main colour first. States 3 and 7 then override it with grey through the
        // four-argument updateButtonStatus.
        vh.button.setTextColor(mContext.getResources().getColor(getMainColor()));
        switch (state){
            case 1:
                updateButtonStatus(vh.button, R.string.download, getMainColor());
                showProgressBar(url, progress, false);
                break;
            case 2:
                pause(url);
                showProgressBar(url, progress, true);
                break;
            case 3:
                resume(url);
                showProgressBar(url, progress, true);
                break;
            case 4:
                updateButtonStatus(vh.button, R.string.open,getMainColor());
                showProgressBar(url, progress, false);
                break;
            case 5:
                updateButtonStatus(vh.button, R.string.install,getMainColor());
                showProgressBar(url, progress, false);
                break;
            case 6:
                updateButtonStatus(vh.button, R.string.update,getMainColor());
                showProgressBar(url, progress, false);
                break;
            case 7:
                updateButtonStatus(vh.button,R.string.waiting,R.color.text_aaaaaa_color, R.drawable.gray_border_transparent_bg_shape);
                showProgressBar(url, progress, true);
                waiting(url);
                break;
        }
    }

    /**
     * When shown, the bar and the percentage text change only for progress above 0. A value of 0
     * or -1 leaves whatever was drawn before; for example, -1 from a pause event keeps the last
     * percentage on screen.
     */
    private void showProgressBar(String url,int progress,boolean isShow){
        ViewHolder vh = viewHolders.get(url);
        if (isShow){
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.progressText.setVisibility(View.VISIBLE);
            if (progress>0){
                vh.progressText.setText(progress + "%");
                vh.progressBar.setProgress(progress);
            }
        }else {
            vh.progressBar.setVisibility(View.GONE);
            vh.progressText.setVisibility(View.GONE);
        }
    }

    private void updateButtonStatus(TextView button,int textResId,int textColorId,int backgroundResId){
        button.setText(mContext.getString(textResId));
        button.setTextColor(mContext.getResources().getColor(textColorId));
        button.setBackgroundResource(backgroundResId);
    }

    /**
     * Uses the skin-dependent frame drawable from getFrameColor as the button background.
     */
    private void updateButtonStatus(TextView button,int textResId,int textColorId){
        updateButtonStatus(button, textResId, textColorId, getFrameColor());
    }

    /**
     * Shows the row as paused. The continue label invites the user to resume, and the size text is
     * replaced by a paused notice.
     */
    private void pause(String url){
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.continuing, getMainColor());
        vh.size.setText("已暂停");
        vh.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_pause_progresssbar_color));
    }

    /**
     * Shows the row as actively downloading, with the pause label on a grey bordered button and
     * the normal progress drawable.
     */
    private void resume(String url){
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.pause, R.color.text_aaaaaa_color,R.drawable.gray_border_transparent_bg_shape);
        vh.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_progresssbar_color));
    }

    /**
     * The waiting state reuses the paused bar drawable and replaces the size text with a waiting
     * notice.
     */
    private void waiting(String url){
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.waiting, R.color.text_aaaaaa_color,R.drawable.gray_border_transparent_bg_shape);
        vh.size.setText("等待下载");
        vh.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_pause_progresssbar_color));
    }

    /**
     * Converts a download event into this adapter's row states. Event states 1 and 2 become 3
     * (downloading), 3 and 4 become 2 (paused, with progress set to -1), 5 stays 5 and anything
     * else becomes 1. For example, event state 2 with progress 42 shows the pause label, a bar at
     * 42 and the speed text.
     */
    public void onEvent(EventDownload event){
        if (event != null){
            // This is null when no row has been bound for the URL; such events are skipped.
            ViewHolder vh = viewHolders.get(event.getUrl());
            if (vh == null){
                return;
            }
            int progress = event.getProgress();
            int state = 1;
            if (event.getState() == 2 || event.getState() == 1){
                state = 3;
            }else if (event.getState() == 4 || event.getState() == 3){
                state = 2;
                // Setting -1 keeps showProgressBar from overwriting the bar and the percentage, so
                // a paused row keeps its last value.
                progress = -1;
            }else if (event.getState() == 5){
                state = 5;
            }
            updateItemView(state,event.getUrl(),progress);

            // This runs after updateItemView, so the speed text replaces the size text written by
            // the bind.
            if (event.getState() == 2 || event.getState() == 1){
                vh.size.setText(event.getSpeed() + "KB/S(下载中)");
            }
        }
    }

    /**
     * Caches the row's views. It is stored as the convertView tag and also indexed by URL in
     * viewHolders.
     */
    private class ViewHolder{
        SimpleDraweeView image;
        TextView title;
        TextView size;
        TextView button;
        CheckBox checkBox;
        ProgressBar progressBar;
        TextView progressText;
        View deleteView;
        View deletePanel;
    }

    /**
     * Picks the button text colour from the active skin: id 3 and id 4 each have their own colour,
     * and a null, empty or other id falls back to the main blue.
     */
    private int getMainColor(){
        String skinId = SkinEngine.getSkinPath();
        int color;
        if (!TextUtils.isEmpty(skinId) && "3".equals(skinId)){
            color = R.color.new_year_color;
        }else if (!TextUtils.isEmpty(skinId) && "4".equals(skinId)){
            color = R.color.love_color;
        }else{
            color = R.color.main_blue_color;
        }
        return color;
    }

    /**
     * Picks the button frame drawable with the same skin-id rules as getMainColor.
     */
    private int getFrameColor(){
        String skinId = SkinEngine.getSkinPath();
        int color;
        if (!TextUtils.isEmpty(skinId) && "3".equals(skinId)){
            color = R.drawable.blue_frame_shape_status_3;
        }else if (!TextUtils.isEmpty(skinId) && "4".equals(skinId)){
            color = R.drawable.blue_frame_shape_status_4;
        }else{
            color = R.drawable.blue_frame_shape_status;
        }
        return color;
    }
}

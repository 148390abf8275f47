/*
 * Lists games with name, type and size, reward tags and a download button whose label and progress
 * bar follow each game's DownloadManager state. getView binds a row, files its holder under the
 * download URL in viewHolders, and draws the current state through updateItemView. Download events
 * via onEvent and size lookups posted back to mHandler use that same URL lookup to redraw just one
 * row. A button tap records the row in mCurrPosition, then either launches the installed app or,
 * once storage permission is held, calls onButtonClick, which reads mCurrPosition to start,
 * resume, pause or install. mIsCanClickable picks between two sets of analytics event names and
 * decides whether tapping a row opens the detail screen.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.GameDetailActivity;
import com.telratec.m.component.RoundRectDradable;
import com.telratec.m.dao.DownloadFileData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventDownload;
import com.telratec.m.game.DownloadManager;
import com.telratec.m.model.GameInfo;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.ApkUtils;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class GameListViewAdapter extends BasicAdapter<GameInfo> {
    /**
     * When false, rows get a white background, get no row click listener, and button analytics use
     * the event names ending in "2".
     */
    private Boolean mIsCanClickable = true;

    /**
     * Runs on the main looper so the size result from the background thread can touch views. what
     * 1 carries arg1 = list position, arg2 = content length in bytes, obj = the item.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled; other messages are ignored.
            switch (msg.what) {
                case 1:
                    // HttpURLConnection reports -1 when the length is unknown, so only a positive
                    // length updates the item.
                    if (msg.arg2 > 0) {
                        // The item travels with the message, so a list change in between cannot
                        // point at another item.
                        GameInfo info = (GameInfo) msg.obj;
                        // Storing the size on the item makes later binds and onButtonClick compute
                        // state and progress against it.
                        info.setGameSize(msg.arg2);
                        DownloadManager dm = DownloadManager.getInstance(mContext);
                        int state = dm.getDownloadState(info.getGameDownloadUrl(),
                                info.getGameSrc(), info.getGameVersion(), info.getGameSize(), info.getPackageName());
                        // Only the STATE_CONTINUE result is redrawn here; for any other state the
                        // row keeps what getView drew.
                        if (state == DownloadManager.STATE_CONTINUE) {
                            int progress = dm.getDownloadProgress(dm.getFileName(info.getGameDownloadUrl(), info.getGameSrc(),
                                    info.getGameVersion()), info.getGameSize());
                            updateItemView(state, info.getGameDownloadUrl(), progress);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Does not redraw the list, so the new value shows only on rows bound afterwards.
     */
    public void setIsCanClickable(Boolean isCanClickable) {
        mIsCanClickable = isCanClickable;
    }

    public GameListViewAdapter(Context context, List<GameInfo> gameList) {
        super(context, gameList);
    }

    /**
     * Holders keyed by download URL so download events can find a row. A recycled holder is
     * moved to its new URL, and rows with the same URL share one entry.
     */
    private HashMap<String, ViewHolder> viewHolders = new HashMap<>();
    /**
     * Position of the row whose button was tapped last; onButtonClick takes its item from here.
     */
    private int mCurrPosition = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GameInfo info = getItem(position);
        final DownloadManager dm = DownloadManager.getInstance(mContext);
        ViewHolder viewHolder;
        // Unlike the popup adapter, a recycled view is assumed to carry this adapter's ViewHolder
        // as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_listview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = convertView.findViewById(R.id.item_ll);
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_game_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_game_title_text);
            viewHolder.size = (TextView) convertView.findViewById(R.id.item_game_size_text);
            viewHolder.rewardDesc = (TextView) convertView.findViewById(R.id.item_game_reward_desc);
            viewHolder.rewardName = (TextView) convertView.findViewById(R.id.item_game_reward_text);
            viewHolder.button = (TextView) convertView.findViewById(R.id.item_game_listview_button);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_game_progressbar_id);
            viewHolder.progressText = (TextView) convertView.findViewById(R.id.item_game_progress_text);
            viewHolder.downloadText = (TextView) convertView.findViewById(R.id.item_game_downloading_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(info.getGameName());
        viewHolder.size.setText(info.getGameType() + " | " + FileUtils.FormetFileSize(info.getGameSize()));
        viewHolder.rewardName.setText(info.getRewardName());
        if (!TextUtils.isEmpty(info.getRewardDesc())) {
            viewHolder.rewardDesc.setVisibility(View.VISIBLE);
            viewHolder.rewardDesc.setText(info.getRewardDesc());
            // The "0xff" prefix makes the tab color fully opaque: "#33AAFF" becomes "0xff33AAFF",
            // which is larger than Integer.MAX_VALUE and so is decoded as a long; the int cast
            // then keeps the low 32 bits, giving the ARGB value.
            long color = Long.decode("0xff" + info.getRewardTabColor().replace("#",""));
            RoundRectDradable roundRectDrawable = new RoundRectDradable((int) color, (int) color);
            roundRectDrawable.setRadius(DensityUtil.dip2px(mContext, 3));
            // setBackground exists only from API 16, so older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.rewardDesc.setBackground(roundRectDrawable);
            } else {
                viewHolder.rewardDesc.setBackgroundDrawable(roundRectDrawable);
            }
        } else {
            viewHolder.rewardDesc.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(info.getGameIcon())) {
            FrescoUtils.showImage(viewHolder.image, info.getGameIcon());
        } else {
            // Clearing the image keeps a recycled row from showing the previous game's icon.
            viewHolder.image.setImageURI(null);
        }
        // The white background is only set, never reset, so it relies on the flag staying the same
        // across binds.
        if(!mIsCanClickable) {
            convertView.setBackgroundResource(R.color.white);
            viewHolder.itemLayout.setBackgroundResource(R.color.white);
        }
        // Must run before updateItemView below, which looks the holder up by this URL and would
        // skip the row on a miss.
        viewHolders.values().remove(viewHolder);
        viewHolders.put(info.getGameDownloadUrl(), viewHolder);
        if (TextUtils.isEmpty(info.getGameDownloadUrl())) {
            viewHolder.button.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.button.setVisibility(View.VISIBLE);
            String fileName = dm.getFileName(info.getGameDownloadUrl(), info.getGameSrc(), info.getGameVersion());
            File file = new File(GlobalData.getApkDir() + fileName);
            // The remote size is checked only when an apk file for this game already exists in the
            // apk directory, since only then can a progress figure come out of it.
            if(file.exists()) {
                // Query the remote content length so progress is computed against the real file size
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL u = new URL (info.getGameDownloadUrl());
                            HttpURLConnection urlcon = (HttpURLConnection)u.openConnection();
                            int length = urlcon.getContentLength();
                            // The position goes in arg1 and the length in arg2, so a length of -1
                            // still arrives and is filtered out by the handler.
                            Message msg = mHandler.obtainMessage(1, position, length, info);
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // This first draw uses the size the item already holds; the handler may redraw the row
            // once the real size arrives.
            int state = dm.getDownloadState(info.getGameDownloadUrl(),
                    info.getGameSrc(), info.getGameVersion(), info.getGameSize(), info.getPackageName());
            LogUtils.d("state:" + state);
            int progress = dm.getDownloadProgress(dm.getFileName(info.getGameDownloadUrl(), info.getGameSrc(),
                    info.getGameVersion()), info.getGameSize());
            updateItemView(state, info.getGameDownloadUrl(), progress);
            // The listener is replaced on each bind so it captures this row's item and position
            // rather than those of a recycled view.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before any branch, because onButtonClick reads it directly or
                    // later, after the permission request with code 101.
                    mCurrPosition = position;
                    int state = dm.getDownloadState(info.getGameDownloadUrl(),
                            info.getGameSrc(), info.getGameVersion(), info.getGameSize(), info.getPackageName());
                    // An installed game is launched straight away, with no storage permission
                    // check.
                    if (state == DownloadManager.STATE_OPEN) {
                        ApkUtils.runApplication(mContext, info.getPackageName());
                        if(mIsCanClickable) {
                            UMengHelper.onEvent("GAME_Open", info.getGameName());
                        } else {
                            UMengHelper.onEvent("GAME_Open2", info.getGameName());
                        }
                    } else {
                        if (EasyPermissions.hasPermissions(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            onButtonClick();
                        } else {
                            EasyPermissions.requestPermissions(mContext, "需要开启存储权限",
                                    101, "android.permission.WRITE_EXTERNAL_STORAGE");
                        }
                    }
                }
            });
        }
        if (mIsCanClickable) {
            // Set only while clickable, so rows bound while mIsCanClickable is false do not open
            // the detail screen from here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengHelper.onEvent("GAME", info.getGameName());
                    // The item is fetched again at click time, so the detail screen gets whatever
                    // sits at this position then, while the analytics name uses the item captured
                    // at bind time.
                    GameInfo info = getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("game_info", info);
                    intent.setClass(mContext, GameDetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Public so it can also run after storage permission is granted; it depends on mCurrPosition
     * from the last button tap and reads the state again at call time. State 1 starts a new
     * download and reports it, 2 resumes, 3 pauses, 5 installs the apk from the apk directory, 6
     * downloads the update, and any other state does nothing.
     */
    public void onButtonClick() {
        DownloadManager dm = DownloadManager.getInstance(mContext);
        GameInfo info = getItem(mCurrPosition);
        int state = dm.getDownloadState(info.getGameDownloadUrl(),
                info.getGameSrc(), info.getGameVersion(), info.getGameSize(), info.getPackageName());
        LogUtils.d("state:" + state);
        DownloadFileData fileData = new DownloadFileData(info.getGameDownloadUrl(),
                info.getGameSrc(), info.getGameName(), info.getGameIcon(), Long.valueOf(info.getGameSize()),
                info.getGameVersion(), info.getPackageName(), System.currentTimeMillis());
        switch (state) {
            case 1:
                dm.startDownload(fileData);
                if(mIsCanClickable) {
                    UMengHelper.onEvent("GAME_Down", info.getGameName());
                } else {
                    UMengHelper.onEvent("GAME_Down2", info.getGameName());
                }
                // Only a first download, state 1, reports the custom download task; resumes and
                // updates do not.
                TaskData.doCustomTask(1, "custom_download_game", null);
                break;
            case 2:
                dm.startDownload(fileData);
                break;
            case 3:
                dm.pause(info.getGameDownloadUrl());
                if(mIsCanClickable) {
                    UMengHelper.onEvent("GAME_Stop", info.getGameName());
                } else {
                    UMengHelper.onEvent("GAME_Stop2", info.getGameName());
                }
                break;
            case 5:
                String fileName = dm.getFileName(info.getGameDownloadUrl(), info.getGameSrc(), info.getGameVersion());
                ApkUtils.installApk(mContext, new File(GlobalData.getApkDir() + fileName));
                if(mIsCanClickable) {
                    UMengHelper.onEvent("GAME_Install", info.getGameName());
                } else {
                    UMengHelper.onEvent("GAME_Install2", info.getGameName());
                }
                break;
            case 6:
                dm.startDownload(fileData);
                break;
        }
    }

    /**
     * Maps a row state to button text and progress. 2 is paused, 3 is downloading, 7 is waiting.
     * Does nothing if the URL has no holder.
     */
    private void updateItemView(int state, String url, int progress) {
        ViewHolder vh = viewHolders.get(url);
        if (vh == null) {
            return;
        }
        // Every listed state overrides this color through updateButtonStatus, so it only sticks
        // for an unlisted state.
        vh.button.setTextColor(mContext.getApplicationContext().getResources().getColor(getMainColor()));
        switch (state) {
            case 1:
                updateButtonStatus(vh.button, R.string.download, getMainColor(), getFrameColor());
                hideProgressBar(vh);
                break;
            case 2:
                // A paused row shows the continue label, since tapping it resumes.
                pause(url);
                showProgressBar(url, progress);
                break;
            case 3:
                // A downloading row shows the pause label in gray, since tapping it pauses.
                resume(url);
                showProgressBar(url, progress);
                break;
            case 4:
                updateButtonStatus(vh.button, R.string.open, getMainColor(), getFrameColor());
                hideProgressBar(vh);
                break;
            case 5:
                updateButtonStatus(vh.button, R.string.install, getMainColor(), getFrameColor());
                hideProgressBar(vh);
                break;
            case 6:
                updateButtonStatus(vh.button, R.string.update, getMainColor(), getFrameColor());
                hideProgressBar(vh);
                break;
            case 7:
                updateButtonStatus(vh.button, R.string.waiting, R.color.text_aaaaaa_color, R.drawable.gray_border_transparent_bg_shape);
                // waiting applies the same button look again and also sets the status text and the
                // paused-style bar.
                waiting(url);
                showProgressBar(url, progress);
                break;
            default:
                break;
        }
    }

    /**
     * Looks the holder up without a null check, so it depends on updateItemView having found one
     * for this URL.
     */
    private void pause(String url) {
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.continuing, getMainColor(), getFrameColor());
        vh.downloadText.setText("已暂停");
        vh.progressBar.setProgressDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.download_pause_progresssbar_color));
    }

    /**
     * Sets the pause label and the active progress drawable; the status text is left to onEvent,
     * which writes the speed.
     */
    private void resume(String url) {
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.pause, R.color.text_aaaaaa_color, R.drawable.gray_border_transparent_bg_shape);
        vh.progressBar.setProgressDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.download_progresssbar_color));
    }

    private void waiting(String url) {
        ViewHolder vh = viewHolders.get(url);
        updateButtonStatus(vh.button, R.string.waiting, R.color.text_aaaaaa_color, R.drawable.gray_border_transparent_bg_shape);
        vh.downloadText.setText("等待下载");
        // This resource lookup goes through mContext directly, while pause and resume go through
        // the application context.
        vh.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.download_pause_progresssbar_color));
    }

    /**
     * Visibility is switched only when the bar is hidden, so repeated updates just change the
     * number; the size and reward name make room for the bar, percent and status text. Example:
     * progress 42 shows "42%" and sets the bar to 42, while a negative value, such as the -1
     * onEvent passes for a pause, keeps the last shown percent.
     */
    private void showProgressBar(String url, int progress) {
        ViewHolder vh = viewHolders.get(url);
        if (vh != null) {
            if (vh.progressBar.getVisibility() != View.VISIBLE) {
                vh.size.setVisibility(View.GONE);
                vh.rewardName.setVisibility(View.GONE);
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.progressText.setVisibility(View.VISIBLE);
                vh.downloadText.setVisibility(View.VISIBLE);
            }
        }
        if (progress >= 0) {
            vh.progressText.setText(progress + "%");
            vh.progressBar.setProgress(progress);
        }
    }

    /**
     * Reverses showProgressBar: brings back the size and reward name and hides the three progress
     * views.
     */
    private void hideProgressBar(ViewHolder vh) {
        if (vh != null) {
            vh.size.setVisibility(View.VISIBLE);
            vh.rewardName.setVisibility(View.VISIBLE);
            vh.progressBar.setVisibility(View.GONE);
            vh.progressText.setVisibility(View.GONE);
            vh.downloadText.setVisibility(View.GONE);
        }
    }

    /**
     * textColorId and backgroundResId are resource ids, not color values, and are resolved here.
     */
    private void updateButtonStatus(TextView button, int textResId, int textColorId, int backgroundResId) {
        button.setText(mContext.getString(textResId));
        button.setTextColor(mContext.getResources().getColor(textColorId));
        button.setBackgroundResource(backgroundResId);
    }

    /**
     * Maps a DownloadManager event onto this adapter's row states and redraws only the row filed
     * under the event URL; rows not currently bound are skipped.
     */
    public void onEvent(EventDownload event) {
        if (event != null) {
            ViewHolder vh = viewHolders.get(event.getUrl());
            if (vh == null) {
                return;
            }
            int progress = event.getProgress();
            // Any event state not matched below falls back to 1, which shows the download button
            // and hides the bar.
            int state = 1;
            // Map the download event state onto the item view state
            if (event.getState() == 2 || event.getState() == 1) {
                state = 3;
            } else if (event.getState() == 4 || event.getState() == 3) {
                state = 2;
                // -1 keeps the percent the row already shows while it switches to the paused look.
                progress = -1;
            } else if (event.getState() == 5) {
                state = 5;
            }
            updateItemView(state, event.getUrl(), progress);
            // Written after updateItemView because the downloading branch leaves the status text
            // as it is; a speed of 120 shows "120KB/S" followed by the downloading label.
            if (event.getState() == 2 || event.getState() == 1) {
                vh.downloadText.setText(event.getSpeed() + "KB/S(下载中)");
            }
        }
    }

    /**
     * One holder per inflated row, kept both as the view's tag and in viewHolders under the URL of
     * the game it currently shows.
     */
    private class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView size;
        TextView rewardName;
        TextView button;
        View itemLayout ;
        ProgressBar progressBar;
        TextView progressText;
        TextView downloadText;
        TextView rewardDesc;
    }

    /**
     * Skin id "3" and "4" pick the alternate accent colors; any other value, empty included, uses
     * the main blue.
     */
    private int getMainColor() {
        String skinId = SkinEngine.getSkinPath();
        if(!TextUtils.isEmpty(skinId) && "3".equals(skinId)) {
            return R.color.new_year_color;
        } else if(!TextUtils.isEmpty(skinId) && "4".equals(skinId)) {
            return R.color.love_color;
        }
        return R.color.main_blue_color;
    }

    /**
     * Frame drawable for the button, chosen by the same skin ids as getMainColor so the border
     * matches the text color.
     */
    private int getFrameColor() {
        String skinId = SkinEngine.getSkinPath();
        if(!TextUtils.isEmpty(skinId) && "3".equals(skinId)) {
            return R.drawable.blue_frame_shape_status_3;
        } else if(!TextUtils.isEmpty(skinId) && "4".equals(skinId)) {
            return R.drawable.blue_frame_shape_status_4;
        }
        return R.drawable.blue_frame_shape_status;
    }
}

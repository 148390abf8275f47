/*
 * Binds favorited feed topics into list rows showing the poster's avatar, name and first group
 * title, the text, an image grid and a voice clip, plus a checkbox in edit mode. getView fills a
 * cached ViewHolder per row. Edit mode is switched by EventEditStateChange, and checkbox changes
 * are stored in mCheckedList and announced with EventHasChecked. Voice playback goes through the
 * AudioPlayer singleton: audioClick records the clicked clip in playInfo, and the shared listener
 * writes each player callback into that clip's mPlayState and redraws, so getView shows the
 * matching speaker icon.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.CheckBoxAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.event.EventEditStateChange;
import com.telratec.m.event.EventHasChecked;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 摘要:个人中心收藏Feed适配器
 */
public class MyFavoriteFeedAdapter extends CheckBoxAdapter<ModeSNSTopic> {

    public MyFavoriteFeedAdapter(Context context, List<ModeSNSTopic> dataInfoList) {
        super(context, dataInfoList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The item and holder are final because the anonymous listeners below capture them, so
        // each listener acts on the topic bound at this moment.
        final ModeSNSTopic info = getItem(position);
        final ViewHolder viewHolder;

        // A recycled view is reused only if its tag is this adapter's ViewHolder; otherwise a
        // fresh row is inflated and its child views are looked up once and cached in the tag.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite_feed, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.name_title = (TextView) convertView.findViewById(R.id.name_title);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            // 声音的布局
            viewHolder.sound_long = (TextView) convertView.findViewById(R.id.sound_long);
            viewHolder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);
            //图片布局
            viewHolder.image_gridview = (NoScrollGridView) convertView.findViewById(R.id.image_gridview);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_id);
            viewHolder.image_cpunt = (TextView) convertView.findViewById(R.id.image_cpunt);
            convertView.setTag(viewHolder);
        }

        // Any exception thrown while binding is caught at the end: the row click is cleared and
        // the partly bound view is still returned, so one malformed topic does not break the whole
        // list.
        try {
            if (mIsEditable) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // 复用的视图上还挂着旧位置的监听，先移除
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // mCheckedList is indexed by adapter position, so it must hold at least as many
                // entries as there are items.
                viewHolder.checkBox.setChecked(mCheckedList.get(position));
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The listener captured this row's position, so toggling writes back to
                        // the same slot that setChecked read from.
                        mCheckedList.set(position, b);
                        // Index 1 is the same index that onEvent accepts, and the flag tells
                        // listeners whether any item is still selected.
                        EventBus.getDefault().post(new EventHasChecked(1, hasCheckedItem()));
                    }
                });
            } else
                viewHolder.checkBox.setVisibility(View.GONE);

            //用户icon
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the avatar opens the poster's user page with the topic's user_info.
                    ContentActivity.Launcher(mContext, FragmentUser.class, info.user_info);
                }
            });

            //内容
            if (!TextUtils.isEmpty(info.feed_content)) {
                viewHolder.text.setText(info.feed_content);
                viewHolder.text.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }

            //图片
            if (info.attach_resources == null ||
                    info.attach_resources.image == null ||
                    info.attach_resources.image.size() == 0) {
                viewHolder.image_gridview.setVisibility(View.GONE);
                viewHolder.image_cpunt.setVisibility(View.GONE);
            } else {
                viewHolder.image_gridview.setVisibility(View.VISIBLE);
                // Touches on empty grid space open the topic page, just like tapping an image.
                viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                    @Override
                    public boolean onTouchBlankPosition() {
                        ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                        return false;
                    }
                });
                AdapterSNSResourcesImage adapter;
                // Layout by image count: 1 or 2 images use 2 columns and pass the real size with
                // 1.5f; exactly 3 use 3 columns with 1f; 4 or more also use 3 columns and pass 3,
                // while the label shows the full total, for example "共5张" for five images.
                if (info.attach_resources.image.size() < 3) {
                    viewHolder.image_cpunt.setVisibility(View.GONE);
                    viewHolder.image_gridview.setNumColumns(2);
                    adapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, info.attach_resources.image.size(), 1.5f);
                } else {
                    if (info.attach_resources.image.size() == 3) {
                        viewHolder.image_gridview.setNumColumns(3);
                        viewHolder.image_cpunt.setVisibility(View.GONE);
                        adapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, 3, 1f);
                    } else {
                        viewHolder.image_cpunt.setText("共" + info.attach_resources.image.size() + "张");
                        viewHolder.image_cpunt.setVisibility(View.VISIBLE);
                        viewHolder.image_gridview.setNumColumns(3);
                        adapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, 3, 1f);
                    }
                }

                // A new image adapter is built on every bind, so a recycled grid never keeps the
                // previous topic's pictures.
                viewHolder.image_gridview.setAdapter(adapter);
                viewHolder.image_gridview.setLocked(true);

                viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                    }
                });
            }

            //声音
            if (info.attach_resources == null ||
                    info.attach_resources.sound == null ||
                    info.attach_resources.sound.size() == 0) {
                viewHolder.sound_ll.setVisibility(View.GONE);
            } else {
                // Only the first sound resource is shown and played.
                final ModeSNSResourcesInfo soundInfo = info.attach_resources.sound.get(0);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);

                //计算最大长度 60f是显示时间的 最大限制
                int max_width = Math.round(mContext.getResources().getDisplayMetrics().widthPixels * 0.6f / 60f);

                // The bubble width is clamped between 20 and 60 seconds' worth. With 11 px per
                // second, a 5 s clip gets 220 px, a 35 s clip 385 px, and a 90 s clip 660 px.
                if (soundInfo.sound_time < 20f) {
                    viewHolder.sound_ll.getLayoutParams().width = max_width * 20;
                } else if (soundInfo.sound_time > 60f) {
                    viewHolder.sound_ll.getLayoutParams().width = max_width * 60;
                } else {
                    viewHolder.sound_ll.getLayoutParams().width = (int) (max_width * soundInfo.sound_time);
                }

                // mPlayState is set by the player listener and notifyDataSetChanged, so the icon
                // follows playback across redraws.
                switch (soundInfo.mPlayState) {
                    case PLAYING:
                        // One AnimationDrawable instance is shared by every row in this state.
                        // Stopping it first makes start() run it again from the first frame on the
                        // newly bound view.
                        viewHolder.sound_tag.setImageDrawable(mPlayingDrawable);
                        if (mPlayingDrawable.isRunning()) {
                            mPlayingDrawable.stop(); // 先停止
                        }
                        mPlayingDrawable.start();
                        break;
                    case LOADING:
                        viewHolder.sound_tag.setImageDrawable(mWaitDrawable);
                        if (mWaitDrawable.isRunning()) {
                            mWaitDrawable.stop();
                        }
                        mWaitDrawable.start();
                        break;
                    default:
                        // Any other state (UNINIT, STOP, PAUSE) shows the static speaker image.
                        viewHolder.sound_tag.setImageResource(R.drawable.xsj_sound_tag_3);
                        break;
                }
                // The cast truncates the duration, so 12.7 seconds shows as "12''".
                viewHolder.sound_long.setText((int) soundInfo.sound_time + "''");
                viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioClick(soundInfo);
                    }
                });
            }

            FrescoUtils.showImage(viewHolder.icon, info.user_info.avatar_middle);
            viewHolder.name.setText(info.user_info.uname);

            //称号
            if (info.user_info.user_group == null || info.user_info.user_group.size() <= 0) {
                viewHolder.name_title.setVisibility(View.GONE);
            } else {
                viewHolder.name_title.setText(info.user_info.user_group.get(0).user_group_name);
                viewHolder.name_title.setVisibility(View.VISIBLE);
            }

            // 整项
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a row tap does nothing, so selection happens only through the
                    // checkbox.
                    if (!mIsEditable)
                        ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                }
            });
        } catch (Exception ex) {
            convertView.setOnClickListener(null);
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * The clip whose state the shared player listener updates. It is replaced when a different
     * clip is clicked.
     */
    ModeSNSResourcesInfo playInfo;

    /**
     * Makes the clicked clip the tracked one and toggles playback. A previously tracked, different
     * clip is reset to UNINIT so its row stops showing an active icon. Then a PLAYING clip is
     * paused, a LOADING clip ignores the click, and any other state starts playing its url.
     */
    private void audioClick(ModeSNSResourcesInfo soundInfo) {

        AudioPlayer audioHelper = AudioPlayer.getInstance();

        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {
        }
        if (playInfo != null && !soundInfo.equals(playInfo)) {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            playInfo = null;
            playInfo = soundInfo;
        }
        if (playInfo == null) {
            playInfo = soundInfo;
        }

        switch (playInfo.mPlayState) {
            case PLAYING:
                audioHelper.pause();
                break;
            case LOADING:
                break;
            default:
                audioHelper.play(soundInfo.url, mAudioPlayStateListener);
                break;
        }
    }


    /**
     * Every callback writes the new state into playInfo and calls notifyDataSetChanged, so getView
     * redraws the speaker icon for that clip. An error also resets the clip to UNINIT and shows a
     * failure toast.
     */
    private AudioPlayStateListener mAudioPlayStateListener = new AudioPlayStateListener() {
        @Override
        public void onStop() {
            playInfo.mPlayState = AudioPlayer.PlayState.STOP;
            notifyDataSetChanged();
        }

        @Override
        public void onPlay() {
            playInfo.mPlayState = AudioPlayer.PlayState.PLAYING;
            notifyDataSetChanged();
        }

        @Override
        public void onPause() {
            playInfo.mPlayState = AudioPlayer.PlayState.PAUSE;
            notifyDataSetChanged();
        }

        @Override
        public void onLoading() {
            playInfo.mPlayState = AudioPlayer.PlayState.LOADING;
            notifyDataSetChanged();
        }

        @Override
        public void onError() {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            notifyDataSetChanged();
            ToastUtil.showToast(mContext, "播放失败");
        }
    };

    private class ViewHolder {
        SimpleDraweeView icon; // 用户的头像
        TextView name; // 用户的名字
        TextView name_title; // 用户的称号
        TextView text; // 内容
        // 声音的布局
        TextView sound_long; // 声音的长度
        LinearLayout sound_ll; // 声音整个内容的布局
        ImageView sound_tag; // 声音的小喇叭的图片
        //图片
        NoScrollGridView image_gridview;
        TextView image_cpunt;
        CheckBox checkBox;
    }

    @Override
    public void onEvent(EventEditStateChange event) {
        super.onEvent(event);
        if (event.getIndex() == 1) {
            mIsEditable = event.isEditEnable();
            resetCheckedList();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the feed_ids of checked positions joined by commas in list order, or an empty string
     * if none are checked. Example: checked items with ids "11" and "13" give "11,13".
     */
    public String geCheckedMarkId() {
        int count = mCheckedList.size();
        String markId = "";
        for (int i = 0; i < count; i++) {
            if (mCheckedList.get(i)) {
                ModeSNSTopic info = getItem(i);
                if (TextUtils.isEmpty(markId))
                    markId = info.feed_id;
                else
                    markId += "," + info.feed_id;
            }
        }

        return markId;
    }

    /**
     * Removes only the first item whose feed_id equals the argument. The loop breaks right after
     * removal because the count and later indices no longer match the list.
     */
    public void deleteItem(String channelId) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            ModeSNSTopic info = getItem(i);
            if (info.feed_id.equals(channelId)) {
                dataList.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * These field initializers run after the superclass constructor returns, so they rely on
     * mContext already being set by then. Each drawable is shared across rows.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.wait);
}

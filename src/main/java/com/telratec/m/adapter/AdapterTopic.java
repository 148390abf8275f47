/*
 * Renders a feed of social topics. Each row shows the author, a feed-type label, post text, like
 * and reply counts, a publish time, an image grid and an optional voice clip. Taps open the
 * channel, user, topic or photo screens through ContentActivity and PhotoActivity. Voice playback
 * goes through the shared AudioPlayer. audioClick records the current clip in playInfo, and
 * mAudioPlayStateListener writes each player state back into that clip's mPlayState and refreshes
 * the list, so getView draws the matching indicator.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.PhotoActivity;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class AdapterTopic extends BasicAdapter<ModeSNSTopic> {

    public AdapterTopic(Context context, List<ModeSNSTopic> dataInfoList) {
        super(context, dataInfoList);
    }

    /**
     * The clip the player callbacks update. audioClick sets it and resets the previous clip to
     * UNINIT when a different one is tapped.
     */
    ModeSNSResourcesInfo playInfo; // 当前正在播放的

    /**
     * Each animation is loaded once and shared by all rows. It relies on mContext already being
     * set by the BasicAdapter constructor, which runs before these field initializers.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext,  R.drawable.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext,  R.drawable.wait);

    /**
     * Each callback stores the new state on playInfo and calls notifyDataSetChanged so visible
     * rows are rebound with the right indicator. onError maps to UNINIT, so the next tap on that
     * clip plays it again, and it shows a toast.
     */
    private AudioPlayStateListener mAudioPlayStateListener = new AudioPlayStateListener() {
        @Override
        public void onStop() {
            playInfo.mPlayState = AudioPlayer.PlayState.STOP;
            AdapterTopic.this.notifyDataSetChanged();
        }

        @Override
        public void onPlay() {
            playInfo.mPlayState = AudioPlayer.PlayState.PLAYING;
            AdapterTopic.this.notifyDataSetChanged();
        }

        @Override
        public void onPause() {
            playInfo.mPlayState = AudioPlayer.PlayState.PAUSE;
            AdapterTopic.this.notifyDataSetChanged();
        }

        @Override
        public void onLoading() {
            playInfo.mPlayState = AudioPlayer.PlayState.LOADING;
            AdapterTopic.this.notifyDataSetChanged();
        }

        @Override
        public void onError() {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            AdapterTopic.this.notifyDataSetChanged();
            //默认提示
            ToastUtil.showToast(mContext, "播放失败");
        }
    };
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        final ModeSNSTopic info = getItem(position);

        // Child views are looked up only when a row is inflated; recycled rows reuse the cached
        // holder.
        if (convertView != null
                && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_hot_topic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView
                    .findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.typell = convertView.findViewById(R.id.typell);
            viewHolder.options = (TextView) convertView
                    .findViewById(R.id.options);

            viewHolder.name_title = (TextView) convertView.findViewById(R.id.name_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);

            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.sound_long = (TextView) convertView
                    .findViewById(R.id.sound_long);
            viewHolder.sound_ll = (LinearLayout) convertView
                    .findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);

            viewHolder.image_gridview = (NoScrollGridView) convertView
                    .findViewById(R.id.image_gridview);

            viewHolder.channel = (TextView) convertView.findViewById(R.id.channel);
            viewHolder.like = (TextView) convertView.findViewById(R.id.like);
            viewHolder.divider = convertView.findViewById(R.id.divider);

            viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);

            viewHolder.image_cpunt = (TextView) convertView.findViewById(R.id.image_cpunt);

            // options is hidden only when a row is created and nothing below shows it, so recycled
            // rows keep it hidden.
            viewHolder.options.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }

        // If any step below throws, for example because channel_info or user_info is null, the
        // rest of the binding is skipped and the row loses its click listener.
        try {

            if(position == 0)
            {
                viewHolder.divider.setVisibility(View.GONE);
            }else
            {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            // type is cleared first so a feed_type outside 0 to 3 leaves no stale label from a
            // recycled row.
            viewHolder.type.setText("");

            // Type 0 sets its label but hides the container that holds it; types 1 to 3 show the
            // container.
            switch (info.feed_type) {
                case 0:
                    viewHolder.typell.setVisibility(View.GONE);

                    viewHolder.type.setText("好友");
                    break;
                case 1:
                    viewHolder.typell.setVisibility(View.VISIBLE);

                    viewHolder.type.setText("活动");
                    break;
                case 2:
                    viewHolder.typell.setVisibility(View.VISIBLE);

                    viewHolder.type.setText("推荐");
                    break;
                case 3:
                    viewHolder.typell.setVisibility(View.VISIBLE);

                    viewHolder.type.setText("广告");
                    break;
            }
            viewHolder.channel.setText(info.channel_info.title);
            viewHolder.channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengHelper.onEvent("Topic2CHN");
                    ContentActivity.Launcher(mContext,
                            FragmentChannel.class,
                            info.channel_info);

                }
            });

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext,
                            FragmentUser.class,
                            info.user_info);
                }
            });

            if (!TextUtils.isEmpty(info.feed_content)) {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(info.feed_content);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }



            viewHolder.like.setText(info.digg_count+"");
            viewHolder.reply.setText(info.comment_all_count+"");
            // publish_time is in seconds and is turned into milliseconds. The L suffix makes the
            // multiplication long, since a value such as 1,500,000,000 times 1000 would overflow
            // int.
            viewHolder.time.setText(SystemUtils.DatetoString(info.publish_time*1000L,""));

            if (info.attach_resources == null || info.attach_resources.image == null||info.attach_resources.image.size() == 0) {

                viewHolder.image_gridview.setVisibility(View.GONE);
                viewHolder.image_cpunt.setVisibility(View.GONE);
            } else {

                viewHolder.image_gridview.setVisibility(View.VISIBLE);
                viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                    @Override
                    public boolean onTouchBlankPosition() {

                        ContentActivity.Launcher(mContext,
                                FragmentTopic.class,
                                info);
                        return false;
                    }
                });

                AdapterSNSResourcesImage imageAdapter = null;

                // Layout depends on the image count. One or two images get two columns, with the
                // real count and 1.5f passed to the image adapter. Exactly three get three columns
                // and 3, 1.0f. Four or more also get three columns and 3, 1.0f, and image_cpunt
                // shows the total; e.g. 7 images give the label 共7张.
                if (info.attach_resources.image.size() < 3) {
                    viewHolder.image_cpunt.setVisibility(View.GONE);
                    viewHolder.image_gridview.setNumColumns(2);
                    imageAdapter = new AdapterSNSResourcesImage(
                            mContext,
                            info.attach_resources.image,
                            info.attach_resources.image.size(),1.5f);
                } else if (info.attach_resources.image.size() == 3) {
                    viewHolder.image_gridview.setNumColumns(3);
                    viewHolder.image_cpunt.setVisibility(View.GONE);
                    imageAdapter = new AdapterSNSResourcesImage(
                            mContext,
                            info.attach_resources.image, 3,1.0f);
                } else {

                    viewHolder.image_cpunt.setText("共"+info.attach_resources.image.size()+"张");
                    viewHolder.image_cpunt.setVisibility(View.VISIBLE);
                    viewHolder.image_gridview.setNumColumns(3);
                    imageAdapter = new AdapterSNSResourcesImage(
                            mContext,
                            info.attach_resources.image, 3,1.0f);
                }

                viewHolder.image_gridview.setAdapter(imageAdapter);
                viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // This position is the tapped image's index in the inner grid, not the
                        // row's, so PhotoActivity opens at that image.
                        PhotoActivity.Launcher(mContext, info,
                                position, true);
                    }
                });


            }

            if (info.attach_resources == null || info.attach_resources.sound == null||info.attach_resources.sound.size() == 0) {
                viewHolder.sound_ll.setVisibility(View.GONE);
            }else
            {
                // Only the first sound attachment is shown.
                final ModeSNSResourcesInfo soundInfo = info.attach_resources.sound.get(0);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);

                // The bubble width grows with clip length. lengthPer is the width per second at
                // which 60 s would fill 60% of the screen, and the duration is clamped to 20..60
                // s. On a 1080 px screen lengthPer is round(648/60) = 11, so a 10 s clip is 220
                // px, a 45 s clip 495 px and a 90 s clip 660 px.
                int lengthPer = Math.round(mContext.getResources()
                        .getDisplayMetrics().widthPixels * 0.6f / 60f);

                if (soundInfo.sound_time < 20) {
                    viewHolder.sound_ll.getLayoutParams().width = lengthPer * 20;
                } else if (soundInfo.sound_time > 60) {
                    viewHolder.sound_ll.getLayoutParams().width = lengthPer * 60;
                } else {
                    viewHolder.sound_ll.getLayoutParams().width = (int) (lengthPer * soundInfo.sound_time);
                }

                // AnimationDrawable.start does nothing while the animation is running, so it is
                // stopped first and restarts from frame one on each bind. PAUSE, STOP and UNINIT
                // show the static icon.
                switch (soundInfo.mPlayState) {
                    case PLAYING:
                        viewHolder.sound_tag.setImageDrawable(mPlayingDrawable);
                        if (mPlayingDrawable.isRunning()) {
                            mPlayingDrawable.stop();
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
                        viewHolder.sound_tag.setImageResource(R.drawable.xsj_sound_tag_3);
                        break;
                }

                // The duration is cut to whole seconds and followed by two apostrophes, e.g. 12.7
                // shows 12''.
                viewHolder.sound_long.setText((int)soundInfo.sound_time+"''");
                viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioClick(soundInfo);
                    }
                });
            }


            FrescoUtils.showImage(viewHolder.icon,info.user_info.avatar_middle);
     		viewHolder.name.setText(info.user_info.uname);
            // Only the first user group's name is shown; without groups the title is hidden.
            if(info.user_info.user_group!= null && info.user_info.user_group.size() >0)
            {
                viewHolder.name_title.setText(info.user_info.user_group.get(0).user_group_name);
                viewHolder.name_title.setVisibility(View.VISIBLE);
            }else
            {
                viewHolder.name_title.setVisibility(View.GONE);
            }


            // This is set last, so a row gets its topic-opening listener only when all the binding
            // above succeeded.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext,
                            FragmentTopic.class,
                            info);
                }
            });

        } catch (Exception e) {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Decides what a tap on a clip does. If another clip was current, that clip is reset to UNINIT
     * and the tapped one becomes playInfo. The clip's own state then decides: PLAYING pauses,
     * LOADING ignores the tap, and any other state plays its url with the shared listener. For
     * example, tapping clip A while it plays pauses A; tapping B instead resets A to UNINIT and
     * starts B.
     */
    private void audioClick(final ModeSNSResourcesInfo soundInfo) {
        final AudioPlayer audioHelper = AudioPlayer.getInstance();
        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {
        }
        if (playInfo != null ) {
            if(!soundInfo.equals(playInfo)){
                //切换到新的条目时重置之前条目的状态
                playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
                playInfo = null;
                playInfo = soundInfo;
            }
        }
        if (playInfo == null) {
            playInfo = soundInfo;
        }
        switch (playInfo.mPlayState) {
            case PLAYING:
                //如果当前正在播放中则暂停播放
                audioHelper.pause();
                break;
            case LOADING:
                //如果加载中则点击的话不操作
                break;
            default:
                //其他状态的话则开始播放
                audioHelper.play(soundInfo.url, mAudioPlayStateListener);
                break;
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView type;
        View typell;
        TextView options;
        TextView name_title;
        TextView time;
        TextView text;
        TextView sound_long;
        LinearLayout sound_ll;
        ImageView sound_tag;
        NoScrollGridView image_gridview;

        TextView channel;
        TextView like;
        TextView reply;

        View divider;

        TextView image_cpunt;
    }
}

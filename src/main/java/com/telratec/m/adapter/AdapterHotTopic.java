/*
 * Binds a list of topic posts to rows with author, channel, text, image grid and an optional voice
 * clip, and drives playback of one clip at a time. getView fills each row from its ModeSNSTopic
 * and wires taps to open the channel, user, topic or photo screens. A tap on a clip goes through
 * audioClick, which records the clip in playInfo and starts or pauses the shared AudioPlayer. The
 * player reports back through mAudioPlayStateListener, which writes the new state into playInfo
 * and refreshes the list. getView then picks the clip icon from that state. playInfo is the one
 * piece of state shared between taps, player callbacks and row binding.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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

public class AdapterHotTopic extends BasicAdapter<ModeSNSTopic> {

    public AdapterHotTopic(Context context, List<ModeSNSTopic> dataInfoList) {
        super(context, dataInfoList);
    }

    /**
     * Field initializers run after the super constructor, so these read mContext as the base
     * adapter has set it. Every row shows the same two drawable instances, so only one row
     * animates at a time.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(
            R.anim.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) mContext.getResources().getDrawable(
            R.anim.wait);
    /**
     * The clip last tapped, or null before any tap. The listener below writes into it, so it must
     * be set before audioClick calls play().
     */
    ModeSNSResourcesInfo playInfo;

    private AudioPlayStateListener mAudioPlayStateListener = new AudioPlayStateListener() {

        @Override
        public void onStop() {
            // Each callback stores the state on the clip itself and redraws all rows, so the row
            // bound to this clip picks its icon from the new state.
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
            // An error resets the clip to UNINIT rather than STOP, so the next tap goes through
            // play() again.
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            notifyDataSetChanged();
            ToastUtil.showToast(mContext, "播放失败");
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ModeSNSTopic info = getItem(position);
		ViewHolder viewHolder;
		// Rows are reused only if their tag is one of our holders. Otherwise a fresh row is
		// inflated and its child views are looked up once.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_topic, parent, false);
			viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.name_title = (TextView) convertView.findViewById(R.id.name_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.sound_long = (TextView) convertView.findViewById(R.id.sound_long);
            viewHolder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);
            viewHolder.image_gridview = (NoScrollGridView) convertView.findViewById(R.id.image_gridview);
            viewHolder.channel = (TextView) convertView.findViewById(R.id.channel);
            viewHolder.like = (TextView) convertView.findViewById(R.id.like);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(viewHolder);
		}
		try {
            // The first row has no divider above it.
            if(position == 0){
                viewHolder.divider.setVisibility(View.GONE);
            }else{
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

			// 根据UI上的设计，我们将数据放入到控件中.
            viewHolder.channel.setText(info.channel_info.title);
            viewHolder.channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengHelper.onEvent("Topic2CHN");
                    ContentActivity.Launcher(mContext, FragmentChannel.class, info.channel_info);
                }
            });
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentUser.class, info
                            .user_info);
                }
            });

			if (!TextUtils.isEmpty(info.feed_content)) {
                viewHolder.text.setText(info.feed_content);
				viewHolder.text.setVisibility(View.VISIBLE);

			} else
                viewHolder.text.setVisibility(View.GONE);

            // Concatenating with an empty string turns the count into text.
            viewHolder.like.setText(info.digg_count + "");
            viewHolder.reply.setText(info.comment_all_count + "");
            // publish_time is scaled by 1000 as a long, so it is treated as seconds and passed on
            // in milliseconds.
            viewHolder.time.setText(SystemUtils.DatetoString(1000L * info.publish_time,""));

            // The grid shows only when there is at least one image. A new image adapter is built
            // on every bind, because recycled rows may have held another topic's images.
            if (info.attach_resources != null && info.attach_resources.image != null && info.attach_resources.image.size() != 0) {
                viewHolder.image_gridview.setVisibility(View.VISIBLE);
                // Touching empty space in the grid opens the topic, like a tap on the rest of the
                // row.
                viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                    @Override
                    public boolean onTouchBlankPosition() {
                        ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                        return false;
                    }
                });
                AdapterSNSResourcesImage imageAdapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image);
                viewHolder.image_gridview.setAdapter(imageAdapter);
                viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped grid position is passed so the photo viewer opens on that
                        // image.
                        PhotoActivity.Launcher(mContext, info, position, true);
                    }
                });
            } else {
                viewHolder.image_gridview.setVisibility(View.GONE);
            }

            if (info.attach_resources != null && info.attach_resources.sound != null && info.attach_resources.sound.size() != 0) {
                // Only the first sound attachment is shown.
                final ModeSNSResourcesInfo soundInfo = info.attach_resources.sound.get(0);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);
                // One second of clip is worth 60% of the screen width divided by 60, rounded. The
                // bubble is that unit times the clip length clamped to 20 to 60 seconds. On a 1080
                // px screen the unit is round(10.8) = 11, so a 5 s clip gets 220 px, a 45 s clip
                // 495 px and a 90 s clip 660 px.
                int width = Math.round(mContext.getResources().getDisplayMetrics().widthPixels * 0.6f / 60f);

                if(soundInfo.sound_time < 20){
                    viewHolder.sound_ll.getLayoutParams().width = width * 20;
                }else if(soundInfo.sound_time > 60){
                    viewHolder.sound_ll.getLayoutParams().width = width * 60;
                }else{
                    // The product is truncated after multiplying, so a 30.5 s clip at unit 11 gets
                    // 335 px.
                    viewHolder.sound_ll.getLayoutParams().width = (int) (width * soundInfo.sound_time) ;
                }

                switch (soundInfo.mPlayState) {
                    case PLAYING:
                        viewHolder.sound_tag.setImageDrawable(mPlayingDrawable);
                        // The animation is stopped before starting so it restarts from its first
                        // frame each time the row is rebound.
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
                        // Any state other than playing or loading, including paused, stopped and
                        // uninitialised, shows the static sound icon.
                        viewHolder.sound_tag.setImageResource(R.drawable.xsj_sound_tag_3);
                        break;
                }
                // The length label drops any fractional seconds and appends two single quotes.
                viewHolder.sound_long.setText((int) soundInfo.sound_time + "''");
                viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioClick(soundInfo);
                    }
                });
            } else {
                viewHolder.sound_ll.setVisibility(View.GONE);
            }


            FrescoUtils.showImage(viewHolder.icon, info.user_info.avatar_middle);
            viewHolder.name.setText(info.user_info.uname);
            if (info.user_info.user_group == null || info.user_info.user_group.size() <= 0) {
                viewHolder.name_title.setVisibility(View.GONE);
            } else {
                viewHolder.name_title.setText(info.user_info.user_group.get(0).user_group_name);
                viewHolder.name_title.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                }
            });
		} catch (Exception e) {
            convertView.setOnClickListener(null);
		}
		return convertView;
    }

    private void audioClick(final ModeSNSResourcesInfo soundInfo) {
        AudioPlayer audioHelper = AudioPlayer.getInstance();
        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {
            // 资源已经存在
        }
        // Tapping a different clip resets the previous one to UNINIT so its row falls back to the
        // idle icon on the next redraw, then makes the new clip current.
        if (playInfo != null && !soundInfo.equals(playInfo)) {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            playInfo = null;
            playInfo = soundInfo;
        }
        if (playInfo == null) {
            playInfo = soundInfo;
        }
        // A playing clip is paused and a loading clip ignores the tap. Any other state calls
        // play(), so a paused clip is resumed through play().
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
     * Holds a row's child views in its tag so recycled rows skip the view lookups.
     */
    private class ViewHolder {

        private SimpleDraweeView icon;
        private TextView name, name_title, text, time, sound_long, channel, like, reply;
        private ImageView sound_tag;
        private LinearLayout sound_ll;
        private NoScrollGridView image_gridview;
        private View divider;
    }
}

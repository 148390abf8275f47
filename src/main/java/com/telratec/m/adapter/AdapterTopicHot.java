/*
 * Binds a list of social topic feed entries to recycled rows, each showing the author, a feed-type
 * badge, a follow button, the channel, text, like and reply counts, publish time, an image grid
 * and an optional voice clip. getView keeps view lookups in a ViewHolder stored in the row's tag
 * and resets per-row state before rebinding, because rows are reused for other topics. Follow and
 * unfollow requests go through SNSData; on success syncFollowState writes the returned state onto
 * every topic by that author and refreshes the list. Voice clips share one AudioPlayer, and the
 * playInfo field marks the current clip. The shared listener writes playback state onto that clip
 * and calls notifyDataSetChanged so getView redraws the play indicator.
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
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.activity.PhotoActivity;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.data.SNSData;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class AdapterTopicHot extends BasicAdapter<ModeSNSTopic> {

    /**
     * One animation instance is shared by every row bound in PLAYING or LOADING state. Field
     * initializers run after super(...) returns, so these lines depend on BasicAdapter's
     * constructor having already set mContext.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.wait);

    public AdapterTopicHot(Context context, List<ModeSNSTopic> dataInfoList) {
        super(context, dataInfoList);

    }

    /**
     * The clip most recently passed to audioClick, null until the first tap. Every callback in
     * mAudioPlayStateListener writes its state onto this object.
     */
    ModeSNSResourcesInfo playInfo;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ModeSNSTopic info = getItem(position);

        final ViewHolder viewHolder;
        // A recycled view is reused only if its tag really is a ViewHolder; any other view gets a
        // fresh inflate so the casts below cannot fail.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_hot_topic, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.type = (TextView) convertView.findViewById(R.id.type);
            viewHolder.typell = convertView.findViewById(R.id.typell);
            viewHolder.options = (TextView) convertView.findViewById(R.id.options);
            viewHolder.name_title = (TextView) convertView.findViewById(R.id.name_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.sound_long = (TextView) convertView.findViewById(R.id.sound_long);
            viewHolder.sound_ll = (LinearLayout) convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);
            viewHolder.type_tag = (ImageView) convertView.findViewById(R.id.type_tag);
            viewHolder.image_gridview = (NoScrollGridView) convertView.findViewById(R.id.image_gridview);
            viewHolder.channel = (TextView) convertView.findViewById(R.id.channel);
            viewHolder.like = (TextView) convertView.findViewById(R.id.like);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
            viewHolder.image_cpunt = (TextView) convertView.findViewById(R.id.image_cpunt);
            convertView.setTag(viewHolder);
        }

        // Clearing the channel, click listeners and name first means a recycled row never keeps
        // the previous topic's targets if a later step throws and the catch block takes over.
        try {
            viewHolder.channel.setText("");
            viewHolder.channel.setOnClickListener(null);
            viewHolder.icon.setOnClickListener(null);
            viewHolder.name.setText("");
            viewHolder.name_title.setVisibility(View.GONE);

            //第一项 隐藏分隔栏
            if (position == 0) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

            //动态的title
            viewHolder.type.setText("");
            //0 好友 1 活动 2 推荐 3 广告
            switch (info.feed_type) {
                case 0:
                    viewHolder.typell.setVisibility(View.GONE);
                    viewHolder.type.setText("好友");
                    break;
                case 1:
                    viewHolder.typell.setVisibility(View.VISIBLE);
                    viewHolder.type.setText("活动");
                    viewHolder.type_tag.setImageResource(R.drawable.xsj_tag_hot_topic_activity);
                    break;
                case 2:
                    viewHolder.typell.setVisibility(View.VISIBLE);
                    viewHolder.type.setText("推荐");
                    viewHolder.type_tag.setImageResource(R.drawable.xsj_tag_hot_topic_recommend);
                    break;
                case 3:
                    viewHolder.typell.setVisibility(View.VISIBLE);
                    viewHolder.type.setText("广告");
                    viewHolder.type_tag.setImageResource(R.drawable.xsj_tag_hot_topic_advertisement);
                    break;
            }

            //关注状态
            if (AccountHelper.isLoginUser(info.uid)) {
                viewHolder.options.setVisibility(View.GONE);
            } else if (info.is_follow == 0) {
                viewHolder.options.setVisibility(View.VISIBLE);
                viewHolder.options.setText("+关注");
            } else {
                viewHolder.options.setVisibility(View.GONE);
            }
            // A logged-out tap opens LoginActivity for a result instead of calling the network.
            // While a request is in flight, the topic's isNeting flag turns further taps into a
            // toast rather than a second request, and onError clears the flag so the user can
            // retry. The current is_follow value decides whether followUser or unfollowUser is
            // sent.
            viewHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountHelper.isLogin()) {
                        if (info.isNeting) {
                            ToastUtil.showToast(mContext, "你的手速太快了~");
                        } else {
                            info.isNeting = true;
                            if (info.is_follow == 0) {
                                SNSData.followUser(2, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onCache(int requestID, String cache) {
                                    }

                                    @Override
                                    public void onSuccess(int requestID, Object data) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) data;
                                        // The is_follow value returned by the server is applied to
                                        // every loaded topic by this uid, so all of that author's
                                        // rows update together.
                                        syncFollowState(info.uid,followinfo.data.is_follow);
                                        ToastUtil.showToast(mContext, "关注成功！");
                                    }

                                    @Override
                                    public void onError(int requestID, XSJNetError error) {
                                        info.isNeting = false;
                                    }
                                });
                            } else {
                                SNSData.unFollowUser(3, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onCache(int requestID, String cache) {
                                    }

                                    @Override
                                    public void onSuccess(int requestID, Object data) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) data;
                                        // Unfollow uses the same sync path, so each of that
                                        // author's rows may show "+关注" again after the refresh.
                                        syncFollowState(info.uid,followinfo.data.is_follow);
                                    }

                                    @Override
                                    public void onError(int requestID, XSJNetError error) {
                                        info.isNeting = false;
                                    }
                                });
                            }
                        }

                    } else {
                        LoginActivity.LauncherForResult(mContext, 10001, 1, "LOGIN_FROM_TOPICLiked");
                    }

                }
            });

            //频道
            viewHolder.channel.setText(info.channel_info.title);
            viewHolder.channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMengHelper.onEvent("Topic2CHN");
                    ContentActivity.Launcher(mContext, FragmentChannel.class, info.channel_info);
                }
            });

            //头像
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentUser.class, info.user_info);
                }
            });

            //内容
            if (!TextUtils.isEmpty(info.feed_content)) {
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.text.setText(info.feed_content);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }

            //点赞或回复
            viewHolder.like.setText(info.digg_count + "");
            viewHolder.reply.setText(info.comment_all_count + "");

            //时间，
            viewHolder.time.setText(SystemUtils.DatetoString(info.publish_time * 1000L, ""));


            //图片
            if (info.attach_resources == null || info.attach_resources.image == null || info.attach_resources.image.size() == 0) {
                viewHolder.image_gridview.setVisibility(View.GONE);
                viewHolder.image_cpunt.setVisibility(View.GONE);
            } else {
                viewHolder.image_gridview.setVisibility(View.VISIBLE);
                AdapterSNSResourcesImage imageAdapter;
                // A tap on empty grid space opens the topic detail, just as a tap on the row does.
                viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                    @Override
                    public boolean onTouchBlankPosition() {
                        ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                        return false;
                    }
                });
                // Grid layout depends on the image count. One or two images use 2 columns, with
                // the list size and 1.5f passed to the adapter. Exactly 3 use 3 columns with 1.0f.
                // More than 3 also pass 3 and 1.0f, and the label shows the full total: with 5
                // images, 3 are passed and the label reads "共5张".
                if (info.attach_resources.image.size() < 3) {
                    viewHolder.image_cpunt.setVisibility(View.GONE);
                    viewHolder.image_gridview.setNumColumns(2);
                    imageAdapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, info.attach_resources.image.size(), 1.5f);
                } else {
                    if (info.attach_resources.image.size() == 3) {
                        viewHolder.image_gridview.setNumColumns(3);
                        viewHolder.image_cpunt.setVisibility(View.GONE);
                        imageAdapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, 3, 1.0f);
                    } else {
                        viewHolder.image_cpunt.setText("共" + info.attach_resources.image.size() + "张");
                        viewHolder.image_cpunt.setVisibility(View.VISIBLE);
                        viewHolder.image_gridview.setNumColumns(3);
                        imageAdapter = new AdapterSNSResourcesImage(mContext, info.attach_resources.image, 3, 1.0f);
                    }
                }
                viewHolder.image_gridview.setAdapter(imageAdapter);
                // The tapped cell's index i is passed to PhotoActivity with the whole topic, so
                // the viewer can open at that image.
                viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        PhotoActivity.Launcher(mContext, info, i, true);
                    }
                });
            }

            //语音
            if (info.attach_resources == null || info.attach_resources.sound == null || info.attach_resources.sound.size() == 0) {
                viewHolder.sound_ll.setVisibility(View.GONE);
            } else {

                final ModeSNSResourcesInfo soundInfo = info.attach_resources.sound.get(0);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);

                // Pixels per second of clip, with 60 seconds spanning 60% of the screen. On a 1080
                // px screen this is round(10.8) = 11. A 45 s clip gets 495 px, a 10 s clip is
                // raised to the 20 s width of 220 px, and a 90 s clip is capped at 660 px.
                final int standWidth = Math.round(mContext.getResources().getDisplayMetrics().widthPixels * 0.6f / 60);

                //设置播放条的宽度，最短为20秒，最长为60秒；
                if (soundInfo.sound_time < 20) {
                    viewHolder.sound_ll.getLayoutParams().width = standWidth * 20;
                } else if (soundInfo.sound_time > 60) {
                    viewHolder.sound_ll.getLayoutParams().width = standWidth * 60;
                } else {
                    viewHolder.sound_ll.getLayoutParams().width = (int) (standWidth * (soundInfo.sound_time));
                }


                // The row's icon reflects the clip's mPlayState as set by the audio listener.
                // Stopping before start makes a running animation restart from its first frame on
                // each redraw. Any state other than PLAYING or LOADING shows the static icon.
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
                // The duration is truncated to whole seconds before the '' suffix is added, so
                // 12.8 shows as 12''.
                viewHolder.sound_long.setText((int) soundInfo.sound_time + "''");
                viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioClick(soundInfo);
                    }
                });
            }

            //用户信息
            FrescoUtils.showImage(viewHolder.icon, info.user_info.avatar_middle);
            viewHolder.name.setText(info.user_info.uname);
            if (info.user_info.user_group == null || info.user_info.user_group.size() <= 0) {
                viewHolder.name_title.setVisibility(View.GONE);
            } else {
                viewHolder.name_title.setText(info.user_info.user_group.get(0).user_group_name);
                viewHolder.name_title.setVisibility(View.VISIBLE);
            }

            //点击item进到详情页面
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentTopic.class, info);
                }
            });
        } catch (Exception e) {
            //异常不可点击
            convertView.setOnClickListener(null);
        }

        return convertView;

    }

    /**
     * Goes through every loaded topic, matching on uid, so several rows by one author change at
     * once. The single notifyDataSetChanged afterwards rebinds the visible follow buttons from the
     * new is_follow values.
     */
    private void syncFollowState(String uid, int stat) {
        for (ModeSNSTopic t : getDataList()) {
            if (t.uid.equals(uid)) {
                t.is_follow = stat;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Decides what a tap on a clip does, based on the state stored in playInfo.
     */
    private void audioClick(ModeSNSResourcesInfo soundInfo) {
        AudioPlayer audioHelper = AudioPlayer.getInstance();

        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {

        }

        // Tapping a different clip first resets the old one to UNINIT, so its row stops animating
        // on the next redraw, and then makes the new clip current.
        if (playInfo != null && !soundInfo.equals(playInfo)) {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            playInfo = null;
            playInfo = soundInfo;
        }

        if (playInfo == null) {
            playInfo = soundInfo;
        }

        // PLAYING pauses, LOADING ignores the tap, and any other state (UNINIT, PAUSE or STOP)
        // starts playback of the tapped URL with the shared listener.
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
     * Each callback records the new state on playInfo and redraws the list so getView can pick the
     * matching icon. onError also resets the clip to UNINIT so the next tap tries playback again.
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

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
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
        ImageView type_tag;
        NoScrollGridView image_gridview;
        TextView image_cpunt;
        TextView channel;
        TextView like;
        TextView reply;
        View divider;

    }
}

/*
 * Binds social message rows into a recycled list and drives voice playback for those rows. Each
 * row can show a sender, text, an image grid, one voice clip and a quoted source post. getView
 * fills a cached ViewHolder per row and installs handlers that open the source topic, open the
 * sender's profile, or send a reply request to the host passed to the constructor. Voice playback
 * goes through the AudioPlayer singleton: audioClick makes a clip current in playInfo, and the
 * shared listener writes each playback state onto that clip and calls notifyDataSetChanged, so the
 * next getView pass picks the matching icon or animation.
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
import com.telratec.basic.BasicActivity;
import com.telratec.basic.BasicAdapter;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.model.ModelSNSMessage;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class AdapterSNSMessage extends BasicAdapter<ModelSNSMessage> {
    /**
     * Message code sent to the host fragment or activity when a row's reply control is tapped; the
     * message object is the row's ModelSNSMessage.
     */
    public static final int SEND_REPLY=10001;
    /**
     * The clip the player is currently working on, or null before the first tap; listener
     * callbacks write into whichever clip this holds when they fire, and it is replaced when a
     * different clip is tapped.
     */
    ModeSNSResourcesInfo playInfo;
    /**
     * One animation instance is shared by every row, which works because only the clip in playInfo
     * can be playing or loading at once; the initializer can read mContext only because field
     * initializers run after the super constructor returns.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.wait);
    /**
     * Host that receives SEND_REPLY messages; only a BasicFragment or BasicActivity is acted on,
     * and null hides the reply control in every row.
     */
    private Object parentObject;
    public AdapterSNSMessage(Context context, List<ModelSNSMessage> dataList,Object fragment) {
        super(context, dataList);
        this.parentObject=fragment;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ModelSNSMessage info = getItem(position);
        final ViewHolder viewHolder;
        // A recycled row is reused only when its tag is this adapter's holder; otherwise the row
        // is inflated and its views looked up once, so later binds skip findViewById.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_praise_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
            viewHolder.subsidiary_content = (TextView) convertView.findViewById(R.id.subsidiary_content);
            viewHolder.reply=convertView.findViewById(R.id.reply);
            viewHolder.read_tag=convertView.findViewById(R.id.read_tag);
            viewHolder.time=(TextView)convertView.findViewById(R.id.time);
            viewHolder.text=(TextView)convertView.findViewById(R.id.text);
            viewHolder.sound_long=(TextView)convertView.findViewById(R.id.sound_long);
            viewHolder.sound_ll=(LinearLayout)convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag=(ImageView)convertView.findViewById(R.id.sound_tag);
            viewHolder.image_gridview=(NoScrollGridView)convertView.findViewById(R.id.image_gridview);
            viewHolder.divider=convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        }
        try {
            // The first row has no divider above it and every other row has one; both branches set
            // visibility because rows are recycled.
            if (position==0){
                viewHolder.divider.setVisibility(View.GONE);
            } else{
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(info.content)) {
                viewHolder.text.setText(info.content);
                viewHolder.text.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }
            // ctime is in seconds; the long literal keeps the millisecond product in long
            // arithmetic, e.g. 1500000000 s becomes 1500000000000 ms, far beyond int range.
            viewHolder.time.setText(SystemUtils.DatetoString(info.ctime * 1000L,""));
            // The grid is shown only for a non-empty image list; both a touch on its blank area
            // and a tap on an image open the source topic by source_feed_id.
            if (info.attach_resources!=null && info.attach_resources.image !=null && info.attach_resources.image.size()!=0){
                viewHolder.image_gridview.setVisibility(View.VISIBLE);
                viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                    @Override
                    public boolean onTouchBlankPosition() {
                        ModeSNSTopic topic_info= new ModeSNSTopic();
                        topic_info.feed_id=info.source_feed_id;
                        ContentActivity.Launcher(mContext, FragmentTopic.class,topic_info);
                        return false;
                    }
                });
                // A new image adapter is built on every bind, so a recycled grid never keeps the
                // previous row's images.
                AdapterSNSResourcesImage imageAdapter=new AdapterSNSResourcesImage(mContext,info.attach_resources.image);
                viewHolder.image_gridview.setAdapter(imageAdapter);
                viewHolder.image_gridview.setLocked(true);
                viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ModeSNSTopic topic_info= new ModeSNSTopic();
                        topic_info.feed_id=info.source_feed_id;
                        ContentActivity.Launcher(mContext, FragmentTopic.class,topic_info);
                    }
                });
            } else {
                viewHolder.image_gridview.setVisibility(View.GONE);
            }
            if (parentObject!=null){
                viewHolder.reply.setVisibility(View.VISIBLE);
                viewHolder.reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches through whichever host type was supplied; any other object
                        // type makes the tap do nothing.
                        if (parentObject!=null){
                            if (parentObject instanceof BasicFragment){
                                ((BasicFragment)parentObject).obtainMessage(SEND_REPLY,info).sendToTarget();
                            }else if (parentObject instanceof BasicActivity){
                                ((BasicActivity)parentObject).obtainMessage(SEND_REPLY,info).sendToTarget();
                            }
                        }
                    }
                });
            } else {
                viewHolder.reply.setVisibility(View.GONE);
            }
            // Only the first sound resource is shown, even when the list holds several.
            if (info.attach_resources!=null && info.attach_resources.sound != null && info.attach_resources.sound.size()!=0) {
                final ModeSNSResourcesInfo soundInfo=info.attach_resources.sound.get(0);
                viewHolder.sound_ll.setVisibility(View.VISIBLE);
                // Bar width scales with clip length: one second maps to 0.6 of the screen width
                // divided by 60, with lengths clamped to 20..60 seconds. On a 1080-pixel screen
                // the unit is round(10.8)=11, so a 10 s clip gets 220 px, a 30 s clip 330 px and a
                // 90 s clip 660 px.
                int mMaxItemWidth =mContext.getResources().getDisplayMetrics().widthPixels;
                int minSoundLength = Math.round(mMaxItemWidth * 0.6f / 60.0f);
                if (soundInfo.sound_time < 20) {
                    viewHolder.sound_ll.getLayoutParams().width = minSoundLength * 20;
                } else if (soundInfo.sound_time > 60) {
                    viewHolder.sound_ll.getLayoutParams().width = minSoundLength * 60;
                } else {
                    viewHolder.sound_ll.getLayoutParams().width = (int) (soundInfo.sound_time*minSoundLength);
                }
                // The icon follows the clip's state as last written by the player listener;
                // PLAYING and LOADING use the shared animations, and every other state uses a
                // static icon.
                switch (soundInfo.mPlayState) {
                    case PLAYING:
                        viewHolder.sound_tag.setImageDrawable(mPlayingDrawable);
                        // AnimationDrawable.start does nothing while already running, so the
                        // animation is stopped first to restart its frames after each rebind.
                        if (mPlayingDrawable.isRunning()){
                            mPlayingDrawable.stop();
                        }
                        mPlayingDrawable.start();
                        break;
                    case LOADING:
                        viewHolder.sound_tag.setImageDrawable(mWaitDrawable);
                        if (mWaitDrawable.isRunning()){
                            mWaitDrawable.stop();
                        }
                        mWaitDrawable.start();
                        break;
                    default:
                        viewHolder.sound_tag.setImageResource(R.drawable.xsj_sound_tag_3);
                        break;
                }

                // The duration is truncated to whole seconds before the suffix is appended.
                viewHolder.sound_long.setText((int)soundInfo.sound_time+"''");
                viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioClick(soundInfo);
                    }
                });
            } else {
                viewHolder.sound_ll.setVisibility(View.GONE);
            }
            // For a deleted sender the name is cleared and the avatar is not clickable; otherwise
            // the avatar opens that user's profile, with the middle avatar filled from the same
            // avatar URL.
            if ( info.is_del==1){
                viewHolder.name.setText("");
                viewHolder.icon.setOnClickListener(null);
            }else{
                FrescoUtils.showImage(viewHolder.icon, info.avatar);
                viewHolder.name.setText(info.uname);
                viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ModeSNSUser user_info=new ModeSNSUser();
                        user_info.uname=info.uname;
                        user_info.uid=info.uid;
                        user_info.avatar=info.avatar;
                        user_info.avatar_middle=info.avatar;
                        ContentActivity.Launcher(mContext, FragmentUser.class,user_info);
                    }
                });
            }
            // read_tag marks unread messages and is hidden once is_read is nonzero.
            if (info.is_read==0){
                viewHolder.read_tag.setVisibility(View.VISIBLE);
            }else{
                viewHolder.read_tag.setVisibility(View.GONE);
            }
            // The quoted source line is hidden when there is no source content; when the source is
            // deleted, the author name prefix is left out.
            if (TextUtils.isEmpty(info.source_content)){
                viewHolder.subsidiary_content.setVisibility(View.GONE);
            }else{
                if (info.source_is_del==1){
                    viewHolder.subsidiary_content.setText(info.source_content);
                }else{
                    viewHolder.subsidiary_content.setText(info.source_uname + ":" + info.source_content);
                }
                viewHolder.subsidiary_content.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the message read locally and refreshes so the unread marker disappears
                    // before the topic screen opens; an already read message skips the refresh.
                    if (info.is_read == 0) {
                        info.is_read = 1;
                        notifyDataSetChanged();
                    }
                    ModeSNSTopic topic_info= new ModeSNSTopic();
                    topic_info.feed_id=info.source_feed_id;
                    ContentActivity.Launcher(mContext, FragmentTopic.class,topic_info);
                }
            });
            // A positive floor number is shown with a suffix; zero or below hides it.
            if (info.floor>0){
                viewHolder.floor.setVisibility(View.VISIBLE);
                viewHolder.floor.setText(info.floor+"楼");
            }else{
                viewHolder.floor.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // If any binding step throws, the row keeps whatever was already set but loses its row
            // click, so it no longer opens a topic.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
    /**
     * Toggles playback for a tapped clip. Tapping a clip other than the current one resets the old
     * clip to UNINIT and makes the new one current. After that, a PLAYING clip is paused, a
     * LOADING clip is left alone, and any other state (UNINIT, STOP, PAUSE) starts play with the
     * shared listener. Example: tap A and it plays, with the listener moving A through LOADING to
     * PLAYING; tap A again and it pauses; tap B and A becomes UNINIT while B starts.
     */
    private void audioClick(final ModeSNSResourcesInfo soundInfo){
        AudioPlayer audioHelper = AudioPlayer.getInstance();
        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {
        }
        if (playInfo != null && !soundInfo.equals(playInfo)) {
            playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
            playInfo=null;
            playInfo = soundInfo;
        }
        if (playInfo == null) {
            playInfo = soundInfo;
        }
        switch (playInfo.mPlayState) {
            default:
                audioHelper.play(soundInfo.url, mAudioPlayStateListener);
                break;
            case LOADING:
                break;
            case PLAYING:
                audioHelper.pause();
                break;
        }
    }
    /**
     * Every callback writes the new state onto playInfo and refreshes all rows so getView redraws
     * the icons; onError also resets the clip to UNINIT, so the next tap plays it again, and shows
     * a failure toast.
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
     * Views of one row, looked up once at inflation and kept in the row's tag.
     */
    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView floor;
        TextView subsidiary_content;
        View reply;
        View read_tag;
        TextView time;
        TextView text;
        LinearLayout sound_ll;
        TextView sound_long;
        ImageView sound_tag;
        NoScrollGridView image_gridview;
        View divider;
    }
}

/*
 * Binds topic resources of two kinds, audio clips (typeInt 0) and images (typeInt 1), into rows of
 * one shared layout. Audio rows get a width scaled to clip length and an icon for their play
 * state. A tap on an audio row goes through audioClick to the AudioPlayer singleton, whose
 * callbacks write the state onto playInfo and redraw the list. Image rows load through Fresco;
 * once the final size is known, images with a width/height ratio under 0.3 are re-read from the
 * disk cache, cut by getBitmapList and shown in a nested list via AdapterTopicResourcesDecoder.
 * Tapping a row opens the photo viewer at that item's index among image items, passing the topic
 * set through setTopicInfo.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.Gson;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.PhotoActivity;
import com.telratec.m.audio.AudioPlayStateListener;
import com.telratec.m.audio.AudioPlayer;
import com.telratec.m.model.ModeSNSResourcesInfo;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ListLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdapterTopicResources extends BasicAdapter<ModeSNSResourcesInfo> {

    public AdapterTopicResources(Context context, List<ModeSNSResourcesInfo> dataInfoList) {
        super(context, dataInfoList);
    }

    /**
     * The item the audio player is currently bound to, shared by all rows; the listener callbacks
     * write its state and audioClick replaces it when another clip is tapped.
     */
    ModeSNSResourcesInfo playInfo;

    /**
     * Field initializers run after the super constructor, so mContext is already set here. Both
     * animations are shared by every row, which works because audioClick resets the previous item
     * to UNINIT, leaving at most one item in PLAYING or LOADING.
     */
    final AnimationDrawable mPlayingDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.sound_pay);
    final AnimationDrawable mWaitDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.wait);

    private class ViewHolder {
        TextView sound_long;
        ImageView sound_tag;
        View sound_ll;
        TextView sound_text;

        ListLinearLayout list_ll;
        SimpleDraweeView image;

        /**
         * Records which item this row currently shows, so the posted image runnable and the Fresco
         * callback can tell when the row was recycled for another item and drop stale results.
         */
        ModeSNSResourcesInfo boundInfo;
    }

    /**
     * Each callback maps one player event to a state on playInfo and calls notifyDataSetChanged so
     * getView redraws the icon. onError sets UNINIT, so the next tap falls to the default branch
     * in audioClick and calls play again.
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

    ModeSNSTopic topicInfo;

    /**
     * Supplies the topic handed to PhotoActivity when a row is tapped.
     */
    public void setTopicInfo(ModeSNSTopic topicInfo) {
        this.topicInfo = topicInfo;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ModeSNSResourcesInfo info = getItem(position);

        ViewHolder viewHolder;
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topic_resources, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sound_long = (TextView) convertView.findViewById(R.id.sound_long);
            viewHolder.sound_text = (TextView) convertView.findViewById(R.id.sound_text);
            viewHolder.sound_ll = convertView.findViewById(R.id.sound_ll);
            viewHolder.sound_tag = (ImageView) convertView.findViewById(R.id.sound_tag);

            viewHolder.list_ll = (ListLinearLayout) convertView.findViewById(R.id.list_ll);
            viewHolder.list_ll.margin = 0;
            viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);

            convertView.setTag(viewHolder);
        }

        // Set before any asynchronous work starts, so callbacks from an earlier binding of this
        // row see a different item and return.
        viewHolder.boundInfo = info;

        if (info.typeInt == 0) {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.list_ll.setVisibility(View.GONE);
            viewHolder.sound_ll.setVisibility(View.VISIBLE);

            // maxWidth is pixels per second of audio: 60% of screen width spread over 60 seconds.
            // On a 1080 px screen, 1080 * 0.6 / 60 = 10.8, rounded to 11. Clip length is clamped
            // to 20..60 s, giving 220..660 px; a 35 s clip gets 385 px.
            int maxWidth = Math.round(mContext.getResources().getDisplayMetrics().widthPixels * 0.6f / 60.0f);
            if (info.sound_time < 20) {
                viewHolder.sound_ll.getLayoutParams().width = maxWidth * 20;
            } else if (info.sound_time > 60) {
                viewHolder.sound_ll.getLayoutParams().width = maxWidth * 60;
            } else {
                viewHolder.sound_ll.getLayoutParams().width = (int) (maxWidth * info.sound_time);
            }

            viewHolder.sound_text.setText(info.sound_content);


            // Stopping a running animation before start() restarts it each time a row is bound to
            // the shared drawable.
            switch (info.mPlayState) {
                case PLAYING:
                    viewHolder.sound_tag.setImageDrawable(mPlayingDrawable);
                    if (mPlayingDrawable.isRunning()) mPlayingDrawable.stop();
                    mPlayingDrawable.start();
                    break;
                case LOADING:
                    viewHolder.sound_tag.setImageDrawable(mWaitDrawable);
                    if (mWaitDrawable.isRunning()) mWaitDrawable.stop();
                    mWaitDrawable.start();
                    break;
                // Every other state (STOP, PAUSE, UNINIT and any others) shows the static icon.
                default:
                    viewHolder.sound_tag.setImageResource(R.drawable.xsj_sound_tag_3);
                    break;
            }

            LogUtils.e("=================" + info.url);
            LogUtils.e("=================" + new Gson().toJson(info));

            // The cast truncates, so a 12.7 s clip is labelled 12''.
            viewHolder.sound_long.setText((int) info.sound_time + "''");
            viewHolder.sound_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioClick(info);
                }
            });
        } else if (info.typeInt == 1) {
            // Until the real size is known the view spans the screen width, at least as tall as it
            // is wide, and at most four screen heights tall.
            viewHolder.image.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels);
            viewHolder.image.setMaxHeight(mContext.getResources().getDisplayMetrics().heightPixels * 4);
            viewHolder.image.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
            viewHolder.image.setMinimumHeight(mContext.getResources().getDisplayMetrics().widthPixels);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.sound_ll.setVisibility(View.GONE);
            final ViewHolder holder = viewHolder;
            // The load is posted to run later on the UI thread; by then the row may be bound to
            // another item, so the run checks boundInfo first.
            viewHolder.image.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.boundInfo != info) {
                        return;
                    }
                    String url = info.url;

                    FrescoUtils.showImage(holder.image, url, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (holder.boundInfo != info) {
                                return;
                            }

                            // Ratio is width over height; a 1000×4000 image gives 0.25, which is
                            // below 0.3 and takes the slicing path.
                            float ratio = imageInfo.getWidth()*1.0f / imageInfo.getHeight();
                            // very tall images are sliced from the disk cache file and shown as a list
                            if (ratio<0.3) {
                                try {
                                    // Finds the encoded file Fresco stored in its main disk cache
                                    // for the same URI. Any throwable on this path falls to the
                                    // catch block, which shows the single image with its measured
                                    // ratio.
                                    ImageRequest imageRequest = ImageRequest.fromUri(info.url);
                                    CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest);
                                    BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
                                    File file = ((FileBinaryResource) resource).getFile();

                                    List<Bitmap> bitmaps = getBitmapList(file);
                                    // No slices means nothing to list, so the single image is
                                    // shown instead.
                                    if (bitmaps.isEmpty()) {
                                        holder.list_ll.setVisibility(View.GONE);
                                        holder.image.setVisibility(View.VISIBLE);
                                        holder.image.setAspectRatio(ratio);
                                        return;
                                    }
                                    holder.list_ll.setVisibility(View.VISIBLE);
                                    // Each tall image gets a fresh decoder adapter holding its own
                                    // slices.
                                    holder.list_ll.setAdapter(new AdapterTopicResourcesDecoder(mContext, bitmaps));
                                    holder.image.setVisibility(View.GONE);
                                } catch (Throwable t ){
                                    holder.list_ll.setVisibility(View.GONE);
                                    holder.image.setVisibility(View.VISIBLE);
                                    holder.image.setAspectRatio(ratio);
                                }
                            } else {
                                holder.list_ll.setVisibility(View.GONE);
                                holder.image.setVisibility(View.VISIBLE);
                                holder.image.setAspectRatio(ratio);
                            }
                        }
                    });
                }
            });
        }

        // Converts the row's item into an index among image items only; non-image rows open
        // nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ModeSNSResourcesInfo> list = getImageList();
                int index = list.indexOf(info);
                if (index < 0) {
                    return;
                }
                PhotoActivity.Launcher(mContext, topicInfo, index, false);
            }
        });

        return convertView;
    }

    /**
     * Decodes the whole file, then cuts it top to bottom into slices as tall as the image is wide;
     * the last slice keeps the remainder. Each slice is scaled by fit = min(1, screenWidth /
     * imgWidth). Example: an 800×2000 image on a 1080 px screen gives fit 1.35, capped to 1,
     * offsets 0, 800 and 1600, and slice heights 800, 800 and 400. A 1600 px wide image would
     * instead be scaled by 0.675.
     */
    private List<Bitmap> getBitmapList(File file) {
        List<Bitmap> btList = new ArrayList<Bitmap>();
        try {
            try {
                Bitmap loadedImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                int imgWidth = loadedImage.getWidth();
                int imgHeight = loadedImage.getHeight();

                // Zero width or height returns null here instead of a list.
                if (imgWidth == 0 || imgHeight == 0) {
                    btList = null;
                    return btList;
                }
                float fit = mContext.getResources().getDisplayMetrics().widthPixels*1.0f / (float) imgWidth*1.0f;
                if (fit > 1.0f) fit = 1.0f;
                Matrix matrix = new Matrix();
                matrix.postScale(fit, fit);

                for (int offsize = 0; offsize < imgHeight; offsize += imgWidth) {
                    int tegH = imgHeight - offsize;
                    int i = imgWidth > tegH ? tegH : imgWidth;
                    // A slice that fails to build adds a null entry, so later slices keep their
                    // positions.
                    try {
                        Bitmap b = Bitmap.createBitmap(loadedImage, 0, offsize, imgWidth, i, matrix, true);
                        btList.add(b);
                    } catch (Throwable t) {
                        btList.add(null);
                    }
                }
            } catch (Throwable t) {
                // A failure outside the per-slice loop recycles the slices built so far and
                // returns an empty list, so the caller falls back to the single image.
                for(Bitmap b : btList ){
                    b.recycle();
                }
                btList.clear();

            }
        }catch (Throwable e){

        }
        return btList;
    }

    /**
     * Moves player ownership to the tapped clip, then acts on that clip's state. Switching clips
     * resets the previous item to UNINIT so its row stops animating on the next redraw.
     */
    private void audioClick(ModeSNSResourcesInfo soundInfo) {

        AudioPlayer audioHelper = AudioPlayer.getInstance();

        if (soundInfo.equals(playInfo) && audioHelper.isReady(soundInfo.url)) {
        }

        if (playInfo != null){
            if (soundInfo.equals(playInfo) == false) {
                playInfo.mPlayState = AudioPlayer.PlayState.UNINIT;
                playInfo = null;
                playInfo = soundInfo;
            }
        }
        if (playInfo == null) {
            playInfo = soundInfo;
        }

        // PLAYING pauses, LOADING ignores the tap, and any other state starts playback of the
        // tapped URL with the shared listener.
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
     * Keeps image items in list order; the position in this list is the index passed to
     * PhotoActivity. indexOf matches by equals.
     */
    public ArrayList<ModeSNSResourcesInfo> getImageList() {
        ArrayList<ModeSNSResourcesInfo> list = new ArrayList<>();
        for (ModeSNSResourcesInfo t : dataList) {
            if (t.typeInt == 1) {
                list.add(t);
            }
        }
        return list;
    }
}

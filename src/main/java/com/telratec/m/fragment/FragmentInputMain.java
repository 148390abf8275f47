/*
 * Drives a comment or post input bar: a text box with emoji, photo and sound panels, a like button
 * for a topic, and a send button that hands the draft ModeContext to PublishContentManager. A
 * global layout listener detects the soft keyboard by measuring the visible frame. On the first
 * show it checks login, may restore a cached draft for the same channel and reply target, and
 * switches into input mode. mSendContext is the single draft that all handlers read and replace;
 * reset() caches it when it has a channel, swaps in a fresh one and collapses the bar. The panel
 * area res_fl is sized to the last measured keyboard height so panels take the keyboard's place.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.gson.Gson;
import com.photoselector.model.PhotoModel;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.PublishContentManager;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.SNSData;
import com.telratec.m.listener.OnSoundDelegate;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeInputPhoto;
import com.telratec.m.model.ModeInputSound;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.StringUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FragmentInputMain extends BasicFragment implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener,
        FragmentInputPhoto.OnDeletePhotoDelegate, OnSoundDelegate {

    /**
     * CHANGE_CONEXT is the message handleMessage uses to swap in a draft supplied by the sender.
     */
    public final static int CHANGE_CONEXT = 100;
    public final static int NEW_CONEXT = 101;

    /**
     * Message codes sent to the photo and sound child fragments by refreshPhotos and refreshSound
     * once those panels are attached.
     */
    public final static int SEND_PHOTOS = 10001;
    public final static int SEND_SOUND = 10002;

    private View add, emoji, send, mask, res_fl, add_image, emoji_image, selector_ll;
    private TextView sound_count, photo_count, add_count, like;
    private EmojiconEditText mEmojiconEditText;

    protected Fragment mContentFragment = null;

    /**
     * The current draft; reset, cache restore and CHANGE_CONEXT replace the whole object, so code
     * must not keep a reference to an earlier one.
     */
    private ModeContext mSendContext;

    /**
     * Index 0 is the photo panel, 1 the emoji panel and 2 the sound panel; onClick, refreshPhotos
     * and refreshSound rely on these fixed indices.
     */
    private Fragment[] moreFragment;

    /**
     * isKeyBoardShowing remembers the last measurement so show and hide are each handled once per
     * transition; isInput marks the expanded bar; isShowDefault is set when a topic argument was
     * passed.
     */
    private boolean isKeyBoardShowing = false;
    private boolean isInput = false;
    private boolean isShowDefault = false;

    /**
     * Keyboard height in pixels, kept in the "keyboard" setting so res_fl can be sized before the
     * keyboard is measured again.
     */
    private int keyBoardHeight;

    private ModeSNSTopic mModeSNSTopic;

    @Override
    protected int getLayout() {
        return R.layout.fragment_input_main;
    }

    @Override
    protected void initView() {
        try {
            Serializable s = null;
            if (getArguments() != null) {
                s = getArguments().getSerializable("arguments");
            }
            // A topic argument enables topic mode: the like count is shown and drafts are bound to
            // the topic's feed_id.
            if (s != null && s instanceof ModeSNSTopic) {
                mModeSNSTopic = (ModeSNSTopic) s;
                isShowDefault = true;
            }

            // Panels are created once and reused; replaceFragment adds each to the child manager
            // only the first time it is shown.
            moreFragment = new Fragment[3];
            moreFragment[0] = FragmentInputPhoto.newInstance();
            moreFragment[1] = EmojiconsFragment.newInstance(false);
            moreFragment[2] = FragmentInputSoundBySystem.newInstance();
            selector_ll = parentView.findViewById(R.id.selector_ll);

            add = parentView.findViewById(R.id.selector_add);
            add.setOnClickListener(this);
            emoji = parentView.findViewById(R.id.selector_emoji);
            emoji.setOnClickListener(this);
            send = parentView.findViewById(R.id.send);
            send.setOnClickListener(this);
            parentView.findViewById(R.id.res_fl).setOnClickListener(this);
            parentView.findViewById(R.id.selector_photo).setOnClickListener(this);
            parentView.findViewById(R.id.selector_sound).setOnClickListener(this);

            mask = parentView.findViewById(R.id.mask);
            res_fl = parentView.findViewById(R.id.res_fl);
            add_image = parentView.findViewById(R.id.selector_add_image);
            emoji_image = parentView.findViewById(R.id.selector_emoji_image);

            add_count = (TextView) parentView.findViewById(R.id.selector_add_count);
            photo_count = (TextView) parentView.findViewById(R.id.selector_photo_count);
            sound_count = (TextView) parentView.findViewById(R.id.selector_sound_count);

            like = (TextView) parentView.findViewById(R.id.like);
            like.setOnClickListener(this);
            
            mEmojiconEditText = (EmojiconEditText) parentView.findViewById(R.id.editEmojicon);

            add_count.setVisibility(View.INVISIBLE);

            // With no draft yet this hides the counters and clears the text.
            checkCache();

            // A missing or non-numeric saved value leaves keyBoardHeight at 0 because the parse
            // failure is swallowed.
            String keyBoardHeightStr = FileUtils.readSetting("keyboard");
            try {
                keyBoardHeight = Integer.parseInt(keyBoardHeightStr);
            } catch (Exception e) {
            }
            relayoutView();
            // The panel area starts collapsed at height 0.
            ViewGroup.LayoutParams params = res_fl.getLayoutParams();
            params.height = 0;
            res_fl.setLayoutParams(params);
            initLayoutListener();
            // An existing draft has its photos and sound pushed to the panels; otherwise a new
            // draft gets a random id and type 1, which send treats as a reply rather than a post
            // when reporting empty content.
            if (mSendContext != null) {
                if (mSendContext.photos != null) {
                    refreshPhotos();
                }
                if (mSendContext.sound != null) {
                    refreshSound();
                }
            } else {
                mSendContext = new ModeContext();
                mSendContext.id = UUID.randomUUID().toString();
                mSendContext.type = 1;
            }
            if (isShowDefault) {
                showLikeCount();
                // channelId binds the draft to the topic; reset() only caches drafts with a
                // channel, and cache restore only matches the same channel.
                mSendContext.channelId = mModeSNSTopic.feed_id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayoutListener() {
        final View mRootView = getActivity().getWindow().getDecorView().findViewById(
                android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            Rect r = new Rect();
                            mRootView.getWindowVisibleDisplayFrame(r);
                            int screenHeight = mRootView.getRootView().getHeight();
                            // Example: root height 1920, visible frame 75 to 1100 gives
                            // 1920-1025=895; after subtracting a 75 px status bar, 820 remains,
                            // which is over 100, so the keyboard counts as shown with height 820.
                            int heightDifference = screenHeight - (r.bottom - r.top);
                            int resourceId = getResources().getIdentifier("status_bar_height",
                                    "dimen", "android");
                            if (resourceId > 0) {
                                heightDifference -= getResources()
                                        .getDimensionPixelSize(resourceId);
                            }
                            // Differences of 100 px or less are treated as the keyboard being
                            // hidden.
                            if (heightDifference > 100) {
                                // The setting is written only when the height changes, not on
                                // every layout pass.
                                if (keyBoardHeight != heightDifference) {
                                    keyBoardHeight = heightDifference;
                                    FileUtils.writeSetting("keyboard", "" + keyBoardHeight);
                                }
                                if (!isKeyBoardShowing) {
                                	// When not logged in, the keyboard is hidden and login is
                                	// launched; isKeyBoardShowing stays false, so the next show is
                                	// checked again.
                                	if(AccountHelper.isLogin()){
	                                    isKeyBoardShowing = true;
	                                    ViewGroup.LayoutParams params = res_fl.getLayoutParams();
	                                    params.height = 0;
	                                    res_fl.setLayoutParams(params);
										// A cached draft is considered only when entering input
										// mode, so re-showing the keyboard while already expanded
										// keeps the current draft.
										if (!isInput) {
											CacheData cache = getCacheData(CachKey.CONTENT_CACHE);
											if (cache != null) {
												Gson gson = new Gson();
												ModeContext cacheContext = gson
														.fromJson(
																cache.getValue(),
																ModeContext.class);
												try {
													// The cached draft is adopted only for the same
													// channel when either both have no reply target or
													// both target the same comment; for example, cache
													// replying to "c1" and a current draft with no
													// target keeps the current one. A null cached
													// channelId throws and is ignored by the catch.
													if (cacheContext.channelId
															.equals(mSendContext.channelId)) {
														if (TextUtils
																.isEmpty(cacheContext.toCommentId)
																&& TextUtils
																		.isEmpty(mSendContext.toCommentId)) {
															mSendContext = cacheContext;
														} else if (!TextUtils
																.isEmpty(cacheContext.toCommentId)
																&& cacheContext.toCommentId
																		.equals(mSendContext.toCommentId)) {
															mSendContext = cacheContext;
														}
													}
												} catch (Throwable e) {

												}
											}
											// Refreshes counters, text and hint from whichever
											// draft is now current.
											checkCache();
										}
	                                    isInput = true;
	                                    relayoutView();
                                	}else{
                                		SystemUtils.hideKeyboard(mEmojiconEditText);
                                		LoginActivity.Launcher(getActivity(), "LOGIN_FROM_TOPICLiked");
                                	}
                                }
                            } else {
                                if (isKeyBoardShowing) {
                                    isKeyBoardShowing = false;
                                    // If the keyboard hid because add or emoji was selected,
                                    // res_fl takes the keyboard's height so the panel fills its
                                    // place; any other hide leaves input mode through reset().
                                    if (add_image.isSelected() || emoji_image.isSelected()) {
                                        ViewGroup.LayoutParams params = res_fl.getLayoutParams();
                                        params.height = keyBoardHeight;
                                        res_fl.setLayoutParams(params);
                                    } else {
                                        reset();
                                    }
                                }
                            }
                        } catch (Throwable e) {

                        }
                    }
                });
    }

    /**
     * Panels are added once and then only hidden or shown, so their state persists across
     * switches; the null check covers a child manager whose fragment list does not exist yet.
     */
    private void replaceFragment(Fragment nextFragment) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        if (mContentFragment != nextFragment) {
            // 切换Fragment
            if (getChildFragmentManager().getFragments() == null
                    || !getChildFragmentManager().getFragments()
                            .contains(nextFragment)) {
                t.add(R.id.frame_root, nextFragment);
            }
            if (mContentFragment != null)
                t.hide(mContentFragment);
            t.show(nextFragment);
            t.commit();
            mContentFragment = nextFragment;
        } else if (nextFragment.isHidden()) {
            // 展示Fragment
            t.show(nextFragment);
            t.commit();
        }
    }

    @Override
    public boolean onInterceptBackPressed() {
        // Back while expanded collapses the bar and consumes the press instead of leaving the
        // screen.
        if (isInput) {
            reset();
            return true;
        }
        return super.onInterceptBackPressed();
    }

    @Override
    protected void onLoadData() {
    }

    /**
     * Before the photo panel is attached, the photos travel in its arguments; once it is attached
     * they are delivered as a SEND_PHOTOS message to its handler.
     */
    private void refreshPhotos() {
        if (getChildFragmentManager().getFragments() == null
                || !getChildFragmentManager().getFragments().contains(moreFragment[0])) {
            Bundle b = new Bundle();
            b.putSerializable("photos", mSendContext.photos);
            moreFragment[0].setArguments(b);
        } else {
            ((BasicFragment) moreFragment[0]).obtainMessage(SEND_PHOTOS, mSendContext.photos)
                    .sendToTarget();
        }
    }

    /**
     * Same two delivery routes as refreshPhotos, for the sound panel with SEND_SOUND.
     */
    private void refreshSound() {
        if (getChildFragmentManager().getFragments() == null
                || !getChildFragmentManager().getFragments().contains(moreFragment[2])) {
            Bundle b = new Bundle();
            b.putSerializable("sound", mSendContext.sound);
            moreFragment[2].setArguments(b);
        } else {
            ((BasicFragment) moreFragment[2]).obtainMessage(SEND_SOUND, mSendContext.sound)
                    .sendToTarget();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 300 with extras is handled; picked photos are appended to the draft's
        // list, not substituted for it.
        if (requestCode == 300 && data != null
                && data.getExtras() != null) {
            @SuppressWarnings("unchecked")
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable(
                    "photos");
            if (photos != null) {
                if (mSendContext.photos == null) {
                    mSendContext.photos = new ArrayList<ModeInputPhoto>();
                }
                for (PhotoModel photo : photos) {
                    ModeInputPhoto model = new ModeInputPhoto();
                    model.uri = photo.getOriginalPath();
                    model.isAdd = false;
                    mSendContext.photos.add(model);
                }
                refreshPhotos();
                // Updates the photo count and the total badge for the enlarged list.
                checkPhotoCache(mSendContext.photos);
            }
        }
    }

    /**
     * Syncs the UI from the draft: photo and sound markers, badge, text and hint; with no draft
     * everything is cleared.
     */
    private void checkCache() {
        if (mSendContext != null) {
            checkPhotoCache(mSendContext.photos);
            checkSoundCache(mSendContext.sound);
            checkTextCache(mSendContext.context);
            if (!TextUtils.isEmpty(mSendContext.hintText)) {
                mEmojiconEditText.setHint(mSendContext.hintText);
            }
        } else {
            checkPhotoCache(null);
            checkSoundCache(null);
            checkTextCache(null);
        }
    }

    private void checkPhotoCache(List<ModeInputPhoto> photos) {
        if (photos != null && photos.size() > 0) {
            photo_count.setVisibility(View.VISIBLE);
            photo_count.setText("" + photos.size());
            refreshPhotos();
        } else {
            photo_count.setVisibility(View.INVISIBLE);
        }
        checkAddCount();
    }

    /**
     * The badge counts one for a sound plus each photo: 3 photos and a sound show 4, and 0 hides
     * it.
     */
    private void checkAddCount() {
        int count = 0;
        if (mSendContext != null) {
            if (mSendContext.sound != null) {
                count++;
            }
            if (mSendContext.photos != null) {
                count += mSendContext.photos.size();
            }
        }
        if (count > 0) {
            add_count.setText("" + count);
            add_count.setVisibility(View.VISIBLE);
        } else {
            add_count.setVisibility(View.INVISIBLE);
        }
    }

    private void checkSoundCache(ModeInputSound sound) {
        if (sound != null) {
            sound_count.setVisibility(View.VISIBLE);
            refreshSound();
        } else {
            sound_count.setVisibility(View.INVISIBLE);
        }
        checkAddCount();
    }

    private void checkTextCache(String text) {
        if (text != null) {
            mEmojiconEditText.setText(text);
            // Puts the cursor after restored text.
            mEmojiconEditText.setSelection(text.length());
        } else {
            mEmojiconEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
	        case R.id.like:
		    	if(AccountHelper.isLogin()){
		            if (mModeSNSTopic != null) {
		                SNSData.diggFeed(2, mModeSNSTopic.feed_id, AccountHelper.getToken(),
		                        netResponseListener);
		            }
		    	}else{
		    		LoginActivity.Launcher(getActivity(), "LOGIN_FROM_TOPICLiked");
		    	}
	        	break;
            case R.id.mask:
                reset();
                break;
            case R.id.send:
                String mEditTextStr = mEmojiconEditText.getText().toString();
                // The text is stored after StringUtils.appendSpaceToUrl processing, and the empty
                // check runs on that processed value.
                mSendContext.context = StringUtils.appendSpaceToUrl(mEditTextStr);
                LogUtils.d("mSendContext.id:" + mSendContext.id);
                if ((mSendContext.photos == null || mSendContext.photos.isEmpty())
                        && mSendContext.sound == null && TextUtils.isEmpty(mSendContext.context)) {
                    // 没有图片 没有语音 没有文字
                    if (mSendContext.type == 0) {
                        ToastUtil.showToastCenterShort(getActivity(), "帖子内容不能为空哦~");
                    } else {
                        ToastUtil.showToastCenterShort(getActivity(), "回复内容不能为空哦~");
                    }
                } else {
                    LogUtils.d("context:" + mSendContext.context);
                    PublishContentManager.getInstance().send(
                            mSendContext);
                    // reset() caches the draft when it has a channel, so deleting the cache must
                    // follow it or the sent draft would be restored later.
                    reset();
                    deleteCacheData(CachKey.CONTENT_CACHE);
                }
                break;

            case R.id.selector_photo:
                // Photo and sound leave the add/emoji selection flags unchanged.
                replaceFragment(moreFragment[0]);
                break;
            case R.id.selector_emoji:
                // Emoji is marked selected before the keyboard hides, so the layout listener keeps
                // res_fl open at keyboard height instead of calling reset().
                add_image.setSelected(false);
                emoji_image.setSelected(true);
                replaceFragment(moreFragment[1]);
                SystemUtils.hideKeyboard(mEmojiconEditText);
                break;
            case R.id.selector_sound:
                replaceFragment(moreFragment[2]);
                break;
            case R.id.selector_add:
                // Hides the visible panel and selects add, so the keyboard hide keeps the panel
                // area open with the photo/sound selector visible.
                if (mContentFragment != null) {
                    getChildFragmentManager().beginTransaction()
                            .hide(mContentFragment).commit();
                }
                add_image.setSelected(true);
                emoji_image.setSelected(false);
                SystemUtils.hideKeyboard(mEmojiconEditText);
                break;
        }
    }

    private void reset() {
        // The text is read before relayoutView clears the box below, so the cached draft keeps
        // what was typed.
        if (mSendContext != null
                && !TextUtils.isEmpty(mSendContext.channelId)) {
        	mSendContext.context = mEmojiconEditText.getText().toString();
        	saveCacheData(
        			CachKey.CONTENT_CACHE,
        			new Gson().toJson(mSendContext));
        }
        // A fresh draft with a new id ensures later edits never touch the draft just cached or
        // sent.
        mSendContext = null;
        mSendContext = new ModeContext();
        if (isShowDefault) {
            selector_ll.setVisibility(View.VISIBLE);
            mSendContext.channelId = mModeSNSTopic.feed_id;
        } else {
            selector_ll.setVisibility(View.GONE);
        }
        mSendContext.id = UUID.randomUUID().toString();
        mSendContext.type = 1;
        mSendContext.hintText = "我要回复...";
        checkCache();
        // Pushes the new draft's empty photos and sound to the panels so they clear too.
        refreshPhotos();
        refreshSound();
        mEmojiconEditText.clearFocus();
        SystemUtils.hideKeyboard(mEmojiconEditText);
        isInput = false;
        add_image.setSelected(false);
        emoji_image.setSelected(false);
        ViewGroup.LayoutParams params = res_fl.getLayoutParams();
        params.height = 0;
        res_fl.setLayoutParams(params);
        relayoutView();
    }

    /**
     * Switches between the expanded bar (send, add, emoji, clickable mask) and the collapsed one
     * (like button shown, text cleared, mask inert).
     */
    private void relayoutView() {
        if (isInput) {
            selector_ll.setVisibility(View.VISIBLE);
            like.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            emoji.setVisibility(View.VISIBLE);
            send.setVisibility(View.VISIBLE);
            mask.setOnClickListener(this);
            // While expanded, a tap on the mask reaches onClick and collapses the bar through
            // reset().
            mask.setClickable(true);
        } else {
            if (isShowDefault) {
                selector_ll.setVisibility(View.VISIBLE);
            } else {
                selector_ll.setVisibility(View.GONE);
            }
            like.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            emoji.setVisibility(View.GONE);
            send.setVisibility(View.GONE);
            mEmojiconEditText.setText("");
            mask.setOnClickListener(null);
            mask.setClickable(false);
        }
    }

    @Override
    public void onDeletePhoto(int index) {
        mSendContext.photos.remove(index);
        checkPhotoCache(mSendContext.photos);
    }
    
    @Override
    public void onSelectSound(ModeInputSound sound) {
        mSendContext.sound = sound;
        checkSoundCache(mSendContext.sound);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEmojiconEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiconEditText, emojicon);
    }

    private void showLikeCount() {
        // is_digg 0 shows the button unselected, any other value selected; counts over 99 show
        // "99+", e.g. 150, and zero or negative counts show "0".
        if (mModeSNSTopic.is_digg == 0) {
            like.setSelected(false);
        } else {
            like.setSelected(true);
        }
        if (mModeSNSTopic.digg_count > 0) {
            if (mModeSNSTopic.digg_count > 99) {
                like.setText("99+");
            } else {
                like.setText("" + mModeSNSTopic.digg_count);
            }
        } else {
            like.setText("0");
        }
    }

    protected NetResponseListener netResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            // Only request id 2 is handled, matching diggFeed(2, ...) in onClick; code 11 is
            // counted as a like and 12 as an unlike, while other codes leave the counts but still
            // refresh the display.
            switch (requestId) {
                case 2:
                    BaseModel baseModel = (BaseModel) response;
                    if (baseModel.code == 11) {
                        mModeSNSTopic.digg_count++;
                        mModeSNSTopic.is_digg = 1;
                        UMengHelper.onEvent("LikedBTN", "帖子");
                        UMengHelper.onEvent("Liked_CHN");
                    } else if (baseModel.code == 12) {
                        mModeSNSTopic.digg_count--;
                        mModeSNSTopic.is_digg = 0;
                        UMengHelper.onEvent("Unliked_CHN");
                        UMengHelper.onEvent("UnlikedBTN");
                    }
                    showLikeCount();
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case CHANGE_CONEXT:
                mSendContext = null;
                mSendContext = (ModeContext) msg.obj;
                mEmojiconEditText.requestFocus();
                SystemUtils.showKeyboard(mEmojiconEditText);
                break;
        }
    }
}

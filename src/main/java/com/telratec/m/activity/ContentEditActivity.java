/*
 * Composes a post or reply from text, emoji, photos and one sound clip, then either hands the
 * assembled ModeContext to PublishContentManager or, on back, offers to save it as a draft.
 * initView takes the draft from saved state or the launching intent, builds the three bottom-panel
 * fragments and installs a global layout listener that detects the soft keyboard.
 * relayoutBottomView resizes frame_root according to State, using the last measured keyboard
 * height (persisted through FileUtils) so each panel takes the keyboard's place. Photo and sound
 * changes arrive through onActivityResult and the delegate callbacks; they update mSendContext and
 * the count badges, and onBackPressed reads those badges to decide whether to prompt.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.telratec.basic.BasicFragment;
import com.telratec.basic.BasicFragmentActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.business.PublishContentManager;
import com.telratec.m.dao.DraftDataDBHelper;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.fragment.FragmentInputPhoto;
import com.telratec.m.fragment.FragmentInputSoundBySystem;
import com.telratec.m.listener.OnSoundDelegate;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModeInputPhoto;
import com.telratec.m.model.ModeInputSound;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.StringUtils;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.SwitchDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 发表消息Activity
 */
public class ContentEditActivity extends BasicFragmentActivity implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener, FragmentInputPhoto.OnDeletePhotoDelegate, OnSoundDelegate {

    /**
     * Intent and saved-state keys. Launcher sets only TITLE and DATA, so when it is used, type
     * falls back to 0 in initView.
     */
    public static final String DATA = "data";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String CHANNEL_ID = "channelId";
    public static final int PUBLISH_FEED_CODE = 1000;

    /**
     * The single draft object that is sent, saved as a draft, or serialized on recreation; photo
     * and sound callbacks mutate it directly.
     */
    private ModeContext mSendContext;
    private TextView mSendView;
    /**
     * Panel fragments by fixed index: 0 photo, 1 emoji, 2 sound. relayoutBottomView, refreshPhotos
     * and refreshSound all depend on these positions.
     */
    private Fragment[] moreFragment;
    private EmojiconEditText mEmojiconEditText;
    /**
     * Fragment currently shown inside frame_root; replaceFragment hides it before showing the next
     * one.
     */
    protected Fragment mContentFragment = null;


    private View photo_image;
    private View emoji_image;
    private View sound_image;
    private View sound_count;
    private TextView photo_count;
    private SwitchDialog mSwitchDialog;
    private String titleText;
    private int type;
    /**
     * Message codes for panel fragments that are already attached, carrying the photo list or the
     * sound respectively.
     */
    public static final int SEND_PHOTOS = 10001;
    public static final int SEND_SOUND = 10002;
    private int CACHE_KEY;

    /**
     * 底部面板区域，高度随状态切换
     */
    private FrameLayout frame_root;
    /**
     * 标记软件区域的高度
     */
    private int keyBoardHeight;
    /**
     * 标记软件是否在显示
     */
    private boolean isKeyBoardShowing = false;


    /**
     * Current bottom-panel state. relayoutBottomView ignores a request for the state already held,
     * so a DEFAULT request at startup changes nothing.
     */
    State mState = State.DEFAULT;

    /**
     * The integer values are what onSaveInstanceState stores and valueOf(int) maps back, e.g.
     * EMOJI is saved as 3 and restored as EMOJI.
     */
    private enum State {
        DEFAULT(0),//默认
        INPUTING(1),//输入状态
        PHOTO(2),//图片状态
        EMOJI(3),//表情状态
        SOUND(4) //语音状态
        ;

        private int value = 0;

        State(int value) {
            this.value = value;
        }

        /**
         * Int overload, separate from the generated valueOf(String); numbers outside 0 to 4 give
         * null.
         */
        public static State valueOf(int value) {    //    手写的从int到enum的转换函数
            switch (value) {
                case 0:
                    return DEFAULT;
                case 1:
                    return INPUTING;
                case 2:
                    return PHOTO;
                case 3:
                    return EMOJI;
                case 4:
                    return SOUND;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Opens this screen with a title and an optional draft; initView uses the data only if it is a
     * ModeContext. The slide transition is applied only for an Activity context, since
     * overridePendingTransition exists only there.
     */
    public static void Launcher(Context context, String title, Serializable data) {
        Intent intent = new Intent();
        intent.setClass(context, ContentEditActivity.class);
        intent.putExtra(TITLE, title);
        if (data != null) {
            intent.putExtra(DATA, data);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_nothing);
        }
    }

    @Override
    protected int getRootId() {
        return 0;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {

        // Applied at the end of initView, so a restored PHOTO, EMOJI or SOUND state reopens that
        // panel.
        State state = State.DEFAULT;
        if (savedInstanceState != null) {
            //异常恢复
            type = savedInstanceState.getInt(TYPE);
            state = State.valueOf(savedInstanceState.getInt("state"));
            titleText = savedInstanceState.getString(TITLE);
            mSendContext = (ModeContext) savedInstanceState.getSerializable("content");
        } else {
            type = getIntent().getIntExtra(TYPE, 0);
            titleText = getIntent().getStringExtra(TITLE);
            Serializable data = getIntent().getSerializableExtra(DATA);
            // Any other Serializable leaves mSendContext null, so a fresh draft is created further
            // down.
            if (data != null && data instanceof ModeContext) {
                mSendContext = (ModeContext) data;
            }
        }
        findViewById(R.id.backview_id).setOnClickListener(this);
        findViewById(R.id.selector_photo).setOnClickListener(this);
        findViewById(R.id.selector_emoji).setOnClickListener(this);
        findViewById(R.id.selector_sound).setOnClickListener(this);
        findViewById(R.id.title_ll).setOnClickListener(this);
        mSendView = (TextView) findViewById(R.id.top_right_text);
        mSendView.setText("发布");
        mSendView.setVisibility(View.VISIBLE);
        mSendView.setOnClickListener(this);

        photo_image = findViewById(R.id.selector_photo_image);
        emoji_image = findViewById(R.id.selector_emoji_image);
        sound_image = findViewById(R.id.selector_sound_image);
        sound_count = findViewById(R.id.selector_sound_count);
        photo_count = (TextView) findViewById(R.id.selector_photo_count);
        mEmojiconEditText = (EmojiconEditText) findViewById(R.id.editEmojicon);
        TextView title_text = (TextView) findViewById(R.id.top_title_text);
        CACHE_KEY = CachKey.INPUT_CONTEXT;
        title_text.setText(titleText);
        // Keyboard height measured in an earlier run. If the stored value is null or not a number,
        // the parse throws and keyBoardHeight stays 0, so panels open with zero height until the
        // layout listener measures the keyboard.
        String keyBoardHeightStr = FileUtils.readSetting("keyboard");
        try {
            keyBoardHeight = Integer.parseInt(keyBoardHeightStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frame_root = (FrameLayout) findViewById(R.id.frame_root);
        // Created once per activity instance; replaceFragment adds each fragment to the manager
        // only the first time it is shown.
        moreFragment = new Fragment[3];
        moreFragment[0] = FragmentInputPhoto.newInstance();
        moreFragment[1] = EmojiconsFragment.newInstance(false);
        moreFragment[2] = FragmentInputSoundBySystem.newInstance();

        // Runs before the fresh-draft branch, so the badges, text and hint reflect a restored or
        // passed-in draft; with no draft it clears them.
        checkCache();
        if (mSendContext != null) {
            // The fragments are not attached yet at this point, so refreshPhotos and refreshSound
            // take their argument branch.
            if (mSendContext.photos != null) {
                refreshPhotos();
            }
            if (mSendContext.sound != null) {
                refreshSound();
            }
        } else {
            // A new draft gets a random UUID as its id, plus the type and the channel id from the
            // intent.
            mSendContext = new ModeContext();
            mSendContext.id = UUID.randomUUID().toString();
            mSendContext.type = type;
            mSendContext.channelId = getIntent().getStringExtra(CHANNEL_ID);
        }
        mEmojiconEditText.requestFocus();
        // The keyboard is opened after 500 ms only on first creation; after recreation the saved
        // panel state is kept instead.
        if (savedInstanceState == null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SystemUtils.showKeyboard(mEmojiconEditText);
                }
            }, 500);
        }
        initLayoutListener();
        relayoutBottomView(state);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_edit;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The text is copied into mSendContext here because it otherwise lives only in the edit
        // view until send or back.
        outState.putInt(TYPE, type);
        outState.putInt("state", mState.value());
        mSendContext.context = mEmojiconEditText.getText().toString();
        outState.putSerializable("content", mSendContext);
        outState.putString(TITLE, titleText);
    }

    /**
     * 替换已有的照片
     */
    private void refreshPhotos() {
        // If the photo fragment is already attached, the new list is pushed through its message
        // handler as SEND_PHOTOS; otherwise it is stored as arguments that the fragment sees when
        // first added.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().contains(moreFragment[0])) {
            ((BasicFragment) moreFragment[0]).obtainMessage(SEND_PHOTOS, mSendContext.photos).sendToTarget();
        } else {
            Bundle b = new Bundle();
            b.putSerializable("photos", mSendContext.photos);
            moreFragment[0].setArguments(b);
        }
    }

    /**
     * 替换已有的录音
     */
    private void refreshSound() {
        // Same pattern as refreshPhotos, using SEND_SOUND and the "sound" argument key for the
        // sound fragment.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().contains(moreFragment[2])) {
            ((BasicFragment) moreFragment[2]).obtainMessage(SEND_SOUND, mSendContext.sound).sendToTarget();
        } else {
            Bundle b = new Bundle();
            b.putSerializable("sound", mSendContext.sound);
            moreFragment[2].setArguments(b);
        }
    }

    /**
     * 布局监听器
     */
    private void initLayoutListener() {
        // Keyboard detection by comparing the root view height with the visible window frame on
        // every layout pass.
        final View mRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                //getWindowVisibleDisplayFrame 方法可以获得可视区域大小。
                mRootView.getWindowVisibleDisplayFrame(r);

                // 屏幕高度
                int screenHeight = mRootView.getRootView().getHeight();
                // 键盘高度、状态栏高度
                int heightDifference = screenHeight - (r.bottom - r.top);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    // 状态栏高度
                    int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                    // 不要乱，再减去状态栏高度,即键盘高度
                    heightDifference -= statusBarHeight;
                }

                // A difference of 100 px or less counts as no keyboard. Each new height is written
                // out, so the next launch sizes the panels correctly before any measurement.
                if (heightDifference > 100) {
                    if (keyBoardHeight != heightDifference) {
                        keyBoardHeight = heightDifference;
                        FileUtils.writeSetting("keyboard", "" + keyBoardHeight);
                    }
                    // Moves to INPUTING whenever the keyboard appears, even if it was opened by
                    // the system input method rather than by a click here.
                    if (!isKeyBoardShowing) {//没有显示更新状态，可能使用手机输入法
                        isKeyBoardShowing = true;
                        relayoutBottomView(State.INPUTING);
                    }
                } else {
                    if (isKeyBoardShowing) {//显示了隐藏
                        isKeyBoardShowing = false;
                        // Only INPUTING collapses when the keyboard hides; a panel state that hid
                        // the keyboard itself keeps its panel open.
                        if (mState == State.INPUTING) {
                            relayoutBottomView(State.DEFAULT);
                        }
                    }
                }
            }
        });
    }

    /**
     * 编辑区域的切换
     */
    private void relayoutBottomView(State state) {
        // Clicking the button of the panel already open does nothing. Otherwise all three
        // selectors are cleared and only the chosen one is reselected. DEFAULT sets height 0 and
        // every other state uses keyBoardHeight, so a panel occupies exactly the keyboard's space.
        if (mState != state) {
            mState = state;
            emoji_image.setSelected(false);
            photo_image.setSelected(false);
            sound_image.setSelected(false);
            ViewGroup.LayoutParams params = frame_root.getLayoutParams();
            switch (mState) {
                case DEFAULT:
                    SystemUtils.hideKeyboard(mEmojiconEditText);
                    params.height = 0;
                    break;
                case INPUTING:
                    params.height = keyBoardHeight;
                    break;
                case PHOTO:
                    UMengHelper.onEvent("EDT_PIC");
                    SystemUtils.hideKeyboard(mEmojiconEditText);
                    params.height = keyBoardHeight;
                    replaceFragment(moreFragment[0]);
                    photo_image.setSelected(true);
                    break;
                case EMOJI:
                    UMengHelper.onEvent("EDT_EXP");
                    SystemUtils.hideKeyboard(mEmojiconEditText);
                    params.height = keyBoardHeight;
                    replaceFragment(moreFragment[1]);
                    emoji_image.setSelected(true);
                    break;
                case SOUND:
                    UMengHelper.onEvent("EDT_VOC");
                    SystemUtils.hideKeyboard(mEmojiconEditText);
                    params.height = keyBoardHeight;
                    replaceFragment(moreFragment[2]);
                    sound_image.setSelected(true);
                    break;
            }
            frame_root.setLayoutParams(params);
        }
    }

    /**
     * 检查缓存
     */
    private void checkCache() {
        // The hint is replaced only when the draft carries a non-empty one; otherwise the layout's
        // hint stays.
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

    /**
     * Badge shows the photo count, e.g. "3" for three photos; a null or empty list hides it with
     * INVISIBLE, keeping its layout space. onBackPressed treats this visibility as "has photos".
     */
    private void checkPhotoCache(List<ModeInputPhoto> photos) {
        if (photos != null && photos.size() > 0) {
            photo_count.setVisibility(View.VISIBLE);
            photo_count.setText("" + photos.size());
        } else {
            photo_count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A sound is present or absent, so the badge is shown without a number.
     */
    private void checkSoundCache(ModeInputSound sound) {
        if (sound != null) {
            sound_count.setVisibility(View.VISIBLE);
        } else {
            sound_count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null clears the field, so a recreated screen never keeps stale text.
     */
    private void checkTextCache(String text) {
        if (text != null) {
            mEmojiconEditText.setText(text);
        } else {
            mEmojiconEditText.setText("");
        }
    }


    /**
     * 点击事件入口
     */
    @Override
    public void onClick(View v) {
        // Clicks not matched below, such as title_ll, keep DEFAULT, which collapses the panel and
        // hides the keyboard.
        State state = State.DEFAULT;
        switch (v.getId()) {
            case R.id.backview_id:
                onBackPressed();
                return;
            case R.id.editEmojicon:
                state = State.INPUTING;
                break;
            case R.id.selector_photo:
                state = State.PHOTO;
                break;
            case R.id.selector_emoji:
                state = State.EMOJI;
                break;
            case R.id.selector_sound:
                state = State.SOUND;
                break;
            // Sending requires at least one photo, a sound or non-empty text, and checkFileExist
            // must pass; only then does the draft go to PublishContentManager and the screen
            // close. Type 0 selects the post message, any other type the reply message. The panel
            // still collapses to DEFAULT afterwards.
            case R.id.top_right_text:
                String mEditTextStr = mEmojiconEditText.getText().toString();
                mSendContext.context = StringUtils.appendSpaceToUrl(mEditTextStr);
                LogUtils.d("mSendContext.id:" + mSendContext.id);
                if ((mSendContext.photos != null && !mSendContext.photos.isEmpty()) || mSendContext.sound != null || !TextUtils.isEmpty(mSendContext.context)) {
                    LogUtils.d("context:" + mSendContext.context);
                    if (mSendContext.checkFileExist()) {
                        PublishContentManager.getInstance().send(mSendContext);
                        finish();
                    } else {
                        ToastUtil.showToastCenterShort(this, "图片或音频文件不存在");
                    }
                } else {
                    if (mSendContext.type == 0) {
                        ToastUtil.showToastCenterShort(this, "帖子内容不能为空哦~");
                    } else {
                        ToastUtil.showToastCenterShort(this, "回复内容不能为空哦~");
                    }
                }
                break;
        }
        relayoutBottomView(state);
    }

    @Override
    public void replaceFragment(Fragment nextFragment) {
        // Adding only fragments the manager does not yet hold keeps each panel's state when
        // switching; the current panel is hidden, the next shown, and mContentFragment updated
        // after commit.
        if (mContentFragment != nextFragment) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_out, android.R.anim.fade_in);
            //To avoid recreating a fragment that was already created
            if (getSupportFragmentManager().getFragments() == null || !getSupportFragmentManager().getFragments().contains(nextFragment)) {
                t.add(R.id.frame_root, nextFragment);
            }
            if (mContentFragment != null) {
                t.hide(mContentFragment);
            }
            t.show(nextFragment);
            t.commit();
            mContentFragment = nextFragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 300 carry a PhotoModel list under "photos". Selections are
        // appended to the existing photos, each wrapped with its original path and isAdd false,
        // then the panel and badge are refreshed.
        if (requestCode == 300) {
            if (data != null && data.getExtras() != null) {
                @SuppressWarnings("unchecked")
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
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
                    checkPhotoCache(mSendContext.photos);
                }
            }
        }
    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks edit mEmojiconEditText through the library's static helpers.
        EmojiconsFragment.backspace(mEmojiconEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiconEditText, emojicon);
    }

    @Override
    public void onBackPressed() {
        // The text is synced first so a saved draft includes it.
        mSendContext.context = mEmojiconEditText.getText().toString();
        // The prompt appears only for a logged-in user with text, a sound badge or a photo badge;
        // otherwise the screen closes at once.
        if (AccountHelper.isLogin() && (!TextUtils.isEmpty(mSendContext.context) || sound_count.getVisibility() == View.VISIBLE || photo_count.getVisibility() == View.VISIBLE)) {
            // The dialog is built once and reused, and is not shown again while already visible.
            if (mSwitchDialog != null) {
                if (!mSwitchDialog.isShowing()) {
                    mSwitchDialog.show();
                }
            } else {
                mSwitchDialog = new SwitchDialog(this, "是否保存到草稿箱", "保存退出", "不保存！退出", new SwitchDialog.SwitchDialogClick() {
                    @Override
                    public void ok() {
                        // Saving writes the draft for the current account, posts
                        // EventRefreshContent for the draft's channel, then closes; cancel closes
                        // without saving.
                        DraftDataDBHelper.getInstance(ContentEditActivity.this).insertOrReplace(mSendContext.toDraftData(AccountHelper.getAccount()));
                        EventRefreshContent event = new EventRefreshContent(mSendContext.channelId);
                        EventBus.getDefault().post(event);
                        finish();//退出发帖视图
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                });
                mSwitchDialog.show();
            }
        } else {
            finish();
        }

    }

    @Override
    public void finish() {
        // Every exit path (send, dialog, back) passes through here, so the keyboard is always
        // hidden before closing.
        SystemUtils.hideKeyboard(mEmojiconEditText);
        super.finish();
    }

    @Override
    public void onDeletePhoto(int index) {
        // index must be a valid position in the photo list; the badge is updated right after so
        // onBackPressed sees the new count.
        mSendContext.photos.remove(index);
        checkPhotoCache(mSendContext.photos);
    }

    @Override
    public void onSelectSound(ModeInputSound sound) {
        // Replaces the single sound clip; passing null hides the sound badge.
        mSendContext.sound = sound;
        checkSoundCache(mSendContext.sound);
    }
}

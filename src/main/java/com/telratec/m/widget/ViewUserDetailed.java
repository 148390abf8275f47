/*
 * Builds the header of a user's page from an inflated layout and keeps its views for later
 * refreshes. Callers place getView() on their screen and call refresh whenever user data arrives;
 * refreshMask and refreshFollowCount update single parts. A click on a counter opens the follow,
 * fans, feed or collection list for the last user given to refresh. A click on the cover reaches
 * the callback only when that user is the logged-in one.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.adapter.AdapterSNSUserTitle;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.fragment.FragmentSNSCollectionsList;
import com.telratec.m.fragment.FragmentSNSFansList;
import com.telratec.m.fragment.FragmentSNSFollowList;
import com.telratec.m.fragment.FragmentTopicMore;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.utils.FrescoUtils;

/**
 * 用户详情信息：个人主页列表的头部（封面、头像、昵称、头衔与关注/粉丝/帖子/收藏数）
 */
public class ViewUserDetailed implements View.OnClickListener {

    /**
     * Inflated without a parent; the caller attaches it.
     */
    private View mianLL;

    private SimpleDraweeView user_bg, icon;

    private TextView name, level, feed_title;

    private TextView follow_count, fans_count, feed_count, collection_count;

    private ListLinearLayout name_title;

    private AdapterSNSUserTitle mAdapterSNSUserTitle;

    private Context context;

    /**
     * Last user passed to refresh; it is null until then.
     */
    private ModeSNSUser mUser;

    /**
     * The cover was replaced on this device; a later refresh must not put the server's older
     * cover back over it.
     */
    private boolean isMaskChanged = false;

    private UserDetailedCallBack mUserDetailedCallBack;

    /**
     * init runs before this.context is assigned, so init uses its parameter, and onClick later
     * reads the field.
     */
    public ViewUserDetailed(Context context) {
        init(context);
        this.context = context;
    }

    private void init(Context context) {
        mianLL = LayoutInflater.from(context).inflate(R.layout.layout_user_detailed, null);

        user_bg = (SimpleDraweeView) mianLL.findViewById(R.id.user_bg);
        icon = (SimpleDraweeView) mianLL.findViewById(R.id.icon);
        name = (TextView) mianLL.findViewById(R.id.name);
        level = (TextView) mianLL.findViewById(R.id.level);
        feed_title = (TextView) mianLL.findViewById(R.id.feed_title);

        name_title = (ListLinearLayout) mianLL.findViewById(R.id.name_title);
        // User title badges are spaced 6 apart, as in the topic header.
        name_title.margin = 6;
        // Created without data; refresh fills it from user_group.
        mAdapterSNSUserTitle = new AdapterSNSUserTitle(context, null);
        name_title.setAdapter(mAdapterSNSUserTitle);

        follow_count = (TextView) mianLL.findViewById(R.id.follow_count);
        fans_count = (TextView) mianLL.findViewById(R.id.fans_count);
        feed_count = (TextView) mianLL.findViewById(R.id.feed_count);
        collection_count = (TextView) mianLL.findViewById(R.id.collection_count);

        user_bg.setOnClickListener(this);
        mianLL.findViewById(R.id.follow_ll).setOnClickListener(this);
        mianLL.findViewById(R.id.fans_ll).setOnClickListener(this);
        mianLL.findViewById(R.id.feed_ll).setOnClickListener(this);
        mianLL.findViewById(R.id.collection_ll).setOnClickListener(this);
        feed_title.setOnClickListener(this);
    }

    public View getView() {
        return mianLL;
    }

    public void setmUserDetailedCallBack(UserDetailedCallBack l) {
        this.mUserDetailedCallBack = l;
    }

    /**
     * Fills the header from a user. FragmentUser calls it first with the user it was opened with
     * (often only uid, name and avatar) and again with the full user_info reply.
     */
    public void refresh(ModeSNSUser user) {
        mUser = user;

        FrescoUtils.showImage(icon, user.avatar_middle);
        name.setText(TextUtils.isEmpty(user.uname) ? "" : user.uname);
        // Example: current_level 5 shows "lv5".
        level.setText("lv" + user.current_level);

        // Once refreshMask has run, a server cover never replaces the local one; an empty
        // background_url keeps the current image.
        if (!isMaskChanged && !TextUtils.isEmpty(user.background_url)) {
            FrescoUtils.showImage(user_bg, user.background_url);
        }

        // With no groups the badge row is only hidden; the adapter keeps its previous items.
        if (user.user_group != null && user.user_group.size() > 0) {
            mAdapterSNSUserTitle.replace(user.user_group);
            name_title.setVisibility(View.VISIBLE);
        } else {
            name_title.setVisibility(View.GONE);
        }

        refreshFollowCount(user.follow_num);
        // Concatenating with "" passes text; setText with a bare int would look the number up as a
        // string resource id.
        fans_count.setText("" + user.fans_num);
        feed_count.setText("" + user.feed_list_total);
        collection_count.setText("" + user.collections_list_total);

        // Same wording as the full feed list that the title opens.
        if (AccountHelper.isLoginUser(user.uid)) {
            feed_title.setText("我的帖子");
        } else if (user.sex == 1) {
            // sex 1 gets the male wording; any other value gets the female wording.
            feed_title.setText("他的帖子");
        } else {
            feed_title.setText("她的帖子");
        }
    }

    /**
     * Updates only the follow counter; refresh also sets it through this method.
     */
    public void refreshFollowCount(int count) {
        follow_count.setText("" + count);
    }

    /**
     * Shows a new cover at once, e.g. "file://" + the cropped image, before its upload ends.
     */
    public void refreshMask(String uri) {
        // Set before the image is shown, and it is never cleared, so every later refresh keeps
        // this cover.
        isMaskChanged = true;
        FrescoUtils.showImage(user_bg, uri);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first refresh are ignored, since every target needs the user.
        if (mUser == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.user_bg:
                // Only the owner of the page may change its cover.
                if (mUserDetailedCallBack != null && AccountHelper.isLoginUser(mUser.uid)) {
                    mUserDetailedCallBack.onBGClick();
                }
                break;
            case R.id.follow_ll:
                // The follow and fans lists receive only the uid, while the feed and collection
                // screens receive the whole user object.
                ContentActivity.Launcher(context, FragmentSNSFollowList.class, mUser.uid);
                break;
            case R.id.fans_ll:
                ContentActivity.Launcher(context, FragmentSNSFansList.class, mUser.uid);
                break;
            case R.id.feed_ll:
            case R.id.feed_title:
                ContentActivity.Launcher(context, FragmentTopicMore.class, mUser);
                break;
            case R.id.collection_ll:
                ContentActivity.Launcher(context, FragmentSNSCollectionsList.class, mUser);
                break;
            default:
                break;
        }
    }

    public interface UserDetailedCallBack {
        public void onBGClick();
    }
}

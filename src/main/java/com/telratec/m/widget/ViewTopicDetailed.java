/*
 * Builds the header of a topic page: author avatar, name and title badges, publish time, linked
 * text, channel link, a follow button and a list of attachments supplied by the adapter. refresh
 * fills all of it from a ModeSNSTopic and replaces the options dialog that a long press on the
 * text opens. The follow button asks SNSData to follow or unfollow and sets its label from the
 * reply. isFollowing blocks a second request until the first ends, and signed-out users are sent
 * to login instead. refresh swallows any Throwable, so a failure partway leaves the views filled
 * only up to that step.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterSNSUserTitle;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.model.ModeSNSUserGroup;
import com.telratec.m.model.ModelDialogOption;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SpanUtil;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.ArrayList;

public class ViewTopicDetailed implements View.OnClickListener {

    /**
     * Root of the inflated layout; getView hands it to the host, and every other view field is
     * looked up inside it.
     */
    private View mianLL;
    private SimpleDraweeView icon;
    private TextView name, channel, like, time, text;
    private ListLinearLayout mListLinearLayout, name_title;
    private TextView follow;


    private boolean isFollowing = false;//是否正在请求接口中

    /**
     * Feeds the badge row under the author's name; refresh replaces its data with the author's
     * group list.
     */
    private AdapterSNSUserTitle mAdapterSNSUserTitle;

    public ViewTopicDetailed(Context context, BaseAdapter adapter) {
        // init gets the context as a parameter, so it can run before the field is set; the
        // listeners built in refresh read the field later.
        init(context);
        this.context = context;
        // An empty adapter hides the attachment list; refresh shows it again when the topic has
        // images or sounds, but never hides it.
        if (adapter.getCount() == 0) {
            mListLinearLayout.setVisibility(View.GONE);
        }
        mListLinearLayout.setAdapter(adapter);


    }

    private void init(Context context) {
        mianLL = (View) LayoutInflater.from(context).inflate(
                R.layout.layout_topic_detailed, null);
        mListLinearLayout = (ListLinearLayout) mianLL.findViewById(R.id.more_ll);
        icon = (SimpleDraweeView) mianLL.findViewById(R.id.icon);
        name = (TextView) mianLL.findViewById(R.id.name);

        name_title = (ListLinearLayout) mianLL.findViewById(R.id.name_title);
        name_title.margin = 6;
        // Starts with no data; badges only appear once refresh passes a group list.
        mAdapterSNSUserTitle = new AdapterSNSUserTitle(context, null);
        name_title.setAdapter(mAdapterSNSUserTitle);


        like = (TextView) mianLL.findViewById(R.id.like);
        time = (TextView) mianLL.findViewById(R.id.time);
        text = (TextView) mianLL.findViewById(R.id.text);

        channel = (TextView) mianLL.findViewById(R.id.channel);
        follow = (TextView) mianLL.findViewById(R.id.follow);
    }

    public View getView() {
        return mianLL;
    }


    private boolean isMark;
    private String feedId;

    private Context context;
    private DialogTopicOption mDialogTopicOption;

    public void refresh(final ModeSNSTopic topic) {
        try {
            // The old dialog is dismissed and dropped so each refresh builds one for the current
            // topic; otherwise an open dialog for the previous topic would stay on screen.
            if (mDialogTopicOption != null) {
                mDialogTopicOption.dismiss();
                mDialogTopicOption = null;
            }

            ModelDialogOption mModelDialogOption = new ModelDialogOption();
            mModelDialogOption.id = topic.feed_id;
            mModelDialogOption.text = topic.feed_content;
            mModelDialogOption.type = "feed";
            // Deletion is offered only when the topic's uid is the signed-in user.
            mModelDialogOption.isCanDel = AccountHelper.isLoginUser(topic.uid);
            mDialogTopicOption = new DialogTopicOption(context, mModelDialogOption);

            if (topic.user_info != null) {

                FrescoUtils.showImage(icon,
                        topic.user_info.avatar_middle);
                icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ContentActivity.Launcher(context, FragmentUser.class, topic.user_info);
                    }
                });
                name.setText(topic.user_info.uname);

                // A poster badge is inserted at the front of the topic's own group list, changing
                // the model in place: [A, B] becomes [poster, A, B], and refreshing again with the
                // same object adds a second one.
                if (topic.user_info.user_group != null) {
                    ModeSNSUserGroup group = new ModeSNSUserGroup();
                    group.color = "#23A1D6";
                    group.user_group_name = "楼主";
                    topic.user_info.user_group.add(0, group);

                    mAdapterSNSUserTitle.replace(topic.user_info.user_group);
                    name_title.setVisibility(View.VISIBLE);
                } else {
                    // With no group list, a new list holding only the poster badge is attached to
                    // the topic, but it is not passed to the adapter and the badge row is hidden.
                    ModeSNSUserGroup group = new ModeSNSUserGroup();
                    group.color = "#23A1D6";
                    group.user_group_name = "楼主";
                    topic.user_info.user_group = new ArrayList<ModeSNSUserGroup>();
                    topic.user_info.user_group.add(group);
                    name_title.setVisibility(View.GONE);
                }

            } else {
                // Without user info the avatar tap is cleared and the badges hidden; the avatar
                // image and name keep their earlier values.
                icon.setOnClickListener(null);
                name_title.setVisibility(View.GONE);
            }
            // publish_time is in seconds and is multiplied by 1000 for milliseconds; the cast to
            // long comes first because 1,500,000,000 * 1000 would overflow an int.
            time.setText(SystemUtils.DatetoString(((long) topic.publish_time) * 1000, ""));
            // LinkMovementMethod lets the spans that SpanUtil adds respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            SpanUtil.formatText(text, topic.feed_content);
            text.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mDialogTopicOption.show();
                    // The text is darkened while the dialog is open; the dismiss listener below
                    // clears the background again.
                    text.setBackgroundColor(Color.parseColor("#66000000"));
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            mDialogTopicOption.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    text.setBackground(null);
                }
            });

            feedId = topic.feed_id;
            isMark = (topic.is_mark == 1 ? true : false);
            showLoveIcon(isMark);
            // channel_info must be non-null; otherwise the catch ends refresh here and the follow
            // button is never set up.
            channel.setText(topic.channel_info.title);
            channel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(context, FragmentChannel.class, topic.channel_info);
                }
            });
            // Either images or sounds make the attachment list visible.
            if (topic.attach_resources != null && topic.attach_resources.image != null && topic.attach_resources.image.size() > 0) {
                mListLinearLayout.setVisibility(View.VISIBLE);
            }

            if (topic.attach_resources != null && topic.attach_resources.sound != null && topic.attach_resources.sound.size() > 0) {
                mListLinearLayout.setVisibility(View.VISIBLE);
            }


            //是否已经关注
            if(AccountHelper.isLoginUser(topic.uid)){//自己
                // The follow button is hidden on the signed-in user's own topics.
                follow.setVisibility(View.GONE);
            }else{//他人
                follow.setVisibility(View.VISIBLE);
                setFollowState(topic);
            }

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap during a pending request only shows a toast.
                    if (isFollowing) {
                        ToastUtil.showToast(context, "你的手速太快~");
                    } else {
                        if (AccountHelper.isLogin()) {
                            // Set before sending and cleared in both onSuccess and onError;
                            // onCache leaves it unchanged.
                            isFollowing = true;
                            //未关注
                            if (topic.is_follow == 0) {
                                // is_follow 0 sends a follow request; any other value sends an
                                // unfollow.
                                SNSData.followUser(2, topic.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        // The label is rebuilt from the server's is_follow in the
                                        // reply, not from the action that was sent.
                                        topic.is_follow = followinfo.data.is_follow;
                                        setFollowState(topic);
                                        isFollowing = false;
                                        ToastUtil.showToast(context, "关注成功！");
                                    }

                                    @Override
                                    public void onCache(int requestId, String response) {

                                    }

                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        isFollowing = false;
                                    }
                                });
                            }else{
                                //取消关注
                                SNSData.unFollowUser(3, topic.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        topic.is_follow = followinfo.data.is_follow;
                                        setFollowState(topic);
                                        isFollowing = false;
                                        ToastUtil.showToast(context, "已取消关注！");
                                    }

                                    @Override
                                    public void onCache(int requestId, String response) {

                                    }

                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        isFollowing = false;
                                    }
                                });
                            }
                        } else {
                            // Signed-out users are sent to the login screen for a result; no
                            // request is made and isFollowing stays false.
                            LoginActivity.LauncherForResult(context,
                                    10001,
                                    1,
                                    "LOGIN_FROM_TOPICLiked");
                        }
                    }
                }
            });
        } catch (Throwable t) {

        }

    }


    /**
     * 0 shows and labels the button for following, 1 marks it as followed, 2 as mutual, and any
     * other value hides it. Cases 1 and 2 rely on the button already being visible.
     */
    private void setFollowState(ModeSNSTopic topic) {
        if (topic.is_follow == 0) {
            follow.setVisibility(View.VISIBLE);
            follow.setText("+关注");
        } else if (topic.is_follow == 1) {
            follow.setText("√已关注");
        } else if (topic.is_follow == 2) {
            follow.setText("√相互关注");
        } else {
            follow.setVisibility(View.GONE);
        }
    }

    public void showLoveIcon(boolean isLove) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like:


                break;
            default:
                break;
        }

    }

}

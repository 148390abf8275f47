/*
 * Binds user rows with an avatar, a name and a follow button, and sends follow or unfollow
 * requests through SNSData when the button is tapped. The button label comes from is_follow. A
 * successful request replaces is_follow with the server's value, refreshes the list and posts an
 * EventRelationChannged on the default EventBus. The per-user isNeting flag blocks a second
 * request for that user until the first succeeds or fails.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventRelationChannged;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AdapterSNSUser extends BasicAdapter<ModeSNSUser> {

    public AdapterSNSUser(Context context, List<ModeSNSUser> dataList) {
        super(context, dataList);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ModeSNSUser info = getItem(position);
        final ViewHolder viewHolder;
        // A recycled row is reused only if its tag is this adapter's holder; otherwise the row is
        // inflated and its views looked up once.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sns_user, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.options = (TextView) convertView.findViewById(R.id.options);
            convertView.setTag(viewHolder);
        }
        try {
            FrescoUtils.showImage(viewHolder.icon, info.avatar_middle);
            // Tapping the avatar opens the profile screen with this row's user object.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentUser.class,info);
                }
            });
            viewHolder.name.setText(info.uname);
            // The button is hidden on the logged-in user's own row, and an is_follow outside 0, 1
            // and 2 also hides it, so it shows only when both checks pass.
            if (AccountHelper.isLoginUser(info.uid)){
                viewHolder.options.setVisibility(View.GONE);
            }else{
                viewHolder.options.setVisibility(View.VISIBLE);
            }
            // Going by the labels, 0 is not followed, 1 is followed and 2 is a mutual follow.
            if (info.is_follow==0){
                viewHolder.options.setText("+关注");
            } else if (info.is_follow==1){
                viewHolder.options.setText("√已关注");
            } else if (info.is_follow==2){
                viewHolder.options.setText("√相互关注");
            } else {
                viewHolder.options.setVisibility(View.GONE);
            }
            viewHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in is sent to login with request code 10001, and no
                    // request is made.
                    if (AccountHelper.isLogin()){
                        // isNeting guards against double taps: while a request for this user is in
                        // flight, a toast is shown and no second request goes out.
                        if (info.isNeting){
                            ToastUtil.showToast(mContext,"你的手速太快了~");
                        }else{
                            info.isNeting=true;
                            // is_follow 0 sends a follow request; 1 or 2 sends an unfollow
                            // request.
                            if (info.is_follow == 0) {
                                SNSData.followUser(2, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        // The server's is_follow is used rather than assuming 1,
                                        // so a follow can come back as mutual (2); event code 1
                                        // marks a follow.
                                        info.is_follow = followinfo.data.is_follow;
                                        info.isNeting =false;
                                        notifyDataSetChanged();
                                        EventBus.getDefault().post(new EventRelationChannged(1, info.uid));
                                    }
                                    // Cached responses are ignored; state changes only on a live
                                    // success.
                                    @Override
                                    public void onCache(int requestId, String response) {
                                    }
                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        // On failure only the in-flight flag is cleared; is_follow
                                        // and the label stay as they were, so the user can tap
                                        // again.
                                        info.isNeting =false;
                                    }
                                });
                            } else {
                                SNSData.unFollowUser(3, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        info.is_follow = followinfo.data.is_follow;
                                        info.isNeting =false;
                                        notifyDataSetChanged();
                                        // Event code 2 marks an unfollow.
                                        EventBus.getDefault().post(new EventRelationChannged(2, info.uid));
                                    }
                                    @Override
                                    public void onCache(int requestId, String response) {
                                    }
                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        info.isNeting =false;
                                    }
                                });
                            }
                        }
                    } else{
                        LoginActivity.LauncherForResult(mContext, 10001, 1, "LOGIN_FROM_TOPICLiked");
                    }
                }
            });
        } catch (Exception e) {
            // If binding throws, the row click is cleared.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Views of one user row, kept in the row tag.
     */
    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView options;
    }
}

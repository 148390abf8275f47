/*
 * Lists users with an avatar, a name, the first group title and a follow button. The button's
 * label comes from is_follow: 0 offers to follow, 1 shows following and 2 shows mutual. Any other
 * value hides the button, and so does the logged-in user's own row. A tap while logged out opens
 * the login screen for a result. A tap while logged in sends a follow or unfollow request, guarded
 * by the entry's isNeting flag. On success, the server's is_follow replaces the local value, the
 * list is redrawn and a relation-changed event is posted on EventBus.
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

public class AdapterSNSHotUser extends BasicAdapter<ModeSNSUser> {

    public AdapterSNSHotUser(Context context, List<ModeSNSUser> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ModeSNSUser info = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sns_hot_user, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.decs = (TextView) convertView.findViewById(R.id.decs);
            viewHolder.name_title = (TextView) convertView.findViewById(R.id.name_title);
            viewHolder.options = (TextView) convertView.findViewById(R.id.options);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            FrescoUtils.showImage(viewHolder.icon, info.avatar_middle);
            // Tapping the avatar opens the user's profile screen with the whole user model.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentUser.class, info);
                }
            });
            viewHolder.name.setText(info.uname);
            // The logged-in user's own row gets no follow button.
            if (AccountHelper.isLoginUser(info.uid)) {
                viewHolder.options.setVisibility(View.GONE);
            } else {
                viewHolder.options.setVisibility(View.VISIBLE);
            }
            // Only the first group's name is shown. With no groups, the title is hidden so a
            // recycled row does not keep another user's title.
            if (info.user_group != null && info.user_group.size() > 0) {
                viewHolder.name_title.setText(info.user_group.get(0).user_group_name);
                viewHolder.name_title.setVisibility(View.VISIBLE);
            }else{
                viewHolder.name_title.setVisibility(View.GONE);
            }
            if (info.is_follow == 0) {
                viewHolder.options.setText("+关注");
            } else if (info.is_follow == 1) {
                viewHolder.options.setText("√已关注");
            } else if (info.is_follow == 2) {
                viewHolder.options.setText("√相互关注");
            } else {
                // This runs after the visibility set above, so an unrecognised is_follow hides the
                // button even on another user's row.
                viewHolder.options.setVisibility(View.GONE);
            }
            viewHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountHelper.isLogin()) {
                        // The flag is kept on the model rather than the view, so it survives row
                        // recycling. A second tap while a request is pending only shows a toast.
                        if (info.isNeting) {
                            ToastUtil.showToast(mContext, "你的手速太快了~");
                        } else {
                            info.isNeting = true;
                            // Only 0 sends a follow. Both 1 and 2 send an unfollow.
                            if (info.is_follow == 0) {
                                SNSData.followUser(2, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        // The state reported by the server replaces the local one,
                                        // so the label reflects whatever relation the server
                                        // returns.
                                        info.is_follow = followinfo.data.is_follow;
                                        info.isNeting = false;
                                        // Redrawing the list rebinds this row, so the button label
                                        // matches the new is_follow.
                                        notifyDataSetChanged();
                                        // Code 1 is posted for a follow here; the unfollow path
                                        // posts code 2. In both cases the event carries the user's
                                        // uid.
                                        EventBus.getDefault().post(new EventRelationChannged(1, info.uid));
                                    }

                                    @Override
                                    public void onCache(int requestId, String response) {

                                    }

                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        // On error only the flag is cleared. is_follow and the
                                        // label stay as they were, so the user can tap again.
                                        info.isNeting = false;
                                    }
                                });
                            } else {
                                SNSData.unFollowUser(3, info.uid, new NetResponseListener() {
                                    @Override
                                    public void onSuccess(int requestId, Object response) {
                                        NetModelSNSFollow followinfo = (NetModelSNSFollow) response;
                                        info.is_follow = followinfo.data.is_follow;
                                        info.isNeting = false;
                                        notifyDataSetChanged();
                                        // Posted after the list has been redrawn, with code 2
                                        // marking an unfollow.
                                        EventBus.getDefault().post(new EventRelationChannged(2, info.uid));
                                    }

                                    @Override
                                    public void onCache(int requestId, String response) {

                                    }

                                    @Override
                                    public void onError(int requestId, XSJNetError error) {
                                        // As with a failed follow, only the pending flag is reset.
                                        info.isNeting = false;
                                    }
                                });
                            }
                        }

                    } else {
                        // No request is sent and isNeting is left untouched. The user must tap
                        // again after logging in.
                        LoginActivity.LauncherForResult(mContext, 10001, 1, "LOGIN_FROM_TOPICLiked");
                    }
                }
            });

        } catch (Exception e) {
            // A failed bind clears the row's click listener before the row is returned.
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView icon;
        TextView decs;
        TextView name_title;
        TextView name;
        TextView options;
    }
}

package com.telratec.m.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.PhotoActivity;
import com.telratec.m.component.NoScrollGridView;
import com.telratec.m.fragment.FragmentTopic;
import com.telratec.m.fragment.FragmentUser;
import com.telratec.m.model.ModeSNSTopicComment;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.List;

/**
 * 帖子的评论列表：头像、昵称、楼主标记、内容、图片和时间。
 * The reply button (and a tap on the free space of the image grid) answers the comment through
 * the topic page, like a tap on the row; a tap on an image opens the comment's pictures.
 */
public class AdapterTopicReply extends BasicAdapter<ModeSNSTopicComment> {

    private String mUid;
    private FragmentTopic mFragment;

    public AdapterTopicReply(Context context, List<ModeSNSTopicComment> data, String uid, FragmentTopic fragment) {
        super(context, data);
        mUid = uid;
        mFragment = fragment;
    }

    /**
     * The topic author's uid; their comments are marked 楼主.
     */
    public void setmUid(String uid) {
        mUid = uid;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ModeSNSTopicComment info = getItem(position);
        final ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_praise_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.floor = (TextView) convertView.findViewById(R.id.floor);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.reply = convertView.findViewById(R.id.reply);
            viewHolder.image_gridview = (NoScrollGridView) convertView.findViewById(R.id.image_gridview);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            // Parts of the shared row layout that a comment does not use.
            convertView.findViewById(R.id.subsidiary_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.read_tag).setVisibility(View.GONE);
            convertView.findViewById(R.id.sound_ll).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }
        viewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        if (info.user_info != null) {
            FrescoUtils.showImage(viewHolder.icon, info.user_info.avatar);
            viewHolder.name.setText(info.user_info.uname);
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentActivity.Launcher(mContext, FragmentUser.class, info.user_info);
                }
            });
        } else {
            viewHolder.name.setText("");
            viewHolder.icon.setOnClickListener(null);
        }

        boolean isOwner = info.user_info != null && !TextUtils.isEmpty(mUid) && mUid.equals(info.user_info.uid);
        viewHolder.floor.setText("楼主");
        viewHolder.floor.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(info.content)) {
            viewHolder.text.setText(info.content);
            viewHolder.text.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text.setVisibility(View.GONE);
        }
        // ctime is in seconds.
        viewHolder.time.setText(SystemUtils.DatetoString(info.ctime * 1000L, ""));

        if (info.attach_resources != null && info.attach_resources.image != null && !info.attach_resources.image.isEmpty()) {
            viewHolder.image_gridview.setVisibility(View.VISIBLE);
            viewHolder.image_gridview.setNumColumns(3);
            viewHolder.image_gridview.setAdapter(new AdapterSNSResourcesImage(mContext, info.attach_resources.image, 3, 1.0f));
            viewHolder.image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    PhotoActivity.Launcher(mContext, info, index, false);
                }
            });
            viewHolder.image_gridview.setOnTouchBlankPositionListener(new NoScrollGridView.OnTouchBlankPositionListener() {
                @Override
                public boolean onTouchBlankPosition() {
                    reply(info);
                    return true;
                }
            });
        } else {
            viewHolder.image_gridview.setVisibility(View.GONE);
        }

        viewHolder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(info);
            }
        });
        return convertView;
    }

    private void reply(ModeSNSTopicComment info) {
        if (mFragment != null) {
            mFragment.doClick(info);
        }
    }

    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView floor;
        TextView text;
        TextView time;
        View reply;
        NoScrollGridView image_gridview;
        View divider;
    }
}

/*
 * Lists the user's gift packs, each row showing the pack icon, title, redemption window, and
 * either its code with a copy button or an expired notice. Only the first row shows the "我的礼包"
 * section header. getView caches child views in a ViewHolder, and initPeck fills them from the
 * CardInfo.
 */
package com.telratec.m.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.CardInfo;
import com.telratec.m.model.VideoInfo;
import com.telratec.m.utils.DateUtils;
import com.telratec.m.utils.FrescoUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyPackAdapter extends BasicAdapter<CardInfo> {

    public MyPackAdapter(Context context, List<CardInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CardInfo obj = getItem(position);

        ViewHolder viewHolder;
        // Recycled views are reused only when they carry this adapter's ViewHolder tag; otherwise
        // a new row is inflated and its child views are cached.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_own, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.column_ll = convertView.findViewById(R.id.column_ll);
            viewHolder.column_image = (ImageView) convertView.findViewById(R.id.column_image);
            viewHolder.column_text = (TextView) convertView.findViewById(R.id.column_text);
            viewHolder.game_icon = (SimpleDraweeView) convertView.findViewById(R.id.game_icon);
            viewHolder.option = (TextView) convertView.findViewById(R.id.option);
            viewHolder.title_text = (TextView) convertView.findViewById(R.id.title_text);
            viewHolder.title_desc = (TextView) convertView.findViewById(R.id.title_desc);
            viewHolder.time_desc = (TextView) convertView.findViewById(R.id.time_desc);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.code_ll = convertView.findViewById(R.id.code_ll);
            viewHolder.code = (TextView) convertView.findViewById(R.id.code);
            viewHolder.copy = (TextView) convertView.findViewById(R.id.copy);
            viewHolder.opened_desc = (TextView) convertView.findViewById(R.id.opened_desc);
            convertView.setTag(viewHolder);
        }

        // The header and option views are hidden again on every bind, because a recycled view may
        // come from position 0 where the header was shown.
        viewHolder.column_ll.setVisibility(View.GONE);
        viewHolder.option.setVisibility(View.GONE);
        if (position == 0) {
            viewHolder.column_ll.setVisibility(View.VISIBLE);
        }

        initPeck(viewHolder, obj);
        return convertView;
    }

    private void initGame(ViewHolder viewHolder, VideoInfo peck) {
        viewHolder.column_image.setImageResource(R.drawable.main_tab_game_icon_selector);
        viewHolder.column_text.setText("最近在玩");
        viewHolder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到其他应用
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage("com.example.launchtarget");
                if (intent != null) {
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "哟，赶紧下载安装这个APP吧", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The code and copy button are shown or hidden on every bind, so recycled rows don't keep the
     * previous pack's state.
     */
    private void initPeck(ViewHolder viewHolder, final CardInfo peck) {
        viewHolder.column_image.setImageResource(R.drawable.xsj_icon_pack);
        viewHolder.column_text.setText("我的礼包");
        FrescoUtils.showImage(viewHolder.game_icon, peck.getImgUrl());
        viewHolder.time_desc.setText("兑换期限:");
        // Start and stop times arrive as numeric strings of seconds and are multiplied by 1000 to
        // get milliseconds, so "1500" becomes 1500000. A null or non-numeric value throws
        // NumberFormatException, which nothing here catches.
        Long startTime = Long.parseLong(peck.getStartTime()) * 1000;
        Long endTime = Long.parseLong(peck.getStop_time()) * 1000;
        // The dates use the device's default locale and are joined with a hyphen into one range
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String textTime = DateUtils.formatDate(startTime, sdf) + "-" + DateUtils.formatDate(endTime, sdf);
        viewHolder.time.setText(textTime);
        viewHolder.title_text.setText(peck.getTitle());
        // The description line is always hidden for pack rows.
        viewHolder.title_desc.setVisibility(View.GONE);
        // Status -2 marks an expired pack: the code block is hidden and the expired notice is
        // shown instead.
        if (peck.getCardStatus() == -2) {//已过期
            viewHolder.code_ll.setVisibility(View.GONE);
            viewHolder.opened_desc.setVisibility(View.VISIBLE);
            viewHolder.opened_desc.setText("该礼包已经过期");
        } else {
            viewHolder.code_ll.setVisibility(View.VISIBLE);
            viewHolder.code.setText(peck.getCode());
            viewHolder.opened_desc.setVisibility(View.GONE);
            // The copy listener captures this pack, so it copies the code of the row bound at that
            // moment.
            viewHolder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                    // The code goes onto the system clipboard as a plain-text clip with no label.
                    ClipData clip = ClipData.newPlainText(null, peck.getCode());
                    cmb.setPrimaryClip(clip);
                    Toast.makeText(mContext, "已经复制到粘贴板", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class ViewHolder {
        View column_ll;
        ImageView column_image;
        TextView column_text;

        SimpleDraweeView game_icon;
        TextView option;
        TextView title_text;
        TextView title_desc;
        TextView time_desc;
        TextView time;
        View code_ll;
        TextView code;
        TextView copy;
        TextView opened_desc;
    }
}

/*
 * Shows a list of skins. Each row has the skin's name and a thumbnail loaded from a local file
 * path, and the selected skin gets extra markers. Tapping an unselected row opens a confirmation
 * dialog. On confirm, the skin directory is saved to SkinEngine (or cleared for a skin with no
 * directory), and the stored selection tag may be rewritten from MApplication.compareCurrentDate
 * checks. The app then starts its welcome activity and kills its own process, so the new skin is
 * applied on the next launch.
 */
package com.telratec.m.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.app.MApplication;
import com.telratec.m.event.EventKillApp;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.ModelSkin;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.widget.SwitchDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AdapterSkin extends BasicAdapter<ModelSkin> {
    public  boolean isDelete = false;
    private onResendClickListener listener;
    private int itemWidth;


    /**
     * The height argument is stored in itemWidth and written to the log.
     */
    public AdapterSkin(Context context, int hight,List<ModelSkin> dataInfoList) {
        super(context, dataInfoList);
        this.itemWidth = hight;
        LogUtils.e("itemWidth=======" + itemWidth);
    }




    public void setOnRightItemClickListener(
            onResendClickListener listener) {
        this.listener = listener;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        final ModelSkin info = getItem(position);
        // A row is reused only when its tag holds this adapter's ViewHolder; otherwise item_skin
        // is inflated and its child views are looked up once and cached in the tag.
        if (convertView != null
                && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_skin, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (SimpleDraweeView) convertView
                    .findViewById(R.id.icon);
            // Both images are given a 2:1 width-to-height ratio, so their height follows the
            // measured width, e.g. a 300 px wide icon is 150 px tall.
            viewHolder.icon.setAspectRatio(2f);

            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tag = convertView.findViewById(R.id.tag);
            viewHolder.mark = (SimpleDraweeView) convertView.findViewById(R.id.mark);

            viewHolder.mark.setAspectRatio(2f);
            convertView.setTag(viewHolder);
        }

        // Tag and mark are hidden on every bind because a recycled row may still show them from a
        // selected skin; only the selected branch below turns them back on.
        viewHolder.tag.setVisibility(View.GONE);
        viewHolder.mark.setVisibility(View.GONE);

        viewHolder.name.setText(info.name);

        FrescoUtils.showImage(viewHolder.icon,"file://"+info.tumPath);

        if(info.isSelected == true){
            viewHolder.tag.setVisibility(View.VISIBLE);
            // The listener is cleared because a recycled row may carry one from an unselected
            // skin; otherwise tapping the current skin would offer to switch to it again.
            convertView.setOnClickListener(null);
            viewHolder.mark.setVisibility(View.VISIBLE);
        }else{
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SwitchDialog(mContext,"更换皮肤会自动重启App，你想要继续吗？", "继续", "取消", new SwitchDialog.SwitchDialogClick() {
                        @Override
                        public void ok() {
                            // An empty dir means no skin directory: the saved path is cleared and
                            // the engine is uninitialized. Otherwise the directory is saved and
                            // the engine reloads resources and resource ids from it.
                            if (TextUtils.isEmpty(info.dir)) {
                                SkinEngine.saveSkinPath("");
                                SkinEngine.getInstances().unInit();
                                SkinEngine.getInstances().run();
                            } else {
                                SkinEngine.saveSkinPath(info.dir);
                                SkinEngine.getInstances().init(
                                        mContext.getResources());
                                SkinEngine.getInstances().initResourceId();
                            }

                            // The selection tag is reconsidered only when none is stored or it
                            // equals "1". It becomes "1" when the first compareCurrentDate call
                            // returns false and the second true. It becomes "2" when the second
                            // returns false and the third true. In every other case the stored tag
                            // stays as it was.
                            String selectTag = SkinEngine.getSkinSelect();
                            if (TextUtils.isEmpty(selectTag) || "1".equals(selectTag)) {
                                boolean less7 = MApplication
                                        .compareCurrentDate("2016-2-7");
                                boolean less14 = MApplication
                                        .compareCurrentDate("2016-2-14");
                                boolean less15 = MApplication
                                        .compareCurrentDate("2016-2-15");

                                if (!less7 && less14) {
                                    SkinEngine.saveSkinSelect("1");
                                } else if (!less14 && less15) {
                                    SkinEngine.saveSkinSelect("2");
                                }
                            }
                            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
                            // activity. EventKillApp is posted before killProcess so subscribers
                            // get it while the process still runs. If anything throws, it is only
                            // logged: the skin stays saved but the app is not restarted.
                            try {
                                // Relaunch the app so the new skin is applied
                                Intent intent = new Intent();
                                intent.setAction("com.telratec.m.relauncher");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setComponent(new ComponentName(
                                        mContext, "com.telratec.m.activity.WelcomeActivity"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                EventBus.getDefault().post(new EventKillApp());
                                android.os.Process.killProcess(android.os.Process.myPid());

                            } catch (Throwable e) {
                                LogUtils.e("e=========" + e.getMessage());
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    }).show();
                }
            });
        }

        return convertView;
    }

    public interface onResendClickListener {
        void onResendClick(int position,ModeContext object);
    }
    public interface OnRightItemClickListener {
        void onRightClick(View v, int position);
    }

    private class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        SimpleDraweeView mark;
        View tag;
    }
}

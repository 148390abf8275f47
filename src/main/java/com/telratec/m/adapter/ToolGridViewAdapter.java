/*
 * Fills a grid of tool cells, each an icon and a name, and reports taps to the listener given to
 * setOnItemClickListener. getView sets each cell's height from the grid's column count, then picks
 * the icon from a disabled remote icon, a normal remote icon, or a local drawable taken from the
 * images array by targetIndex. updateItemImage replaces one entry of that array and redraws, so
 * items pointing at that index show the new drawable. Items with type -1 render as blank cells.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.model.GameToolItem;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FrescoUtils;

import java.util.List;

public class ToolGridViewAdapter extends BasicAdapter<GameToolItem> {

    /**
     * Local drawable ids indexed by GameToolItem.targetIndex; five entries, so valid indices are 0
     * to 4.
     */
    private int[] images;

    private onItemClickListener mOnItemClickListener;

    public ToolGridViewAdapter(Context context, List<GameToolItem> toolItemList) {
        super(context, toolItemList);

        images = new int[] {R.drawable.icon_tool_scan, R.drawable.icon_tool_unlock, R.drawable.icon_tool_kick, R.drawable.icon_tool_server, R.drawable.icon_tool_scan};
    }

    public void setOnItemClickListener(onItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    /**
     * position indexes the images array, not the adapter's items; notifyDataSetChanged makes
     * getView run again so the new drawable is shown.
     */
    public void updateItemImage(int position, int value) {
        if(images != null) {
            images[position] = value;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tools, parent, false);

            viewHolder.image = (SimpleDraweeView)convertView.findViewById(R.id.icon);
            viewHolder.text = (TextView)convertView.findViewById(R.id.tool_item_text_id);

            convertView.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) convertView.getTag();

        ViewGroup.LayoutParams params = convertView.getLayoutParams();

        // Falls back to 4 columns when the parent is not a GridView; 3 columns give 100dp cells,
        // any other count gives 90dp.
        int columnNum = 4;
        if(parent instanceof GridView) {
            columnNum = ((GridView)parent).getNumColumns();
        }
        if(columnNum == 3) {
            params.height = DensityUtil.dip2px( mContext, 100);
        }else
            params.height = DensityUtil.dip2px( mContext, 90);

        convertView.setLayoutParams(params);

        final GameToolItem info = getItem(position);
        // Type -1 marks an empty cell: its text is cleared and its image removed from layout.
        if (info.type != -1) {
            viewHolder.text.setText(info.name);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setAspectRatio(1.f);

            // A disabled icon is used only for state 0 with a non-empty disabled URL; otherwise
            // the normal URL is used, and the local drawable only when that URL is empty, the type
            // is 1 and targetIndex is above 0.
            if(info.state == 0 && !TextUtils.isEmpty(info.iconDisabled)) {
                FrescoUtils.showImage(viewHolder.image, info.iconDisabled);
            }else if (!TextUtils.isEmpty(info.iconNormal)) {
                viewHolder.image.setBackgroundResource(R.drawable.transparent);
                FrescoUtils.showImage(viewHolder.image, info.iconNormal);
            } else if (info.type == 1 && info.targetIndex > 0) {
                // A res-scheme URI whose path is the resource id, e.g. targetIndex 2 loads
                // images[2].
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(images[info.targetIndex]))
                        .build();
                viewHolder.image.setImageURI(uri);
            }

        } else {
            viewHolder.text.setText("");
            viewHolder.image.setVisibility(View.GONE);
        }
        // Set on every bind so a recycled cell reports its current position and item; the field is
        // read at click time, so a listener set later still receives taps.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(position, info);

            }
        });

        return convertView;
    }
    /**
     *
     *ViewHolder for element view cache
     */
    private class ViewHolder {

        SimpleDraweeView image;// image of grid element

        TextView text;// text of grid element
    }

    public interface onItemClickListener {
        void onItemClick(int index, GameToolItem toolItem);
    }
}

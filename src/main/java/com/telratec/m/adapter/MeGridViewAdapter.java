/*
 * Supplies a fixed grid of nine entries, each an icon and a label taken from two parallel arrays
 * by position, and ignores any backing data list. While binding the entries at positions 3, 4 and
 * 5, it keeps their red-dot views in fields so the three public show methods can toggle those dots
 * later from outside. It sets their first state from the EventNewMessage given to the constructor.
 */
package com.telratec.m.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicAdapter;
import com.telratec.m.R;
import com.telratec.m.event.EventNewMessage;
import com.telratec.m.model.VideoInfo;

public class MeGridViewAdapter extends BasicAdapter<VideoInfo> {

    /**
     * Indexed by grid position in step with texts. The two arrays must keep the same length and
     * order, since getCount reads only this one and getView hard-codes positions 3, 4 and 5 to the
     * comment, praise and message entries.
     */
    private int[] images = {R.drawable.account_manage_icon, R.drawable.my_channel_icon, R.drawable.my_feed_icon, 
            R.drawable.my_comment_icon, R.drawable.my_praise_icon, R.drawable.my_message_icon, R.drawable.my_gift_icon, R.drawable.my_favorite_icon,
            R.drawable.download_icon};
    
    private int[] texts = {R.string.account_management, R.string.my_channel, R.string.my_feed, 
            R.string.my_comment, R.string.my_praise, R.string.my_message, R.string.my_gift, R.string.my_favorite,
            R.string.download_management};
    
    /**
     * Set only once getView has bound the matching position; until then the show method for that
     * dot does nothing.
     */
    private View messgageRedPointView;
    private View commentRedPointView;
    private View praiseRedPointView;
    private EventNewMessage eventNewMessage;

    public MeGridViewAdapter(Context context, EventNewMessage eventNewMessage) {
        // No data list is passed; the grid size comes from the images array, not from the base
        // adapter's data.
        super(context, null);
        this.eventNewMessage = eventNewMessage;
    }
    
    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tools, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.tool_item_image_id);
            viewHolder.text = (TextView) convertView.findViewById(R.id.tool_item_text_id);
            viewHolder.redPoint = convertView.findViewById(R.id.red_point);
            // The holder is stored as the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.image.setImageResource(images[position]);
        viewHolder.text.setText(texts[position]);
        
        // Index 5 is the message entry in both arrays. Its dot view is kept for later updates, and
        // when a new-message event was given, its current flag sets the dot at once.
        if (position == 5) {
            messgageRedPointView = viewHolder.redPoint;
            if (eventNewMessage != null) {
                showMessageRedPoint(eventNewMessage.isHasNewMessage());
            }
        }
        else if (position == 3) {
            commentRedPointView = viewHolder.redPoint;
            if (eventNewMessage != null) {
                showCommentRedPoint(eventNewMessage.isHasNewComment());
            }
        }
        else if (position == 4) {
            praiseRedPointView = viewHolder.redPoint;
            if (eventNewMessage != null) {
                showPraiseRedPoint(eventNewMessage.isHasNewPraise());
            }
        }
        
        return convertView;
    }
    
    private class ViewHolder{
        ImageView image;
        TextView text;
        View redPoint;
    }
    
    /**
     * Shows the dot for true and removes it from layout with GONE for false. It uses whichever
     * view the last getView call for position 5 stored.
     */
    public void showMessageRedPoint(boolean isShow) {
        if(messgageRedPointView != null) {
            if(isShow) {
                messgageRedPointView.setVisibility(View.VISIBLE);
            }
            else {
                messgageRedPointView.setVisibility(View.GONE);
            }
        }
    }
    
    public void showCommentRedPoint(boolean isShow) {
        if(commentRedPointView != null) {
            if(isShow) {
                commentRedPointView.setVisibility(View.VISIBLE);
            }
            else {
                commentRedPointView.setVisibility(View.GONE);
            }
        }
    }
    
    public void showPraiseRedPoint(boolean isShow) {
        if(praiseRedPointView != null) {
            if(isShow) {
                praiseRedPointView.setVisibility(View.VISIBLE);
            }
            else {
                praiseRedPointView.setVisibility(View.GONE);
            }
        }
    }

}

/*
 * Builds the hot-channel block: a banner carousel, a horizontal list of channels and two more
 * buttons. The constructor inflates the layout and applies skin colours, then binds the adapter
 * and click handlers. Those handlers open ContentActivity with the channel, channel category or
 * hot group fragment. initBanner is a separate call that sizes and starts the banner. Touch states
 * reported by the banner's ViewFlow decide whether the parent may intercept touch events.
 */
package com.telratec.m.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.adapter.TopViewAdapter;
import com.telratec.m.fragment.FragmentChannel;
import com.telratec.m.fragment.FragmentChannelCategory;
import com.telratec.m.fragment.FragmentSNSHotGroup;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.skin.SkinEngine;
import com.telratec.m.utils.ViewUtils;

public class ViewHotChannel implements ViewFlow.ViewTouchListener {

    private LinearLayout mianLL;

    /**
     * Its adapter must return ModeSNSChannel items, since the item click casts getItem to that
     * type.
     */
    private HorizontalListView image_gridview;

    private View channel_more;
    private View topic_more_ll;
    private View topic_more;

    private Context mContext;

    public ViewHotChannel(Context context, BaseAdapter adapter) {
        mContext = context;
        // init inflates with mContext, so the field has to be set first.
        init();
        image_gridview.setAdapter(adapter);
        image_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                ModeSNSChannel info = (ModeSNSChannel) image_gridview.getAdapter().getItem(position);
                // The tapped channel item is passed to the launched fragment as its argument.
                ContentActivity.Launcher(mContext, FragmentChannel.class, info);
            }
        });
        channel_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentActivity.Launcher(mContext, FragmentChannelCategory.class, null);
            }
        });
        topic_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentActivity.Launcher(mContext, FragmentSNSHotGroup.class, null);
            }
        });

    }

    private void init() {
        mianLL = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.layout_hot_channel, null);

        image_gridview = (HorizontalListView) mianLL
                .findViewById(R.id.image_gridview);

        channel_more = (View) mianLL.findViewById(R.id.channel_more);

        topic_more = (View) mianLL.findViewById(R.id.topic_more);
        // Container whose visibility the host sets through setTopicMoreLLVisibility.
        topic_more_ll =  mianLL.findViewById(R.id.topic_more_ll);

        skinCompatibility();
    }

    private void skinCompatibility() {
        // Only skin ids "3" and "4" override the button backgrounds and the two title tag colours;
        // any other value, empty or null, keeps the layout defaults.
        String skinId = SkinEngine.getSkinPath();
        if (!TextUtils.isEmpty(skinId) && "3".equals(skinId)) {
            channel_more.setBackgroundResource(R.drawable.xsj_bg_round_skin3_16r);
            topic_more.setBackgroundResource(R.drawable.xsj_bg_round_skin3_16r);
            mianLL.findViewById(R.id.hot_topic_title_tag).setBackgroundColor(Color.parseColor("#e30025"));
            mianLL.findViewById(R.id.hot_channel_title_tag).setBackgroundColor(Color.parseColor("#e30025"));

        } else if (!TextUtils.isEmpty(skinId) && "4".equals(skinId)) {
            channel_more.setBackgroundResource(R.drawable.xsj_bg_round_skin4_16r);
            topic_more.setBackgroundResource(R.drawable.xsj_bg_round_skin4_16r);
            mianLL.findViewById(R.id.hot_topic_title_tag).setBackgroundColor(Color.parseColor("#f04b7a"));
            mianLL.findViewById(R.id.hot_channel_title_tag).setBackgroundColor(Color.parseColor("#f04b7a"));
        }

    }

    public View getView() {
        return mianLL;
    }

    public void initBanner(TopViewAdapter bannerAdapter) {
        // mianLL is set during construction, so the check passes for any constructed instance.
        if (mianLL != null) {
            CircleFlowIndicator indicator = (CircleFlowIndicator) mianLL.findViewById(R.id.viewflowindic);
            ViewFlow flowView = (ViewFlow) mianLL.findViewById(R.id.viewflow);
            ViewGroup.LayoutParams params = flowView.getLayoutParams();
            // Banner height follows the screen width at 276:640; a 1080 px wide screen gives 1080
            // * 276 / 640 = 465 px, since integer division drops the .75.
            params.height = mContext.getResources().getDisplayMetrics().widthPixels * 276 / 640;
            flowView.setLayoutParams(params);
            // Passing this as the touch listener routes the banner's touch state to setTouchState
            // below.
            ViewUtils.runTopView(flowView, bannerAdapter, indicator, this);
        }
    }

    public void setTopicMoreLLVisibility(int visibility) {
        topic_more_ll.setVisibility(visibility);
    }

    @Override
    public void setTouchState(boolean isTouched) {
        // mianLL must already be attached to a parent; getParent returns null before that and the
        // call would throw. While touched, the parent may intercept; otherwise interception is
        // blocked.
        if (isTouched) {
            mianLL.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            mianLL.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}

/*
 * Compound view that lays out a filter label over a separate background view, sized so three cells
 * share the screen width. Sizes are computed once in the constructor from screen size and density.
 * Two methods switch it between a selected look (red text and selected drawable) and a normal look
 * (grey text and normal drawable).
 */
package com.telratec.m.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratec.m.R;
import com.telratec.m.utils.UIUtils;

public class HeroFilterTextView extends RelativeLayout {

    private RelativeLayout layout;
    private TextView background;
    private TextView text;
    int width;
    int height;
    LayoutParams strokeLayoutParams;
    int layoutHeight;
    LayoutParams layoutParams;

    public HeroFilterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hero_filter_text_view, this);
        layout = (RelativeLayout) findViewById(R.id.rl_layout_hero_filter_textview);

        background = (TextView) findViewById(R.id.tv_bg_hero_filter);
        text = (TextView) findViewById(R.id.tv_text_hero_filter);

         // The first screen-size value minus 90 dp is cast to int before dividing by 3, e.g. 1080
         // px at density 3.0 gives (1080 - 270) / 3 = 270 px.
         width = (int) (UIUtils.getScreenSize()[0] - (90*UIUtils.getScreenDensity())) / 3;
        // A 25 dp background height, 75 px at density 3.0, sits centred inside the 36 dp (108 px)
        // outer layout.
        height = (int) (25 * UIUtils.getScreenDensity());

        strokeLayoutParams = new LayoutParams(width,
                height);
        strokeLayoutParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        background.setLayoutParams(strokeLayoutParams);
        layoutHeight = (int) (36 * UIUtils.getScreenDensity());


        layoutParams = new LayoutParams(width,
                layoutHeight);
        layout.setLayoutParams(layoutParams);
    }

    public void setText(String str) {
        text.setText(str);
    }

    public void  setBackgroundRed(){
        // Background and text colour change together, and setBackgroundNull reverses both.
        background.setBackgroundResource(R.drawable.bg_btn_hero_filter_selected);
        text.setTextColor(this.getResources().getColor(R.color.m_f2321d_color));
    }

    public void setBackgroundNull(){
        background.setBackgroundResource(R.drawable.bg_btn_hero_filter_normal);
        text.setTextColor(this.getResources().getColor(R.color.kalagame_text_grey_dark));

    }



}

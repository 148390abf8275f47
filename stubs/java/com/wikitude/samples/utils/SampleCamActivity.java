// Stand-in for the Wikitude sample SampleCamActivity (com.wikitude.samples.utils), the AR camera screen that
// claims a treasure. There is no AR engine or camera here: a dark camera surface shows the treasure of the
// ModelARData it was started with (the extra DATA) as a plain gold disc with its name. A tap on it is the catch:
// SNSData.getLotteryAward with that DATA as JSON; a good answer posts EventARBoom with the award won (none when
// the answer holds none) for the map and closes the screen; a refused one shows the server's message and the
// screen stays open for another try. Back closes it.
package com.wikitude.samples.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.m.data.SNSData;
import com.telratec.m.event.EventARBoom;
import com.telratec.m.model.ModelARData;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelGetAwardList;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

public class SampleCamActivity extends Activity {
    public static final String DATA = "sample_cam_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ModelARData data = (ModelARData) getIntent().getSerializableExtra(DATA);
        FrameLayout surface = new FrameLayout(this);
        surface.setBackgroundColor(Color.BLACK);
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        disc.getPaint().setColor(Color.rgb(230, 180, 40));
        TextView treasure = new TextView(this);
        treasure.setBackground(disc);
        treasure.setTextColor(Color.BLACK);
        treasure.setGravity(Gravity.CENTER);
        treasure.setText(data == null || data.npc_info == null ? "宝藏" : "宝藏 " + data.npc_info.index);
        surface.addView(treasure, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(surface);
        if (data == null) {
            return;
        }
        treasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SNSData.getLotteryAward(1, new Gson().toJson(data), new NetResponseListener() {
                    @Override
                    public void onSuccess(int requestId, Object response) {
                        NetModelGetAwardList won = (NetModelGetAwardList) response;
                        boolean any = won.data != null && !won.data.isEmpty();
                        EventBus.getDefault().post(new EventARBoom(any ? won.data.get(0) : null));
                        finish();
                    }

                    @Override
                    public void onError(int requestId, XSJNetError error) {
                        ToastUtil.showToast(SampleCamActivity.this, error.getMessage());
                    }

                    @Override
                    public void onCache(int requestId, String cache) {
                    }
                });
            }
        });
    }
}

// Stand-in for the Wikitude sample SampleCamActivity (com.wikitude.samples.utils), the AR camera screen.
// There is no AR engine or camera here: it shows a dark camera surface with the place it was started for
// (the Serializable extra DATA) and closes on Back.
package com.wikitude.samples.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.Serializable;

public class SampleCamActivity extends Activity {
    public static final String DATA = "sample_cam_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable data = getIntent().getSerializableExtra(DATA);
        TextView surface = new TextView(this);
        surface.setBackgroundColor(Color.BLACK);
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        surface.setText(data == null ? "AR" : "AR: " + data.getClass().getSimpleName());
        setContentView(surface);
    }
}

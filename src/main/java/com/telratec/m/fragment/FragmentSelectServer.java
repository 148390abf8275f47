/*
 * Reads app-server and IM-server hosts and ports from four text fields and, on OK, passes them to
 * GameMsgController.resetServer and closes the screen. Nothing is loaded, and the fields start
 * with whatever the layout gives them.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.controller.GameMsgController;

public class FragmentSelectServer extends BasicFragment implements View.OnClickListener {

    private EditText mAppServerHostView;
    private EditText mAppServerPortView;
    private EditText mIMServerHostView;
    private EditText mIMServerPortView;

    @Override
    protected void initView() {
        mAppServerHostView = (EditText) parentView.findViewById(R.id.appserver_host);
        mAppServerPortView = (EditText) parentView.findViewById(R.id.appserver_port);
        mIMServerHostView = (EditText) parentView.findViewById(R.id.imserver_host);
        mIMServerPortView = (EditText) parentView.findViewById(R.id.imserver_port);
        Button button = (Button) parentView.findViewById(R.id.ok);
        button.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_select_server;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Hosts are passed on exactly as typed, with no trimming and no check for empty
                // text.
                String appHost = mAppServerHostView.getText().toString();
                // Port text that is empty or not a number is rejected here,
                // before resetServer is called.
                int appPort;
                int imPort;
                try {
                    // Ports are not range-checked, so 0, -1 or 70000 all parse and reach
                    // resetServer.
                    appPort = Integer.parseInt(mAppServerPortView.getText().toString());
                    imPort = Integer.parseInt(mIMServerPortView.getText().toString());
                } catch (NumberFormatException e) {
                    // Returning here also skips onBackPressed, so the screen stays open with the
                    // entered values.
                    return;
                }
                String imHost = mIMServerHostView.getText().toString();
                GameMsgController.newInstance().resetServer(appHost, appPort, imHost, imPort);
                // The screen closes only after resetServer has been called with all four values.
                getActivity().onBackPressed();
                break;
        }
    }
}

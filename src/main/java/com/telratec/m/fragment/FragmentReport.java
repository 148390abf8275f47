/*
 * Collects report text for the item described by a ModelDialogOption argument and submits it
 * through SNSData.createReport under request id 1. The create button validates the text first.
 * Success shows a toast and closes the activity, while an error only shows a toast, so the user
 * can edit the text and send again.
 */
package com.telratec.m.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModelDialogOption;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ToastUtil;

import java.io.Serializable;

/**
 * 举报UI
 */
public class FragmentReport extends BasicFragment implements View.OnClickListener {
    private EditText text;
    private ModelDialogOption mModel;

    @Override
    protected void initView() {
        Serializable data = getArguments().getSerializable("arguments");
        // Without a ModelDialogOption there is nothing to report, so the activity is finished;
        // execution still continues into the view setup below.
        if (data != null && data instanceof ModelDialogOption) {
            mModel = (ModelDialogOption) data;


        } else {
            getActivity().finish();
        }

        parentView.findViewById(R.id.back).setOnClickListener(this);
        parentView.findViewById(R.id.create).setOnClickListener(this);
        text = (EditText) parentView.findViewById(R.id.text);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_repot;
    }

    @Override
    protected void onLoadData() {

    }

    protected NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:

                    ToastUtil.showToastCenterShort(getActivity(), "举报成功");
                    getActivity().finish();

                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // The screen stays open on error and keeps the typed text.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.create:
                if (checkInputEnable()) {//檢測是否可提交

                    // Sends the entered text together with the model's type and id and the account
                    // token from AccountHelper.
                    SNSData.createReport(1, text.getText().toString(), mModel.type, mModel.id, AccountHelper.getToken(), mNetResponseListener);
                }
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }

    private boolean checkInputEnable() {
        boolean enable = true;
        // Only an empty field is rejected; text made of spaces passes, because TextUtils.isEmpty
        // checks length alone.
        if (TextUtils.isEmpty(text.getText().toString())) {
            ToastUtil.showToastCenterShort(getActivity(), "请输入内容");
            enable = false;
        }
        return enable;
    }
}

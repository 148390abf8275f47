/*
 * Shows a result image for a user type passed in the "arguments" bundle entry. When the start
 * button is tapped, it fetches keywords for that type and then opens MainActivity. A reply with at
 * least one result stores the first result's keywords under the "sns_tag" setting. An error stores
 * a fixed default tag instead, so the main screen opens after a reply of either kind.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.data.UpdateData;
import com.telratec.m.model.KeyWordsResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.LogUtils;

import java.io.Serializable;

public class FragmentUserAttribute extends BasicFragment implements View.OnClickListener {
    private ImageView mAttributeImage;
    private int mType = 1;
    
    @Override
    protected void initView() {
	parentView.findViewById(R.id.start_button).setOnClickListener(this);
	mAttributeImage = (ImageView) parentView.findViewById(R.id.attribute_icon);

	Serializable data = getArguments().getSerializable("arguments");

	// The argument must be an Integer. A value of 1 picks one image and any other value picks the
	// second, and the same value is sent with the keyword request.
	mType = (Integer) data;

	LogUtils.d("mType:" + mType);
	if (mType == 1) {
	    mAttributeImage.setImageResource(R.drawable.result_attribute_ab);
	} else {
	    mAttributeImage.setImageResource(R.drawable.result_attribute_cd);
	}

    }
    
    @Override
    protected int getLayout() {
	return R.layout.fragment_user_attribute;
    }
    
    @Override
    protected void onLoadData() {
	UpdateData.getUserKeyWords(1, KeyWordsResp.class, mType, mNetResponseListener);
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
	@Override
	public void onSuccess(int requestId, Object response) {
	    KeyWordsResp resp = (KeyWordsResp) response;

	    // A null or empty reply leaves the stored tag unchanged but still moves on to the main
	    // screen.
	    if (resp != null && !resp.getResults().isEmpty()) {
		FileUtils.writeSetting("sns_tag", resp.getResults().get(0).getKeywords());

		LogUtils.d("snstag:" + resp.getResults().get(0).getKeywords());
	    }

	    enterMainActivity();
	}
	
	@Override
	public void onCache(int requestId, String response) {
	    
	}
	
	@Override
	public void onError(int requestId, XSJNetError error) {
	    // 发生网络问题直接进入主界面
	    FileUtils.writeSetting("sns_tag", "剑世|剑网3");
	    enterMainActivity();
	}
    };
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.start_button:
	    onLoadData();
	    break;
	}
    }
    
    /**
     * 进入主界面
     * 
     */
    private void enterMainActivity() {
	Intent intent = new Intent();
	intent.setClass(getActivity(), MainActivity.class);
	startActivity(intent);
    }
}

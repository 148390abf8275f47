/*
 * Shows the detail of one message: its title, its description and, when it carries codes, a list
 * of them through AdapterMessagePackage. The MessageInfo is read from the "arguments" key of the
 * fragment arguments, and the back button returns to the previous screen.
 */
package com.telratec.m.fragment;

import android.view.View;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.adapter.AdapterMessagePackage;
import com.telratec.m.model.MessageInfo;
import com.telratec.m.widget.ListLinearLayout;

import java.io.Serializable;

/**
 * 礼包详情
 */
public class FragmentMessagePackage extends BasicFragment implements View.OnClickListener {
    /**
     * Created only when codeForm has at least one entry; stays null otherwise.
     */
    private AdapterMessagePackage adapter;
    private MessageInfo msgInfo;


    @Override
    protected void initView() {
        // A non-MessageInfo argument triggers back navigation, and the rest of the view setup
        // is skipped.
        Serializable data = getArguments() != null ? getArguments().getSerializable("arguments") : null;
        if (data != null && data instanceof MessageInfo) {
            this.msgInfo = (MessageInfo)data;
        } else {
            getActivity().onBackPressed();
            return;
        }

        TextView topTitle = (TextView) parentView.findViewById(R.id.top_title_text);
        topTitle.setText(msgInfo.getTitle());
        parentView.findViewById(R.id.backview_id).setOnClickListener(this);

        TextView detailContent = (TextView)parentView.findViewById(R.id.gift_detail_content);
        detailContent.setText(msgInfo.getDescription());

        // A null or empty codeForm leaves gift_list without an adapter.
        if (msgInfo.codeForm != null && msgInfo.codeForm.size() > 0) {
            adapter = new AdapterMessagePackage(getActivity(), msgInfo.codeForm);
            ListLinearLayout giftList = (ListLinearLayout)parentView.findViewById(R.id.gift_list);
            giftList.setAdapter(adapter);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_message_gift_detail;
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.backview_id:
                getActivity().onBackPressed();
                break;
        }
    }
}

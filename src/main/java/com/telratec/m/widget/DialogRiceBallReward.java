/*
 * Fragment dialog that shows the number of rice balls earned, formatted through rice_ball_fomat,
 * and closes on its one button. The count travels in the fragment's arguments bundle, which the
 * platform keeps when it recreates the fragment. onCreateView expects that bundle, so instances
 * come from newInstance.
 */
package com.telratec.m.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telratec.m.R;

/**
 * 饭团奖励弹框：显示这次得到的饭团数，确定后关闭
 */
public class DialogRiceBallReward extends DialogFragment implements View.OnClickListener {

    public static DialogRiceBallReward newInstance(int rewardCredit) {
        DialogRiceBallReward dialog = new DialogRiceBallReward();
        Bundle bundle = new Bundle();
        // The key "arguments" must match the one that onCreateView reads back.
        bundle.putInt("arguments", rewardCredit);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate because the dialog is built from this style afterwards;
        // STYLE_NO_TITLE drops the platform title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.gc_kala_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_rice_ball_reward, container, false);
        int rewardCredit = getArguments().getInt("arguments");
        ((TextView) view.findViewById(R.id.context)).setText(getString(R.string.rice_ball_fomat, rewardCredit));
        view.findViewById(R.id.submit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the submit view gets this listener, so any click dismisses.
        dismiss();
    }
}

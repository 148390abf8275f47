// Stand-in for GridPasswordView (com.jungly.gridpasswordview), built in code: a row of six boxes over a hidden
// numeric EditText. Each change goes to onTextChanged with the text so far, and the sixth digit to
// onInputFinish. Digits show as dots unless setPasswordVisibility(true).
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library's view also has members such as setPassword, clearPassword and
 * togglePasswordVisibility, which this stub does not have.
 */
public class GridPasswordView extends LinearLayout {
    private static final int LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private final EditText mInput;
    private final TextView[] mCells = new TextView[LENGTH];
    private boolean mPasswordVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        // Here attrs reach only LinearLayout, so the library's own XML attributes (password
        // length, line and text colours, text size) have no effect: the view always has six
        // grey-bordered boxes with black 20sp text.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(2, Color.GRAY);
        border.setColor(Color.WHITE);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(20);
            cell.setBackground(border.getConstantState().newDrawable().mutate());
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            mCells[i] = cell;
        }
        mInput = new EditText(context);
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        mInput.setAlpha(0f);
        mInput.setCursorVisible(false);
        addView(mInput, new LayoutParams(1, 1));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                refresh();
                if (mListener != null) {
                    mListener.onTextChanged(psw);
                    if (psw.length() == LENGTH) {
                        mListener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mInput, 0);
                }
            }
        });
    }

    public void setPasswordVisibility(boolean visible) {
        mPasswordVisible = visible;
        refresh();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    public String getPassWord() {
        return mInput.getText().toString();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return mInput.requestFocus(direction, previouslyFocusedRect);
    }

    private void refresh() {
        String psw = mInput.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            mCells[i].setText(i < psw.length() ? (mPasswordVisible ? String.valueOf(psw.charAt(i)) : "\u25CF") : "");
        }
    }
}

/*
 * Shows one gift card. It is drawn at once from the CardInfo that the launcher passes in, then
 * drawn again from the server's card/info reply. initData is the only method that paints from
 * mCardInfo, so every reply first updates mCardInfo and then calls it. The claim button sends a
 * request only when the card is open and not yet claimed, and only for a logged-in user. A
 * successful claim stores the code, shows PackDialog and reports a custom task whose errors are
 * hidden. Launcher starts the screen plainly, while LauncherForResult uses REQUEST_CODE so the
 * caller can see the RESULT_OK that a claim sets.
 */
package com.telratec.m.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telratec.basic.BasicActivity;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.data.CardData;
import com.telratec.m.data.TaskData;
import com.telratec.m.event.EventRefreshContent;
import com.telratec.m.model.CardCodeResponse;
import com.telratec.m.model.CardDetailInfo;
import com.telratec.m.model.CardDetailResponse;
import com.telratec.m.model.CardInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.DateUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.PackDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 礼包详情：显示礼包（先用列表带来的数据，再用 card/info 的数据），可领取并复制激活码。
 * A claim posts EventRefreshContent(card id) so the gift list redraws that row, and sets
 * RESULT_OK.
 */
public class GiftDetailActivity extends BasicActivity implements View.OnClickListener {

    public static final String CARD_INFO = "card_info";
    /**
     * Request code used by LauncherForResult; callers compare it in their onActivityResult.
     */
    public static final int REQUEST_CODE = 2001;

    /**
     * Ids for the shared listener. The task report uses -1, which matches neither of them.
     */
    private static final int REQUEST_INFO = 1;
    private static final int REQUEST_GET_CODE = 2;

    public static void Launcher(Context context, CardInfo info) {
        Intent intent = new Intent(context, GiftDetailActivity.class);
        intent.putExtra(CARD_INFO, info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void LauncherForResult(Activity activity, CardInfo info) {
        Intent intent = new Intent(activity, GiftDetailActivity.class);
        intent.putExtra(CARD_INFO, info);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private CardInfo mCardInfo;
    private SimpleDraweeView mIconView;
    private TextView mTitleView;
    private TextView mCountView;
    private TextView mTimeView;
    private TextView mContentView;
    private View mCodeLayout;
    private TextView mCodeView;
    private TextView mButton;

    @Override
    protected int getLayout() {
        return R.layout.activity_gift_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, and the screen closes before any view is touched.
        mCardInfo = (CardInfo) getIntent().getSerializableExtra(CARD_INFO);
        if (mCardInfo == null) {
            finish();
            return;
        }
        findViewById(R.id.backview_id).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_title_text)).setText("礼包详情");
        mIconView = (SimpleDraweeView) findViewById(R.id.gift_icon);
        mTitleView = (TextView) findViewById(R.id.gift_title);
        mCountView = (TextView) findViewById(R.id.gift_count);
        mTimeView = (TextView) findViewById(R.id.gift_time);
        mContentView = (TextView) findViewById(R.id.gift_content);
        mCodeLayout = findViewById(R.id.code_ll);
        mCodeView = (TextView) findViewById(R.id.code);
        mButton = (TextView) findViewById(R.id.gift_button);
        findViewById(R.id.copy).setOnClickListener(this);
        mButton.setOnClickListener(this);
        // initData runs before the request, so the list's data is visible while card/info is
        // loading.
        initData();
        onLoadData();
    }

    @Override
    protected void onLoadData() {
        CardData.getCardInfo(REQUEST_INFO, mCardInfo.getId(), CardDetailResponse.class, mNetResponseListener);
    }

    private void initData() {
        FrescoUtils.showImage(mIconView, mCardInfo.getImgUrl());
        mTitleView.setText(mCardInfo.getTitle());
        try {
            // Both counts are numeric strings: a total of "100" and a count of "37" give
            // "还剩63个/100个". A null or non-numeric value throws NumberFormatException and empties
            // the text.
            int remainCount = Integer.parseInt(mCardInfo.getTotal()) - Integer.parseInt(mCardInfo.getCount());
            mCountView.setText(String.format("还剩%d个/%s个", remainCount, mCardInfo.getTotal()));
        } catch (NumberFormatException e) {
            mCountView.setText("");
        }
        // The times are seconds, as numeric strings.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Seconds times 1000 gives the milliseconds DateUtils formats; 60 becomes 60000. A
            // null or non-numeric time clears the line.
            long startTime = Long.parseLong(mCardInfo.getStartTime()) * 1000;
            long endTime = Long.parseLong(mCardInfo.getStop_time()) * 1000;
            mTimeView.setText("兑换期限:" + DateUtils.formatDate(startTime, sdf) + "-" + DateUtils.formatDate(endTime, sdf));
        } catch (NumberFormatException e) {
            mTimeView.setText("");
        }
        mContentView.setText(mCardInfo.getContent());
        // The code row appears only when the card is claimed and a code is known.
        if (mCardInfo.getUserGet() == 1 && !TextUtils.isEmpty(mCardInfo.getCode())) {
            mCodeLayout.setVisibility(View.VISIBLE);
            mCodeView.setText(mCardInfo.getCode());
        } else {
            mCodeLayout.setVisibility(View.GONE);
        }
        updateButtonStatus(mCardInfo.getCardStatus(), mCardInfo.getUserGet());
    }

    /**
     * Same labels and colours as the gift list's button.
     */
    private void updateButtonStatus(int cardStatus, int userGet) {
        // A claimed card always shows "已领取" whatever its status. A status other than 0, -1, -2 or
        // -3 leaves the previous label as it is.
        if (userGet == 1) {
            mButton.setText("已领取");
        } else if (cardStatus == -1) {
            mButton.setText("未开始");
        } else if (cardStatus == 0) {
            mButton.setText("领取");
        } else if (cardStatus == -2) {
            mButton.setText("已结束");
        } else if (cardStatus == -3) {
            mButton.setText("已领完");
        }
        // The active blue style uses the same condition that onClick requires before it claims.
        if (cardStatus == 0 && userGet == 0) {
            mButton.setTextColor(getResources().getColor(R.color.main_blue_color));
            mButton.setBackgroundResource(R.drawable.blue_frame_shape_status);
        } else {
            mButton.setTextColor(getResources().getColor(R.color.text_aaaaaa_color));
            mButton.setBackgroundResource(R.drawable.gray_border_gray_bg_shape);
        }
    }

    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case REQUEST_INFO:
                    // A reply without tips keeps the data already shown.
                    CardDetailInfo detail = ((CardDetailResponse) response).getTips();
                    if (detail != null) {
                        // card/info may leave out a code the list already had.
                        if (TextUtils.isEmpty(detail.getCode())) {
                            detail.setCode(mCardInfo.getCode());
                        }
                        // CardDetailInfo is a CardInfo, so the server copy replaces the list's
                        // copy for every later read.
                        mCardInfo = detail;
                        initData();
                    }
                    break;
                case REQUEST_GET_CODE:
                    CardCodeResponse codeResponse = (CardCodeResponse) response;
                    // The card is marked claimed locally instead of being fetched again, so the
                    // button turns gray at once.
                    mCardInfo.setUserGet(1);
                    if (codeResponse.getTips() != null) {
                        mCardInfo.setCode(codeResponse.getTips().getCode());
                    }
                    initData();
                    new PackDialog(GiftDetailActivity.this, "领取成功", "恭喜您获得游戏礼包！").show();
                    // This goes through the same listener with id -1. The success switch has no
                    // case for it, and onError keeps quiet for it.
                    TaskData.doCustomTask(-1, "custom_get_gift", this);
                    EventBus.getDefault().post(new EventRefreshContent(mCardInfo.getId()));
                    setResult(RESULT_OK);
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // -1 is the task report, which shows nothing.
            if (requestId != -1) {
                ToastUtil.showToastCenterShort(GiftDetailActivity.this, error.getMessage());
            }
        }

        @Override
        public void onCache(int requestId, String data) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backview_id:
                finish();
                break;
            case R.id.gift_button:
                // In any other state the button does nothing.
                if (mCardInfo.getCardStatus() == 0 && mCardInfo.getUserGet() == 0) {
                    if (AccountHelper.isLogin()) {
                        CardData.getCode(REQUEST_GET_CODE, mCardInfo.getId(), CardCodeResponse.class, mNetResponseListener);
                    } else {
                        // A user who is not logged in is sent to the login screen instead of
                        // claiming.
                        LoginActivity.Launcher(this, null);
                    }
                }
                break;
            case R.id.copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the code held in mCardInfo, which a claim or card/info may have updated.
                cmb.setPrimaryClip(ClipData.newPlainText(null, mCardInfo.getCode()));
                ToastUtil.showToastCenterShort(this, "已经复制到粘贴板");
                break;
        }
    }
}

/*
 * Shows a centred popup list of games, dims the host activity while it is open, and reports the
 * chosen game through OnSelectedListener. On construction the adapter is filled from the locally
 * cached list; each opening then sends a network request, and the response listener replaces the
 * rows when mStart is 1 or appends them otherwise. loadMore, called through ListViewScrollUtil,
 * raises mStart before requesting again. The raw first-page response is written back to the cache
 * for the next construction. mGameId is shared state that clicks and responses update, that is
 * passed to the adapter, and that dismiss uses to default-select the first game.
 */
package com.telratec.m.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.adapter.GameListPopupAdapter;
import com.telratec.m.dao.CacheDBHelper;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.UpdateData;
import com.telratec.m.model.GameInfo;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.DensityUtil;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.List;

public class GameListPopup extends PopupWindow implements AdapterView.OnItemClickListener, ListViewScrollUtil.LoadData {

    OnSelectedListener mOnSelectedListener;
    private ListView listview;
    private Activity mContext;
    /**
     * Id of the current game; it may be null or empty until a response or a click sets it.
     */
    private String mGameId;
    private GameListPopupAdapter mGameListAdapter;

    /**
     * Receives this popup as its LoadData so it can call loadMore, and must get loadFinish after
     * each response.
     */
    private ListViewScrollUtil mListViewScrollUtil;

    public GameListPopup(Activity context, String gameId, OnSelectedListener onSelectedListener) {
        super();

        mGameId = gameId;
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View conentView = inflater.inflate(R.layout.popup_gamelist, null, true);

        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        TextView headView = new TextView(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(mContext, 45));
        headView.setText(R.string.select_game);
        headView.setTextColor(ContextCompat.getColor(mContext, R.color.text_888888_color));
        headView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        headView.setBackgroundResource(R.drawable.corner_round_top_white);
        headView.setPadding(DensityUtil.dip2px(mContext, 13), 0, 0, 0);
        headView.setLayoutParams(params);

        listview = (ListView) conentView.findViewById(R.id.listview);
        // This is null when no cache row exists or the JSON fails to parse, and the adapter is
        // built with that null as is.
        List<GameInfo> cacheData = getCacheData();
        mGameListAdapter = new GameListPopupAdapter(context, cacheData, mGameId);

        listview.setOnItemClickListener(this);

        mListViewScrollUtil = new ListViewScrollUtil(listview, mGameListAdapter, this);

        mOnSelectedListener = onSelectedListener;

        // 点击列表下方区域时关闭弹窗
        this.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The y value is relative to the popup content, so a touch below the list's bottom
                // edge counts as the empty area under the list; returning true consumes it.
                int viewY = (int) event.getY();
                if (viewY > listview.getHeight()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Reads the cached response for GAME_LIST_POPUP and returns its game list, swallowing any
     * parse or database exception.
     */
    private List<GameInfo> getCacheData() {
        try {
            CacheData gameListCache = getCacheData(CachKey.GAME_LIST_POPUP);
            if (gameListCache != null) {
                GameListResponse gameInfo = new Gson().fromJson(gameListCache.getValue(),
                        GameListResponse.class);
                return gameInfo.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {

            // Each opening starts again from page 1, so the coming response replaces the rows
            // instead of appending to them.
            mStart = 1;

            loadData();

            // The activity is dimmed to 60% opacity while the popup is open; dismiss puts alpha
            // back to 1.
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
            params.alpha = 0.60f;
            mContext.getWindow().setAttributes(params);

            this.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } else {
            // Calling this while showing closes the popup, so the method works as a toggle.
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // This runs on every close path, including outside touches, item clicks and request
        // errors, so the default selection below can fire from any of them.
        super.dismiss();
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = 1f;
        mContext.getWindow().setAttributes(params);

        // 尚未保存游戏信息时，默认选中第一个游戏
        if (!mGameListAdapter.isEmpty()) {
            // The first game is reported only when it is already the current id and no "game_info"
            // object is saved; for example, a response filled mGameId from its first row and the
            // user closed the list without picking.
            GameInfo info = (GameInfo) mGameListAdapter.getItem(0);
            if (mGameId != null && mGameId.equals(info.getGameId())
                    && FileUtils.readObjectFromFile("game_info") == null) {
                mOnSelectedListener.onSelected(info);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("onItemClick:" + position);
        try {

            GameInfo info = (GameInfo) parent.getAdapter().getItem(position);

            // Only a change of game is reported; clicking the current game just closes the popup,
            // and nothing is reported while mGameId is null.
            if (mGameId != null && !mGameId.equals(info.getGameId())) {
                mOnSelectedListener.onSelected(info);
                mGameId = info.getGameId();
                mGameListAdapter.setGameId(mGameId);
            }
            dismiss();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private void loadData() {
        UpdateData.getGameList(1, mNetResponseListener);
    }

    /**
     * It handles only api 1 and ignores any other id.
     */
    protected NetResponseListener mNetResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int api, Object response) {
            switch (api) {
                case 1:
                    try {
                        GameListResponse resp = (GameListResponse) response;
                        // When no game is chosen yet, the first returned game becomes the current
                        // one, which dismiss may then report.
                        if (TextUtils.isEmpty(mGameId) && resp.getData() != null
                                && !resp.getData().isEmpty()) {
                            mGameId = resp.getData().get(0).getGameId();
                            mGameListAdapter.setGameId(mGameId);
                        }
                        if (mStart == 1) {
                            mGameListAdapter.replace(resp.getData());

                        } else {
                            mGameListAdapter.add(resp.getData());
                        }
                        // This is called on both the success and exception paths, so the scroll
                        // helper always leaves its loading state.
                        mListViewScrollUtil.loadFinish(false);
                    } catch (Throwable th) {
                        mListViewScrollUtil.loadFinish(false);
                    }
                    break;
            }
        }

        @Override
        public void onError(int api, XSJNetError error) {
            ToastUtil.showToastCenterShort(GlobalData.application, error.getMessage());
            // Undoes the increment made by loadMore so mStart still matches the rows shown; it
            // never goes below 1.
            if (mStart > 1) {
                mStart--;
            }
            dismiss();
        }

        @Override
        public void onCache(int api, String response) {
            switch (api) {
                case 1:
                    // Only the first page is cached, so a later construction shows the start of
                    // the list.
                    if (mStart == 1) {
                        saveCacheData(CachKey.GAME_LIST_POPUP, response);
                    }
                    break;
            }
        }
    };
    /**
     * Current page number: 1 makes the next success replace the rows, and any higher value makes
     * it append them.
     */
    private int mStart = 1;

    @Override
    public void loadMore() {
        mStart++;
        loadData();
    }

    protected CacheData getCacheData(long cacheId) {
        return CacheDBHelper.getInstance(mContext).loadCacheData(cacheId);
    }

    /**
     * Writes only when no row exists for the id or the stored value differs, returning true in
     * that case, so an unchanged response costs one read and no write.
     */
    protected boolean saveCacheData(long id, String value) {
        boolean needSave = false;
        CacheData cache = getCacheData(id);
        if (cache == null || !cache.getValue().equals(value)) {
            needSave = true;
            CacheDBHelper.getInstance(mContext).saveCacheData(new CacheData(id, value));
        }
        return needSave;
    }

    public interface OnSelectedListener {

        void onSelected(GameInfo gameInfo);
    }
}

/*
 * Runs a channel search screen that shows recommended channels until the search box gets focus,
 * then fills one list with either saved search history (empty text) or paged search results. Focus
 * changes and typing post a SEARCH message to mMainHandler, and handleMessage decides which
 * adapter the list shows before calling the base class's onReLoad. The shared netResponseListener
 * handles both requests by id: id 0 for search pages and id 1 for recommendations. Each successful
 * search stores its keyword in the cached history list. A global layout listener tracks the
 * keyboard's height and resizes the content area when the keyboard appears or goes away.
 */
package com.telratec.m.fragment;

import android.graphics.Rect;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.LoginActivity;
import com.telratec.m.adapter.AdapterChannelHistory;
import com.telratec.m.adapter.AdapterChannelRecommend;
import com.telratec.m.adapter.AdapterChannelSearchResults;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.CacheData;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.ModeSNSChannel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.umeng.UMengHelper;
import com.telratec.m.utils.CachKey;
import com.telratec.m.utils.FileUtils;
import com.telratec.m.utils.ListViewScrollUtil;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.widget.ViewChannelDetailed;
import com.telratec.m.widget.WordWrapView;

import java.util.ArrayList;
import java.util.List;

public class FragmentChannelSearch extends BasicFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Word-wrapped grid of recommended channels, fed by mRecommendAdapter and visible only while
     * not searching.
     */
    private WordWrapView mRecommend;

    private ListView mListView;
    private EditText edittext;
    private TextView no_search_text;

    private ViewChannelDetailed headerView;

    /**
     * no_search_ll is the empty-result panel, which only a first search page with no channels
     * shows; context_ll is resized by the layout listener; title_ll's height is subtracted from
     * it.
     */
    private View no_search_ll, context_ll, title_ll, desc;

    /**
     * mListView switches between the history adapter and the results adapter, and isHistory
     * records which one is set.
     */
    private AdapterChannelHistory mSearchHistoryListViewAdapter;
    private AdapterChannelRecommend mRecommendAdapter;
    private AdapterChannelSearchResults mListViewAdapter;

    private ListViewScrollUtil mListViewScrollUtil;

    /**
     * Message code for a search; every sender removes pending SEARCH messages first, so at most
     * one is queued.
     */
    private final int SEARCH = 101;

    private boolean isSearch = false;


    @Override
    protected void initView() {

        // Any Throwable during setup shows a toast and leaves the screen through a back press.
        try {

            parentView.findViewById(R.id.back).setOnClickListener(this);
            parentView.findViewById(R.id.add_channel).setOnClickListener(this);

            mRecommendAdapter = new AdapterChannelRecommend(getActivity(), null);
            mSearchHistoryListViewAdapter = new AdapterChannelHistory(getActivity(), null, this);
            mListViewAdapter = new AdapterChannelSearchResults(getActivity(), null);

            mListView = (ListView) parentView.findViewById(R.id.pull_refresh_listview);

            mListViewScrollUtil = new ListViewScrollUtil(mListView, mListViewAdapter, this, true, false);

            mRecommend = (WordWrapView) parentView.findViewById(R.id.recommend);
            mRecommend.setAdapter(mRecommendAdapter);

            mListView.setOnItemClickListener(this);

            no_search_ll = parentView.findViewById(R.id.no_search_ll);

            context_ll = parentView.findViewById(R.id.context_ll);
            title_ll = parentView.findViewById(R.id.title_ll);
            desc = parentView.findViewById(R.id.desc);

            no_search_text = (TextView) parentView.findViewById(R.id.no_search_text);
            edittext = (EditText) parentView.findViewById(R.id.edittext);
            edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus runs a search at once, which shows history when the box is
                    // empty; losing focus returns to the recommendation layout only if the box is
                    // empty.
                    if (hasFocus) {
                        UMengHelper.onEvent("SRC_textbox");
                        reLayout(true);
                        mMainHandler.removeMessages(SEARCH);
                        mMainHandler.sendEmptyMessage(SEARCH);
                    } else if (TextUtils.isEmpty(edittext.getText().toString())) {
                        reLayout(false);
                    }
                }
            });
            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit cancels the pending search and schedules a new one 1000 ms later,
                    // so typing "abc" quickly triggers a single search about one second after the
                    // last key.
                    mMainHandler.removeMessages(SEARCH);
                    mMainHandler.sendEmptyMessageDelayed(SEARCH, 1000);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Keyboard height saved by the layout listener; a missing or non-numeric setting
            // leaves keyBoardHeight at 0.
            String keyBoardHeightStr = FileUtils.readSetting("keyboard");
            try {
                keyBoardHeight = Integer.parseInt(keyBoardHeightStr);
            } catch (Exception e) {
            }


            initLayoutListener();

            // Start in the recommendation layout; searching begins only after focus or typing.
            reLayout(false);

            getSearchRecommendChannel();
        } catch (Throwable e) {
            ToastUtil.showToast(getActivity(), "数据出错了，非常抱歉。");
            getActivity().onBackPressed();
        }
    }


    private void getSearchRecommendChannel() {
        // The leading 1 matches case 1 in netResponseListener, which loads the list into the
        // recommendation adapter.
        SNSData.searchRecommendChannel(1, AccountHelper.getToken(), netResponseListener);
    }


    /**
     * no_search_ll is hidden in both states; only a first results page with no channels shows it
     * again.
     */
    private void reLayout(boolean search) {
        isSearch = search;
        if (isSearch) {
            desc.setVisibility(View.GONE);
            mRecommend.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            no_search_ll.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            mRecommend.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            no_search_ll.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_channel_search;
    }


    @Override
    protected void onLoadData() {
        /**
         * 获取搜索结果
         */
        SNSData.searchChannel(0, mStart + 1, edittext.getText().toString(), AccountHelper.getToken(), netResponseListener);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SEARCH:
                // Cancels in-flight search requests so results for older text cannot arrive after
                // newer ones.
                NetHolder.cancelAllByTag(0);

                if (TextUtils.isEmpty(edittext.getText().toString())) {

                    mListViewAdapter.clear();

                    no_search_ll.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    CacheData cache = getCacheData(CachKey.SEARCH_HISTORY);
                    if (cache != null) {
                        List<String> channelList = new Gson().fromJson(cache.getValue(), new TypeToken<List<String>>() {
                        }.getType());
                        mSearchHistoryListViewAdapter.replace(channelList);

                        // The isHistory guard adds the footer and sets the history adapter only
                        // once; repeated empty searches just replace the rows.
                        if (!isHistory) {
                            isHistory = true;
                            mListView.addFooterView(getFooterView());
                            mListView.setAdapter(mSearchHistoryListViewAdapter);
                            mListViewScrollUtil.loadFinish(false);
                        }
                    }

                    return;
                }


                // getFooterView returns the same cached view each time, so this removes exactly
                // the footer added for history.
                mListView.removeFooterView(getFooterView());
                if (isHistory) {
                    isHistory = false;
                    mSearchHistoryListViewAdapter.clear();
                    mListView.setAdapter(mListViewAdapter);
                    mListViewScrollUtil.loadFinish(true);
                }

                onReLoad();

                UMengHelper.onEvent("SRC_Count");
                break;
        }
    }

    private boolean isHistory = false;

    private View footerView = null;

    public View getFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footview_clear, null);
            footerView.setTag("footer");
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCacheData(CachKey.SEARCH_HISTORY);
                    mSearchHistoryListViewAdapter.clear();
                }
            });
        }
        return footerView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                SystemUtils.hideKeyboard(edittext);
                break;

            case R.id.add_channel:
                UMengHelper.onEvent("SRC_CRTViewBTN");
                SystemUtils.hideKeyboard(edittext);
                if (AccountHelper.isLogin()) {
                    ContentActivity
                            .Launcher(getActivity(), FragmentChannelCreate.class, no_search_text.getText().toString());
                } else {
                    LoginActivity.Launcher(getActivity(), "LOGIN_FROM_CreatCHN");
                }
                break;
        }
    }


    protected NetResponseListener netResponseListener = new NetResponseListener() {

        @Override
        public void onSuccess(int requestId, Object response) {

            switch (requestId) {
                case 0:
                    NetModelSNSSearchChannel info = (NetModelSNSSearchChannel) response;

                    // On the first page, an empty result shows the no-result panel with the
                    // keyword, which add_channel later reads as the new channel's name.
                    if (mStart == 0) {
                        if (info.data.list == null || info.data.list.size() == 0) {

                            no_search_text.setText(info.data.key_word);

                            no_search_ll.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);

                            UMengHelper.onEvent("SRC_CRTView");
                        } else {
                            no_search_ll.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                            mListViewAdapter.replace(info.data.list);
                        }
                    } else {
                        // Later pages are appended to the rows already shown.
                        mListViewAdapter.add(info.data.list);
                    }

                    // The keyword is recorded after every successful page, not only the first;
                    // addHistory skips keywords already stored.
                    addHistory(info.data.key_word);

                    // With 10 rows per page and list_total 25: mStart 0 gives 10 <= 25 and mStart
                    // 1 gives 20 <= 25 (both true), while mStart 2 gives 30 <= 25 (false).
                    mListViewScrollUtil.loadFinish((mStart + 1) * 10 <= info.data.list_total);
                    break;

                case 1:
                    NetModelSNSSearchChannel recommendInfo = (NetModelSNSSearchChannel) response;

                    mRecommendAdapter.replace(recommendInfo.data.list);
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            // Errors from the search and recommendation requests both show the same short toast.
            ToastUtil.showToastCenterShort(getActivity(), error.getMessage());
        }

        @Override
        public void onCache(int requestId, String response) {

        }
    };


    private int keyBoardHeight = 0;
    private boolean isKeyBoardShowing = false;

    private void initLayoutListener() {
        final View mRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();

                mRootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = mRootView.getRootView().getHeight();
                // Window height minus visible frame height minus status bar; e.g. 1920 − 1100 − 60
                // = 760 px, which counts as the keyboard being shown.
                int heightDifference = screenHeight - (r.bottom - r.top);

                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    heightDifference -= getResources().getDimensionPixelSize(resourceId);
                }

                // A difference of 100 px or less counts as no keyboard.
                if (heightDifference > 100) {
                    if (keyBoardHeight != heightDifference) {
                        keyBoardHeight = heightDifference;

                        // Saved only when the measured height changes, for initView to read the
                        // next time.
                        FileUtils.writeSetting("keyboard", "" + keyBoardHeight);
                    }

                    if (!isKeyBoardShowing) {
                        isKeyBoardShowing = true;

                        // context_ll is set to the visible height minus the title bar, but only
                        // when the keyboard state flips, not on every layout pass.
                        int height = r.bottom - r.top;
                        ViewGroup.LayoutParams lp = context_ll.getLayoutParams();
                        lp.height = height - title_ll.getHeight();
                        context_ll.setLayoutParams(lp);
                    }
                } else {
                    if (isKeyBoardShowing) {
                        isKeyBoardShowing = false;

                        int height = r.bottom - r.top;
                        ViewGroup.LayoutParams lp = context_ll.getLayoutParams();
                        lp.height = height - title_ll.getHeight();
                        context_ll.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    /**
     * 列表点击,进入频道
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem is read from the adapter currently set on the list, which may be the history
        // adapter (keyword rows, searched again) or the results adapter (channel rows).
        Object item = parent.getAdapter().getItem(position);
        // History rows are strings; setSearchString puts the text in the box, and the text watcher
        // then schedules a search.
        if (item instanceof String) {
            setSearchString((String) item);
            return;
        }
        // Any other row comes from the results adapter and opens that channel.
        ModeSNSChannel info = (ModeSNSChannel) item;
        ContentActivity.Launcher(getActivity(), FragmentChannel.class, info);

        SystemUtils.hideKeyboard(edittext);
    }


    /**
     * Keeps a JSON list of keywords in the cache; a list that already holds more than 10 drops its
     * oldest before adding, so it can reach 11 entries, and a repeated keyword keeps its old
     * position.
     */
    private void addHistory(String key) {
        if (!TextUtils.isEmpty(key)) {
            CacheData cache = getCacheData(CachKey.SEARCH_HISTORY);
            List<String> channelList;
            if (cache != null) {
                channelList = new Gson().fromJson(cache.getValue(), new TypeToken<List<String>>() {
                }.getType());

                if (channelList == null) {
                    channelList = new ArrayList<String>();
                }

                boolean isNew = true;
                for (String s : channelList) {
                    if (s.equals(key)) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    if (channelList.size() > 10) {
                        channelList.remove(0);
                    }
                    channelList.add(key);
                }
            } else {
                channelList = new ArrayList<String>();
                channelList.add(key);
            }

            // Written back even when the keyword was already present and nothing changed.
            saveCacheData(CachKey.SEARCH_HISTORY, new Gson().toJson(channelList));
        }
    }


    /**
     * 设置搜索内容
     */
    public void setSearchString(String info) {
        // Does nothing before initView has bound edittext or when info is empty; the cursor is put
        // after the last character.
        if (edittext != null && !TextUtils.isEmpty(info)) {
            edittext.setText(info);
            edittext.setSelection(info.length());
        }
    }

}

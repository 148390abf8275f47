/*
 * Wraps the Umeng MobclickAgent analytics calls in static methods and carries the string ids they
 * report. init stores one Context in a static field, and every later onEvent, onEventBegin and
 * onEventEnd passes that same Context to MobclickAgent. init therefore has to run first; until it
 * does, these calls hand the SDK a null Context. The two onEvent overloads record a single event,
 * with or without a label, and flush right after. onEventBegin and onEventEnd mark the start and
 * end of a timed event under one id and do not flush.
 */
package com.telratec.m.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengHelper {
    /*
    VIDEO_CLICK_COUNT:短视频的点击数
    WANT_LOGIN_CLICK_COUNT:想登录才点击的行为
    RECHARGE_CLICK_COUNT:充值的点击数
    MORESET_CLICK_COUNT:更多按钮的点击
    CLEAR_CACHE_CLICK_COUNT:清除缓存点击
    EXIT_ACCOUNT_CLICK_COUNT:退出账号点击数
    HISTORY_EMPTY_CLICK_COUNT:清除历史
    SHARE_CLICK_COUNT:分享点击
    PROFILE_PV:profile页面pv
    ID_MANGEMENT_BUTTON_CLICK_COUNT:id管理点击
    SUBTAB_NEWS_PV:资讯
    SUBTAB_VIDEO_PV:短视频
    SUBTAB_XYJ_PV:小云间
    TAB_TOOL_PV:工具
    TAB_GAME_PV:游戏
    MYMSG_CLICK_COUNT:我的消息查看人数
    TAB_DISCOVER_CLICK_COUNT:发现
    TAB_HISTORY_CLICK_COUNT:历史
    TAB_MYCHN_CLICK_COUNT:我的频道
    GAMEPUSH_CLICK_COUNT:游戏push
    MYCHN_CLICK_COUNT:我的频道
    ADD_ID_CLICK_COUNT：添加故事id点击
    DEL_ID_CLICK_COUNT：删除故事id点击
    LETTER_ID_CLICK_COUNT：字母倒序
    CHANNEL_LIKE_CLICK_COUNT：频道点击喜欢按钮
    APP_CRASH_COUNT：应用崩溃
    ID_COUNT1：id为1
    ID_COUNT2：id为2
    ID_COUNT3：id为3
    ID_COUNT3_：id大于3
    QR_LOGIN_COUNT:二维码登录
    PUSH_ON：开启push
    PUSH_OFF:关闭push
    SHARE_WECHAT_COUNT:微信分享
    SHARE_WXROUND_COUNT:朋友圈分享
    SHARE_QQ_COUNT:QQ分享
    SHARE_QZONE_COUNT:Qzone分享
    SHARE_WEIBO_COUNT:微博分享
    SHARE_RR_COUNT:人人网分享
    SHARE_MSG_COUNT:短信分享
    SHARE_Cancel_COUNT:取消分享
    SHARE_COPY_COUNT:复制分享
    SHARE_TIEBA_COUNT:百度贴吧分享

    DYM_PSW_RESPOND_COUNT:动态密码响应数
    LOGIN_SUCCESS_USER_COUNT：登陆成功人数
    LOGIN_FAIL_USER_COUNT：登录失败人数
    VCODE_SUCCESS_USER_COUNT:验证码成功人数
    VCODE_FAIL_USER_COUNT:验证码失败人数
    XYJ_CHN1_MORE_CLICK_COUNT:推荐频道更多
    XYJ_CHN2_MORE_CLICK_COUNT:真实频道更多
    XYJ_CHN1_VIDEO_CLICK_COUNT:推荐频道视频点击
    XYJ_CHN2_VIDEO_CLICK_COUNT:真实频道视频点击
    XYJ_BANNER_CLICK_COUNT:banner点击
    VIDEO_LIKE_CLICK_COUNT:短视频喜欢点击
    MYCHN_CLICK_COUNT:我的频道点击
    SUBTABX_CHNY_MORE_CLICK_COUNT:XXX频道更多点击
    SUBTABX_CHNY_VIDEO_CLICK_COUNT:XXX频道视频点击
    SHARE_AR_SNAP:ar合影
    CHOOSE_SERVER:选择服务器
    LOCK_CLICK_COUNT:锁屏

    #game
    GAME_Install:游戏下载界面安装
    GAME_Open:游戏下载界面打开
    GAME_Down:游戏下载界面下载
    #1
    GAME_zone:游戏版块
    GAME_detail:游戏详情
    #2
    GAME_Install2:游戏列表界面安装
    GAME_Stop2:游戏列表界面停止
    GAME_Down2:游戏列表界面下载


    ###有关event
    LOGIN:登录
    LOGIN_PV:登录pv
    LOGIN_FROM_TopicMark:话题收藏
    LOGIN_FROM_TOPICLiked:话题喜欢
    LOGIN_FROM_MYTopic:我的话题
    LOGIN_FROM_MYLinked:我喜欢的
    LOGIN_FROM_MYBookmark:我收藏的
    LOGIN_FROM_MYCHN:我的频道
    LOGIN_FROM_CreatCHN：创建板块
    LOGIN_FROM_CMT:评论
    LOGIN_FROM_CMTLiked:评论喜欢
    LOGIN_FROM_CHNLiked:频道喜欢
    LOGIN_FROM_CHNBookmark:频道收藏
    LOGIN_FROM_LOCK_PV:锁屏登录pv
    LOGIN_FROM_SENDTOPIC:发话题
    LOGIN_FROM_QR_PV:二维码登录pv
    LOGIN_FROM_ME_PV:我的登录pv
    LOGIN_FROM_ADDID_PV:添加故事id登录pv
    LOGIN_FROM_GAMEPUSH_PV:游戏推送登录pv
    LOGOFF:下线
    LOGOFF_comfirm:下线确认

    BANNER:banner id

    #社区
    GAME:游戏


    #setting
    PUSH_ON：开启push
    PUSH_OFF:关闭push
    SERVER_PUSH:server推送
    SHARE_APP:应用分享
    SHARE_APPBTN:应用分享按钮
    SHARE_APP_WX:应用分享微信
    SHARE_APP_WXR:应用分享朋友圈
    SHARE_APP_Weibo:应用分享微博
    SHARE_APP_QQ:应用分享QQ
    SHARE_APP_Qzone:应用分享空间
    SHARE_APP_RR:应用分享人人
    SHARE_APP_MSG:应用分享短信
    SHARE_APP_Cancel:应用分享取消
    SHARE_APP_Copy:应用分享复制
    #3dot
    Topic_BookmarkBTN:话题详情收藏按钮
    Topic_BookmarkCancelBTN:话题详情收藏取消按钮
    CHN_BookmarkBTN:频道详情收藏按钮
    CHN_BookmarkCancelBTN:频道详情收藏取消按钮
    Mark:收藏
    MyBookmark:我的收藏
    Mygift:我的礼物
    Drafts:草稿
    Drafts_DEL:删除
    Drafts_EDIT:编辑
    Drafts_EDITDEL:编辑删除
    Drafts_Resend:重发
    MYID:我的ID
    MYID_EXChange:我的ID交换按钮
    MYID_DEL:删除我的ID
    MYCHN:相关板块
    MYCHN_Creat:我的创建
    MYCHN_Engage:我的参与
    MYTopic:我的话题
    MYComment:我的留言
    MYComment_send:我的留言发送
    MYComment_receive:我的留言接收
    MYLiked:我的喜欢
    MYLiked_send:我的喜欢发送
    MYLiked_receive:我的喜欢接收
    MYDownload:我的下载
    MYDownload_Open:我的下载打开
    MYDownload_Stop:我的下载停止
    MYDownload_Install:我的下载安装
    MYDownload_Delete:我的下载删除
    Clear_cache:清除缓存
    Check_Update:更新检查
    LOGOFF:登出
    LOGOFF_comfirm:是否需要退出？
    DEL_Topic:话题删除
    DEL_Comment:评论删除
    */
    public static final String SHARE_APP="SHARE_APP";
    /**
     * SHARE_APP is the base id, and the lines below add one id per share target plus BTN. They use
     * the same suffixes as the SHARE_CHN_ and SHARE_Topic_ families in UMengEventSNS, and the
     * distinct prefix keeps the three families from colliding.
     */
    public static final String SHARE_APPBTN="SHARE_APPBTN";
    public static final String SHARE_APP_WX="SHARE_APP_WX";
    public static final String SHARE_APP_WXR="SHARE_APP_WXR";
    public static final String SHARE_APP_Weibo="SHARE_APP_Weibo";
    public static final String SHARE_APP_QQ="SHARE_APP_QQ";
    public static final String SHARE_APP_Qzone="SHARE_APP_Qzone";
    public static final String SHARE_APP_RR="SHARE_APP_RR";
    public static final String SHARE_APP_MSG="SHARE_APP_MSG";
    public static final String SHARE_APP_Cancel="SHARE_APP_Cancel";
    public static final String SHARE_APP_Copy="SHARE_APP_Copy";

    /**
     * Liked_CMT and Liked_CHN each have an Unliked_ twin that differs only by the Un prefix.
     * UnlikedBTN has no liked counterpart in this class; LikedBTN is declared in UMengEventSNS.
     */
    public static final String ME_menu="ME_menu";
    public static final String Liked_CMT="Liked_CMT";
    public static final String Unliked_CMT="Unliked_CMT";
    public static final String Liked_CHN="Liked_CHN";
    public static final String Unliked_CHN="Unliked_CHN";
    public static final String UnlikedBTN="UnlikedBTN";

    /**
     * This block follows the menu and settings entries of the block comment above in the same
     * order. The exception is MYMsg, which the comment does not list.
     */
    public static final String Mark="Mark";
    public static final String MyBookmark="MyBookmark";
    public static final String Mygift="Mygift";
    public static final String Drafts="Drafts";
    public static final String Drafts_DEL="Drafts_DEL";
    public static final String Drafts_EDIT="Drafts_EDIT";
    public static final String Drafts_EDITDEL="Drafts_EDITDEL";
    public static final String Drafts_Resend="Drafts_Resend";
    public static final String MYID="MYID";
    public static final String MYID_EXChange="MYID_EXChange";
    public static final String MYID_DEL="MYID_DEL";
    public static final String MYCHN="MYCHN";
    public static final String MYCHN_Creat="MYCHN_Creat";
    public static final String MYCHN_Engage="MYCHN_Engage";
    public static final String MYTopic="MYTopic";
    public static final String MYComment="MYComment";
    public static final String MYComment_send="MYComment_send";
    public static final String MYComment_receive="MYComment_receive";
    public static final String MYLiked="MYLiked";
    public static final String MYLiked_send="MYLiked_send";
    public static final String MYLiked_receive="MYLiked_receive";
    public static final String MYMsg="MYMsg";
    public static final String MYDownload="MYDownload";
    public static final String MYDownload_Open="MYDownload_Open";
    public static final String MYDownload_Stop="MYDownload_Stop";
    public static final String MYDownload_Install="MYDownload_Install";
    public static final String MYDownload_Delete="MYDownload_Delete";
    public static final String Clear_cache="Clear_cache";
    public static final String Check_Update="Check_Update";
    public static final String GAME_zone="GAME_zone";
    public static final String GAME_detail="GAME_detail";
    public static final String DEL_Topic="DEL_Topic";
    public static final String DEL_Comment="DEL_Comment";

    /**
     * Channel and topic bookmarks each get a button id and a cancel id, so adding and removing a
     * bookmark are counted apart.
     */
    public static final String CHN_BookmarkBTN="CHN_BookmarkBTN";
    public static final String CHN_BookmarkCancelBTN="CHN_BookmarkCancelBTN";
    public static final String Topic_BookmarkBTN="Topic_BookmarkBTN";
    public static final String Topic_BookmarkCancelBTN="Topic_BookmarkCancelBTN";

    /**
     * Here the value differs from the name: the field has a KEY_ prefix, but the reported id is
     * just 3dotBTN. Anything that matches on the id string must use 3dotBTN.
     */
    public static final String KEY_3dotBTN="3dotBTN";

    public static final String BANNER="BANNER";
    public static final String APP_CRASH_COUNT="APP_CRASH_COUNT";
    public static final String VIDEOWIN_CRASH_COUNT="VIDEOWIN_CRASH_COUNT";
    /**
     * These four bucket a count into 1, 2, 3 and more than 3, and their values use = and >, which
     * field names cannot hold. The caller chooses the bucket, not this class. For example, a count
     * of 4 or 5 belongs under ID_COUNT3_, whose value reads ID_COUNT>3, not under ID_COUNT3.
     */
    public static final String ID_COUNT1="ID_COUNT=1";
    public static final String ID_COUNT2="ID_COUNT=2";
    public static final String ID_COUNT3="ID_COUNT=3";
    public static final String ID_COUNT3_="ID_COUNT>3";

    /**
     * PUSH_ON and PUSH_OFF are separate ids rather than one id with a label, so each switch
     * direction is counted on its own.
     */
    public static final String PUSH_ON="PUSH_ON";
    public static final String PUSH_OFF="PUSH_OFF";
    public static final String SERVER_PUSH="SERVER_PUSH";
    /**
     * Per-target share counts. SHARE_Cancel_COUNT keeps mixed case in its value, and because ids
     * are case-sensitive, an all-caps spelling would be a different id.
     */
    public static final String SHARE_WECHAT_COUNT="SHARE_WECHAT_COUNT";
    public static final String SHARE_WXROUND_COUNT="SHARE_WXROUND_COUNT";
    public static final String SHARE_QQ_COUNT="SHARE_QQ_COUNT";
    public static final String SHARE_QZONE_COUNT="SHARE_QZONE_COUNT";
    public static final String SHARE_WEIBO_COUNT="SHARE_WEIBO_COUNT";
    public static final String SHARE_RR_COUNT="SHARE_RR_COUNT";
    public static final String SHARE_MSG_COUNT="SHARE_MSG_COUNT";
    public static final String SHARE_Cancel_COUNT="SHARE_Cancel_COUNT";
    public static final String SHARE_COPY_COUNT="SHARE_COPY_COUNT";
    public static final String SHARE_TIEBA_COUNT="SHARE_TIEBA_COUNT";
    public static final String GAME="GAME";
    public static final String TAB_TOOL_PV="TAB_TOOL_PV";
    public static final String TAB_GAME_PV="TAB_GAME_PV";

    public static final String RECHARGE_CLICK_COUNT="RECHARGE_CLICK_COUNT";
    public static final String MORESET_CLICK_COUNT="MORESET_CLICK_COUNT";
    public static final String HISTORY_EMPTY_CLICK_COUNT="HISTORY_EMPTY_CLICK_COUNT";
    public static final String CLEAR_CACHE_CLICK_COUNT="CLEAR_CACHE_CLICK_COUNT";

    public static final String MYMSG_CLICK_COUNT="MYMSG_CLICK_COUNT";
    public static final String TAB_DISCOVER_CLICK_COUNT="TAB_DISCOVER_CLICK_COUNT";
    public static final String TAB_HISTORY_CLICK_COUNT="TAB_HISTORY_CLICK_COUNT";
    public static final String TAB_MYCHN_CLICK_COUNT="TAB_MYCHN_CLICK_COUNT";
    public static final String GAMEPUSH_CLICK_COUNT="GAMEPUSH_CLICK_COUNT";
    public static final String MYCHN_CLICK_COUNT="MYCHN_CLICK_COUNT";
    public static final String ADD_ID_CLICK_COUNT="ADD_ID_CLICK_COUNT";
    public static final String DEL_ID_CLICK_COUNT="DEL_ID_CLICK_COUNT";
    public static final String LETTER_ID_CLICK_COUNT="LETTER_ID_CLICK_COUNT";
    public static final String CHANNEL_LIKE_CLICK_COUNT="CHANNEL_LIKE_CLICK_COUNT";

    /**
     * Login and verification-code outcomes, with success and failure as separate ids. VCODE_PV is
     * the only id in this group that the block comment above does not list.
     */
    public static final String QR_LOGIN_COUNT="QR_LOGIN_COUNT";
    public static final String DYM_PSW_RESPOND_COUNT="DYM_PSW_RESPOND_COUNT";
    public static final String LOGIN_SUCCESS_USER_COUNT="LOGIN_SUCCESS_USER_COUNT";
    public static final String LOGIN_FAIL_USER_COUNT="LOGIN_FAIL_USER_COUNT";
    public static final String VCODE_PV="VCODE_PV";
    public static final String VCODE_SUCCESS_USER_COUNT="VCODE_SUCCESS_USER_COUNT";
    public static final String VCODE_FAIL_USER_COUNT="VCODE_FAIL_USER_COUNT";

    /**
     * Channel ids run 1 to 3 for both MORE and VIDEO clicks, while the block comment lists only 1
     * and 2. The SUBTABX_CHNY values contain X and Y literally, so every click of those kinds
     * shares these two ids whatever tab or channel it comes from.
     */
    public static final String XYJ_CHN1_MORE_CLICK_COUNT="XYJ_CHN1_MORE_CLICK_COUNT";
    public static final String XYJ_CHN2_MORE_CLICK_COUNT="XYJ_CHN2_MORE_CLICK_COUNT";
    public static final String XYJ_CHN3_MORE_CLICK_COUNT="XYJ_CHN3_MORE_CLICK_COUNT";
    public static final String XYJ_CHN1_VIDEO_CLICK_COUNT="XYJ_CHN1_VIDEO_CLICK_COUNT";
    public static final String XYJ_CHN2_VIDEO_CLICK_COUNT="XYJ_CHN2_VIDEO_CLICK_COUNT";
    public static final String XYJ_CHN3_VIDEO_CLICK_COUNT="XYJ_CHN3_VIDEO_CLICK_COUNT";
    public static final String XYJ_BANNER_CLICK_COUNT="XYJ_BANNER_CLICK_COUNT";
    public static final String VIDEO_LIKE_CLICK_COUNT="VIDEO_LIKE_CLICK_COUNT";
    public static final String SUBTABX_CHNY_MORE_CLICK_COUNT="SUBTABX_CHNY_MORE_CLICK_COUNT";
    public static final String SUBTABX_CHNY_VIDEO_CLICK_COUNT="SUBTABX_CHNY_VIDEO_CLICK_COUNT";
    public static final String CHN_BOOKMARK_COUNT="CHN_BOOKMARK_COUNT";
    public static final String Topic_BOOKMARK_COUNT="Topic_BOOKMARK_COUNT";
    public static final String VIDEO_BOOKMARK_COUNT="VIDEO_BOOKMARK_COUNT";
    public static final String VIDEO_BOOKMARK_CANCELBTN="VIDEO_BOOKMARK_CANCELBTN";

    public static final String VIDEO_CLICK_COUNT="VIDEO_CLICK_COUNT";
    public static final String WANT_LOGIN_CLICK_COUNT="WANT_LOGIN_CLICK_COUNT";
    public static final String EXIT_ACCOUNT_CLICK_COUNT="EXIT_ACCOUNT_CLICK_COUNT";
    public static final String SHARE_CLICK_COUNT="SHARE_CLICK_COUNT";
    public static final String SHARE_COUNT="SHARE_COUNT";
    public static final String PROFILE_PV="PROFILE_PV";
    public static final String ID_MANGEMENT_BUTTON_CLICK_COUNT="ID_MANGEMENT_BUTTON_CLICK_COUNT";
    public static final String SUBTAB_NEWS_PV="SUBTAB_NEWS_PV";
    public static final String SUBTAB_VIDEO_PV="SUBTAB_VIDEO_PV";
    public static final String SUBTAB_XYJ_PV="SUBTAB_XYJ_PV";

    /**
     * Download-screen ids have no suffix and list-screen ids end in 2. Install, Open, Down and
     * Stop each exist in both forms, though the block comment leaves out GAME_Stop and GAME_Open2.
     */
    public static final String GAME_Install="GAME_Install";
    public static final String GAME_Open="GAME_Open";
    public static final String GAME_Down="GAME_Down";
    public static final String GAME_Down2="GAME_Down2";
    public static final String GAME_Stop2="GAME_Stop2";
    public static final String GAME_Install2="GAME_Install2";
    public static final String GAME_Stop="GAME_Stop";
    public static final String GAME_Open2="GAME_Open2";

    /**
     * Each LOGIN_FROM_ value is that prefix plus a suffix. A prefix match on LOGIN_FROM_ selects
     * exactly these seventeen constants in this class and not LOGIN or LOGIN_PV.
     */
    public static final String LOGIN="LOGIN";
    public static final String LOGIN_PV="LOGIN_PV";
    public static final String LOGOFF="LOGOFF";
    public static final String LOGOFF_comfirm="LOGOFF_comfirm";
    public static final String LOGIN_FROM_TopicMark="LOGIN_FROM_TopicMark";
    public static final String LOGIN_FROM_TOPICLiked="LOGIN_FROM_TOPICLiked";
    public static final String LOGIN_FROM_MYTopic="LOGIN_FROM_MYTopic";
    public static final String LOGIN_FROM_MYLinked="LOGIN_FROM_MYLinked";
    public static final String LOGIN_FROM_MYBookmark="LOGIN_FROM_MYBookmark";
    public static final String LOGIN_FROM_MYCHN="LOGIN_FROM_MYCHN";
    public static final String LOGIN_FROM_CreatCHN="LOGIN_FROM_CreatCHN";
    public static final String LOGIN_FROM_CMT="LOGIN_FROM_CMT";
    public static final String LOGIN_FROM_CMTLiked="LOGIN_FROM_CMTLiked";
    public static final String LOGIN_FROM_CHNLiked="LOGIN_FROM_CHNLiked";
    public static final String LOGIN_FROM_CHNBookmark="LOGIN_FROM_CHNBookmark";
    public static final String LOGIN_FROM_LOCK_PV="LOGIN_FROM_LOCK_PV";
    public static final String LOGIN_FROM_SENDTOPIC="LOGIN_FROM_SENDTOPIC";
    public static final String LOGIN_FROM_QR_PV="LOGIN_FROM_QR_PV";
    public static final String LOGIN_FROM_ME_PV="LOGIN_FROM_ME_PV";
    public static final String LOGIN_FROM_ADDID_PV="LOGIN_FROM_ADDID_PV";
    public static final String LOGIN_FROM_GAMEPUSH_PV="LOGIN_FROM_GAMEPUSH_PV";

    public static final String SHARE_AR_SNAP="SHARE_AR_SNAP";
    public static final String CHOOSE_SERVER="CHOOSE_SERVER";

    /**
     * Neither LIVE_ id appears in the block comment above.
     */
    public static final String LIVE_VIDEO_CLICK_COUNT="LIVE_VIDEO_CLICK_COUNT";
    public static final String LIVE_VIDEO_USER_WATCHTIME="LIVE_VIDEO_USER_WATCHTIME";

    /**
     * GAME_CHN1 and GAME_CHN2 use the same MORE and VIDEO suffixes as the XYJ_CHN ids above but a
     * different prefix, so their counts never merge.
     */
    public static final String GAME_CHN="GAME_CHN";
    public static final String GAME_CHN1_VIDEO_CLICK_COUNT="GAME_CHN1_VIDEO_CLICK_COUNT";
    public static final String GAME_CHN1_MORE_CLICK_COUNT="GAME_CHN1_MORE_CLICK_COUNT";
    public static final String GAME_CHN2_VIDEO_CLICK_COUNT="GAME_CHN2_VIDEO_CLICK_COUNT";
    public static final String GAME_CHN2_MORE_CLICK_COUNT="GAME_CHN2_MORE_CLICK_COUNT";

    public static final String LOCK_CLICK_COUNT="LOCK_CLICK_COUNT";
    /**
     * Process-wide Context shared by all four reporting methods. It is null until init runs, and
     * each later init call replaces it, so the last one wins.
     */
    private static Context mContext;

    /**
     * Only stores the reference and makes no MobclickAgent call of its own, so nothing here starts
     * or configures the SDK.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Records one occurrence of event, then calls flush so the SDK is asked to send its cached
     * data at once rather than on its own schedule. Every call therefore pays for a flush.
     * mContext is passed through unchecked, even when init has not run.
     */
    public static void onEvent(String event) {
        MobclickAgent.onEvent(mContext,event);
        MobclickAgent.flush(mContext);
    }

    /**
     * Works like the one-argument form but also passes lable as the SDK's string label, so one
     * event id can be split by label value. For example, onEvent(BANNER, someId) counts banner
     * clicks per id. The same flush follows.
     */
    public static void onEvent(String event,String lable) {
        MobclickAgent.onEvent(mContext,event,lable);
        MobclickAgent.flush(mContext);
    }

    /**
     * Opens a timed event under the id evente. MobclickAgent pairs it with the onEventEnd call
     * that carries the same id to measure the time between, so both halves need the identical
     * string. Unlike onEvent, neither half flushes.
     */
    public static void onEventBegin(String evente) {
        MobclickAgent.onEventBegin(mContext,evente);
    }

    /**
     * Closes the timed event that onEventBegin opened with the same id. A different or misspelled
     * id leaves the opened event without its matching end.
     */
    public static void onEventEnd(String evente) {
        MobclickAgent.onEventEnd(mContext,evente);
    }

}

/*
 * Builds and sends the app's signed social-network requests: posts, comments, likes, channels,
 * users, follows, bookmarks, tasks, check-ins, award activities, configuration and upload tokens.
 * Each sending method fills a fresh string map with its parameters, usually adds the login token,
 * and then computes `_sign` from that map plus the server method name. It then hands NetHolder an
 * XSJRequest that pairs an API endpoint object, a response model class and the caller's listener.
 * Results reach the caller only through that listener, tagged with the caller's requestId, since
 * every method here returns void. The upload-token requests also embed a policy JSON string built
 * by getPolicy.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.ConfigModel;
import com.telratec.m.model.RecommendActivityModel;
import com.telratec.m.model.TaskListModel;
import com.telratec.m.model.TaskNetModel;
import com.telratec.m.model.UnreadDataResp;
import com.telratec.m.net.api.ARActivityAPI;
import com.telratec.m.net.api.ReportAPI;
import com.telratec.m.net.api.SNSAPI;
import com.telratec.m.net.api.SNSAPIFollow;
import com.telratec.m.net.api.SNSCreditAPI;
import com.telratec.m.net.api.SNSTaskAPI;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.net.model.NetModelGetAward;
import com.telratec.m.net.model.NetModelGetAwardList;
import com.telratec.m.net.model.NetModelMyAwardList;
import com.telratec.m.net.model.NetModelSNSChannelCategory;
import com.telratec.m.net.model.NetModelSNSFollow;
import com.telratec.m.net.model.NetModelSNSFollowUsers;
import com.telratec.m.net.model.NetModelSNSMallToken;
import com.telratec.m.net.model.NetModelSNSMessage;
import com.telratec.m.net.model.NetModelSNSSearchChannel;
import com.telratec.m.net.model.NetModelSNSShare;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.net.model.NetModelSNSShowFeed;
import com.telratec.m.net.model.NetModelSNSShowSquareIndex;
import com.telratec.m.net.model.NetModelSNSTask;
import com.telratec.m.net.model.NetModelSNSUser;
import com.telratec.m.net.model.NetModelSNSUserCheckConfig;
import com.telratec.m.net.model.NetModelSNSUserCheckIn;
import com.telratec.m.net.model.NetModelSNSUserFeedList;
import com.telratec.m.net.model.NetModelSNSUserGroup;
import com.telratec.m.net.model.NetModelSNSUserList;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SPUtils;
import com.telratec.m.utils.ToastUtil;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and constants and keeps no mutable state, so no setup or call order is
 * needed. Besides their arguments, the methods read only the login token and login state from
 * AccountHelper, flags and version values from GlobalData, and stored report values from SPUtils.
 */
public class SNSData {


    /**
     * Four distinct integer type codes, 1 to 4, exposed as public constants for callers.
     */
    public static final int CHANNEL_TYPE = 1;
    public static final int FEED_TYPE = 2;
    public static final int COMMENT_TYPE = 3;
    public static final int VIDEO_TYPE = 4; // 视频

    /**
     * 得到签名
     *
     * @param parma
     * @param method
     * @return
     */
    private static String getSign(Map<String, String> parma, String method) {
        // Passes the map as built so far, together with the server method name, to XoYoSignUtil.
        // Every caller invokes this after all other parameters are in the map and stores the
        // result under `_sign`, so a parameter added after this call would not have been passed to
        // the sign computation.
        return XoYoSignUtil.getSNSSign(parma, method);
    }

    /**
     * 获取七牛上传token
     *
     * @param token
     * @param model
     * @param listener
     */
    public static void getUploadToken(int requestId ,String token, Class model, NetResponseListener listener) {
        // Requests one upload token for the fixed bucket literal. The policy string is rebuilt by
        // getPolicy on every call. The token is added only when non-empty, so a logged-out caller
        // can still send the request. The response is parsed into whichever model class the caller
        // passes.
        Map<String, String> map = new HashMap<>();
        map.put("bucket", "examplebucket");
        map.put("policy", getPolicy());
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        // The method name given to getSign is the same literal that names the request below; both
        // must change together so the sign is computed for the method actually called.
        map.put("_sign", getSign(map, "request_qiniu_upload_token"));

        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), model, "request_qiniu_upload_token", map, listener));
    }

    /**
     * 批量获取七牛上传token
     *
     * @param token
     * @param model
     * @param listener
     */
    public static void getMulitUploadToken(int requestId, String token, int num, Class model, NetResponseListener listener) {
        // Same as getUploadToken but asks for a batch of tokens. num is sent as its decimal
        // string, so 3 becomes "3". Nothing here checks its range, so zero or a negative count
        // goes to the server unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("bucket", "examplebucket");
        map.put("num", num + "");
        map.put("policy", getPolicy());
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "request_multi_qiniu_upload_token"));

        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), model, "request_multi_qiniu_upload_token", map, listener));
    }

    /**
     * 批量获取七牛上传token
     *
     * @param token
     * @param model
     * @param listener
     */
    public static void getMulitUploadToken(int requestId,String token, Class model, NetResponseListener listener) {
        // Convenience overload that fixes the batch size at 15 and otherwise forwards every
        // argument unchanged.
        getMulitUploadToken(requestId ,token, 15, model, listener);
    }

    /**
     * 创建帖子
     * channel_id: Number 频道编号
     *
     * @param content: String 帖子内容
     * @param attaches     String 多媒体文件
     * @param listener
     */
    public static void createFeed(int requestId, String channel_id, String content, String attaches, String token, NetResponseListener listener) {
        // Builds a new post. channel_id and content are always put, even when null or empty.
        // feed_attaches and _token are added only when non-empty, so a text-only post carries
        // neither key.
        Map<String, String> map = new HashMap<>();
        map.put("channel_id", channel_id);
        map.put("content", content);
        if (!TextUtils.isEmpty(attaches)) {
            map.put("feed_attaches", attaches);
        }
        // from is always the constant "2" for posts created through this method, and it is put
        // before signing so it is part of the signed set.
        map.put("from", "2");
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "create_feed"));
        LogUtils.d("params:" + map.toString());
        XSJRequest request = new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "create_feed", map, listener);
        // Caching is switched off for this write request, whereas the list and detail reads
        // further down keep XSJRequest's default setting.
        request.setShouldCache(false);
        NetHolder.request(request);
    }

    /**
     * 创建评论
     *
     * @param feed_id:         Number 帖子Id
     * @param content:         String 评论内容
     * @param comment_attaches String 多媒体文件
     * @param to_comment_id    Number 被评论的评论Id
     * @param listeners
     */
    public static void createComment(int requestId, String feed_id, String content, String comment_attaches, String to_comment_id, String token, NetResponseListener listeners) {
        // Builds a comment on feed_id. A non-empty to_comment_id makes it a reply to that comment.
        // An empty to_comment_id leaves the key out entirely rather than sending it blank.
        // Attachments and token follow the same rule, and caching is disabled as in createFeed.
        Map<String, String> map = new HashMap<>();
        map.put("feed_id", feed_id);
        map.put("content", content);
        if (!TextUtils.isEmpty(comment_attaches)) {
            map.put("comment_attaches", comment_attaches);
        }
        if (!TextUtils.isEmpty(to_comment_id)) {
            map.put("to_comment_id", to_comment_id);
        }
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "create_comment"));
        LogUtils.d("params:" + map.toString());
        XSJRequest request = new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "create_comment", map, listeners);
        request.setShouldCache(false);
        NetHolder.request(request);
    }

    /**
     * 显示版块帖子详情
     *
     * @param page
     * @param max_id     Number 最大ID
     * @param channel_id Number 版块ID
     */
    public static void showChannel(int requestId, int page, int max_id, String channel_id, String token, NetResponseListener listeners) {
        // Loads one page of ten posts from a channel. max_id is sent only when it is positive. For
        // example, page 1 with max_id 0 sends page, channel_id and count, while page 2 with max_id
        // 4821 also sends max_id "4821".
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (max_id > 0) {
            map.put("max_id", max_id + "");
        }
        map.put("channel_id", channel_id);
        map.put("count", "10");
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "show_channel"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSShowChannel.class, "show_channel", map, listeners));
    }

    /**
     * Takes the same arguments as showChannel and parses into the same NetModelSNSShowChannel
     * model, but it signs and sends under recommend_feed_list. The different put order does not
     * matter because the parameters live in a HashMap.
     */
    public static void showChannelHot(int requestId, int page, int max_id, String channel_id, String token, NetResponseListener listeners) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("channel_id", channel_id);
        if (max_id > 0) {
            map.put("max_id", max_id + "");
        }
        map.put("count", "10");
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "recommend_feed_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSShowChannel.class, "recommend_feed_list", map, listeners));
    }

    /**
     * Searches channels by title, ten per page. title is put even when null, and the token is
     * optional.
     */
    public static void searchChannel(int requestId, int page, String title, String token, NetResponseListener listeners) {
        //Number 页面标号(1,2,3,4......)
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("title", title);
        map.put("count", "10");
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "search_channel"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "search_channel", map, listeners));

    }

    /**
     * Unlike most methods here, the token is put without an emptiness check, so a logged-out
     * caller passes whatever value it holds straight through. The four message lists (received and
     * sent comments, received and sent likes) share this shape and the NetModelSNSMessage model
     * and differ only in the method name.
     */
    public static void receiveCommentList(int requestId, int page, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        //Number 页面标号(1,2,3,4......)
        map.put("page", page + "");
        map.put("count", "10");
        map.put("_token", token);
        map.put("_sign", getSign(map, "receive_comment_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSMessage.class, "receive_comment_list", map, listener));


    }

    /**
     * Comments the user has sent, with the same page and fixed count of ten as receiveCommentList.
     */
    public static void sendCommentList(int requestId, int page, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        //Number 页面标号(1,2,3,4......)
        map.put("page", page + "");
        map.put("count", "10");
        map.put("_token", token);
        map.put("_sign", getSign(map, "send_comment_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSMessage.class, "send_comment_list", map, listener));

    }

    /**
     * Likes the user has received, built exactly like the comment lists above.
     */
    public static void receiveDiggList(int requestId, int page, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        //Number 页面标号(1,2,3,4......)
        map.put("page", page + "");
        map.put("count", "10");
        map.put("_token", token);
        map.put("_sign", getSign(map, "receive_digg_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSMessage.class, "receive_digg_list", map, listener));


    }

    /**
     * Likes the user has given, the last of the four same-shaped message lists.
     */
    public static void sendDiggList(int requestId, int page, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        //Number 页面标号(1,2,3,4......)
        map.put("page", page + "");
        map.put("count", "10");
        map.put("_token", token);
        map.put("_sign", getSign(map, "send_digg_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSMessage.class, "send_digg_list", map, listener));

    }

    /**
     * 广场数据
     *
     * @param tags
     * @param listener
     */
    public static void showSquareIndex(int requestId, int page, String tags, String ids, String token, NetResponseListener listener) {
        // Loads the square feed for the given tags, ten per page. A non-empty ids string is sent
        // as feed_id_list; an empty one leaves that key out.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        //标签(1,2)
        map.put("tags", tags);
        map.put("count", "10");
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        if (!TextUtils.isEmpty(ids)) {
            map.put("feed_id_list", ids);
        }
        // random_token is the current time in milliseconds, so two otherwise identical calls build
        // different parameter maps. It is put before `_sign`, which means it is included in the
        // signed set.
        map.put("random_token", System.currentTimeMillis() + "");
        map.put("_sign", getSign(map, "show_square_index_by_follow"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSShowSquareIndex.class, "show_square_index_by_follow", map, listener));
    }

    /**
     * 我的创建标签
     *
     * @param uid
     * @param listener
     */
    public static void myCreateChannelList(int requestId, int page, String uid, NetResponseListener listener) {
        // Lists channels created by uid, ten per page. No token is added, so the request names the
        // user only through uid.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("uid", uid);
        map.put("count", "10");
        map.put("_sign", getSign(map, "my_create_channel_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "my_create_channel_list", map, listener));

    }

    /**
     * 我的加入的标签
     *
     * @param uid
     * @param listener
     */
    public static void myJoinChannelList(int requestId, int page, String uid, NetResponseListener listener) {
        // Channels joined by uid, built like myCreateChannelList and likewise sent without a
        // token.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("uid", uid);
        map.put("count", "10");
        map.put("_sign", getSign(map, "my_join_channel_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "my_join_channel_list", map, listener));

    }

    /**
     * 分类热门标签列表
     *
     * @param page
     * @param category_id
     * @param listener
     */
    public static void showCategoryHotChannelList(int requestId, int page, String category_id, NetResponseListener listener) {
        // Hot channels in one category. category_id is left out when it is empty or equals "-1",
        // so "-1" produces a request with no category key at all, while "7" sends category_id "7".
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (!TextUtils.isEmpty(category_id) && !category_id.equals("-1")) {
            map.put("category_id", category_id);
        }
        map.put("count", "10");
        map.put("_sign", getSign(map, "show_category_hot_channel_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "show_category_hot_channel_list", map, listener));
    }

    /**
     * 分类最新标签列表
     *
     * @param page
     * @param category_id
     * @param listener
     */
    public static void showCategoryNewChannelList(int requestId, int page, String category_id, NetResponseListener listener) {
        // Newest channels in a category, with the same category_id rule as the hot list, including
        // the "-1" value that drops the key.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (!TextUtils.isEmpty(category_id) && !category_id.equals("-1")) {
            map.put("category_id", category_id);
        }
        map.put("count", "10");
        map.put("_sign", getSign(map, "show_category_new_channel_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "show_category_new_channel_list", map, listener));

    }

    /**
     * Channel categories, requested twenty per page instead of the ten used by the other lists,
     * and sent without a token.
     */
    public static void showCategoryChannelList(int requestId, int page, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("count", "20");
        map.put("_sign", getSign(map, "show_category_channel_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSChannelCategory.class, "show_category_channel_list", map, listener));
    }

    /**
     * 点赞
     *
     * @param feed_id
     * @param listener
     */
    public static void diggFeed(int requestId, String feed_id, String token, NetResponseListener listener) {
        // Likes a post. The token is optional, and the response is parsed as the generic BaseModel
        // like the other write actions here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feed_id);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "digg_feed"));
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "digg_feed", map, listener));
    }

    /**
     * 用户信息
     *
     * @param uid
     * @param listener
     */
    public static void userInfo(int requestId, String uid, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        // Returns before any request when both uid and token are empty. In that case the listener
        // is never called, so callers must not wait on a response for such a lookup.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(token)) {
            return;
        }
        // With only a token, no uid key is sent. With both values present, both keys are signed
        // and sent.
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "user_info"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSUser.class, "user_info", map, listener));
    }

    /**
     * 创建标签
     *
     * @param categoryId
     * @param title
     * @param thumb_url
     * @param description
     * @param listener
     */
    public static void createChannel(int requestId, String categoryId, String title, String thumb_url, String description, String token, Class model, NetResponseListener listener) {
        // Creates a channel. category_id, description, thumb_url and title are all put even when
        // null, the token is optional, and the caller chooses the response model class.
        Map<String, String> map = new HashMap<>();
        map.put("category_id", categoryId);
        map.put("description", description);
        map.put("thumb_url", thumb_url);
        map.put("title", title);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "create_channel"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), model, "create_channel", map, listener));
    }

    /**
     * Loads a post together with one page of ten comments. commentType is sent as its decimal
     * string under comment_type. The map is named params here but follows the same put-then-sign
     * order.
     */
    public static void showFeed(int requestId, int page, int commentType, String feed_id, String token, NetResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("feed_id", feed_id);
        params.put("count", "10");
        params.put("comment_type", commentType + "");
        if (!TextUtils.isEmpty(token)) {
            params.put("_token", token);
        }
        params.put("_sign", getSign(params, "show_feed"));
        LogUtils.d("params:" + params.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSShowFeed.class, "show_feed", params, listener));

    }

    /**
     * 创建举报
     *
     * @param content
     * @param type
     * @param object_id
     * @param listener
     */
    public static void createReport(int requestId, String content, String type, String object_id, String token, NetResponseListener listener) {
        // Files a report. content, type and object_id are put as given, and type is a string here
        // rather than an int code.
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("type", type);
        map.put("object_id", object_id);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "create_report"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "create_report", map, listener));
    }

    /**
     * 删除帖子
     *
     * @param feed_id
     * @param token
     * @param listener
     */
    public static void deleteFeed(int requestId, String feed_id, String token, NetResponseListener listener) {
        // Deletes a post by feed_id. The token is optional, and the response is parsed as
        // BaseModel.
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feed_id);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "delete_feed"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "delete_feed", map, listener));
    }

    /**
     * 删除评论
     *
     * @param comment_id
     * @param token
     * @param listener
     */
    public static void deleteComment(int requestId, String comment_id, String token, NetResponseListener listener) {
        // Deletes a comment by comment_id, built exactly like deleteFeed.
        Map<String, String> map = new HashMap<String, String>();
        map.put("comment_id", comment_id);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "delete_comment"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "delete_comment", map, listener));

    }

    /**
     * 搜索首页推荐
     *
     * @param token
     * @param listener
     */
    public static void searchRecommendChannel(int requestId, String token, NetResponseListener listener) {
        // Sends only the optional token and the sign. With no token, getSign receives an empty
        // map.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "search_recommend_channel"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSSearchChannel.class, "search_recommend_channel", map, listener));
    }

    /**
     * 分享
     *
     * @param object_type
     * @param object_id
     * @param listener
     */
    public static void share(int requestId, String object_type, String object_id, NetResponseListener listener) {
        // Records a share of an object. No token is sent, and object_type and object_id are put
        // exactly as given.
        Map<String, String> map = new HashMap<>();
        map.put("object_type", object_type);
        map.put("object_id", object_id);
        map.put("_sign", getSign(map, "share"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSShare.class, "share", map, listener));
    }

    /**
     * Unlike the other feed lists, the page size comes from the caller, so count 20 is sent as
     * "20".
     */
    public static void userFeedList(int requestId, int page, int count, String uid, String token, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("count", count + "");
        map.put("uid", uid);
        if (!TextUtils.isEmpty(token)) {
            map.put("_token", token);
        }
        map.put("_sign", getSign(map, "user_feed_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSUserFeedList.class, "user_feed_list", map, listener));

    }

    /**
     * Only non-empty fields are sent, so passing an empty string leaves that field out of the
     * request rather than clearing it. The token is read from AccountHelper instead of being a
     * parameter.
     */
    public static void updateUserInfo(int requestId, String avatar_url, String background_url, String birth, String sex, String uname, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(avatar_url)) {
            map.put("avatar_url", avatar_url);
        }
        if (!TextUtils.isEmpty(birth)) {
            map.put("birth", birth);
        }
        if (!TextUtils.isEmpty(sex)) {
            map.put("sex", sex);
        }
        if (!TextUtils.isEmpty(uname)) {
            map.put("uname", uname);
        }
        if (!TextUtils.isEmpty(background_url)) {
            map.put("background_url", background_url);
        }
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "update_user_info"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "update_user_info", map, listener));

    }

    /**
     * 收藏
     *
     * @param type markId
     */
    public static void UserBookMark(int requestId, int type, String markId, NetResponseListener listener) {

        // Bookmarks markId under the given numeric type, sent as its decimal string. The response
        // is parsed as TaskNetModel rather than BaseModel.
        Map<String, String> map = new HashMap<>();
        map.put("mark_id", markId);
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("type", type + "");
        map.put("_sign", getSign(map, "user_bookmark"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), TaskNetModel.class, "user_bookmark", map, listener));
    }

    /**
     * 评论点赞
     *
     * @param comment_id
     * @param listener
     */

    public static void diggComment(int requestId, String comment_id, NetResponseListener listener) {
        // Likes a comment. The token is read from AccountHelper and put without an emptiness
        // check.
        Map<String, String> map = new HashMap<>();
        map.put("comment_id", comment_id);
        map.put("_token", AccountHelper.getToken());
        map.put("_sign", getSign(map, "digg_comment"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), BaseModel.class, "digg_comment", map, listener));
    }
    /**
     * 用户获取收藏列表
     * @param type
     * @param page
     * @param listener
     */
    public static void getUserBookMarkList(int requestId, int type, int page, Class model, NetResponseListener listener) {
        // One page of ten bookmarks of the given type. The caller supplies the response model
        // class.
        Map<String, String> map = new HashMap<>();
        map.put("count", "10");
        map.put("page", page + "");
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("type", type + "");
        map.put("_sign", getSign(map, "get_user_bookmark_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), model, "get_user_bookmark_list", map, listener));
    }

    /**
     * 用户通知按钮未读数量统计
     *
     * @param listener
     */
    public static void userUnreadNotificationCount(int requestId, NetResponseListener listener) {
        // Asks for unread notification counts and parses them into UnreadDataResp. The token is
        // optional.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "user_unread_notification_count"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), UnreadDataResp.class, "user_unread_notification_count", map, listener));
    }

    /**
     * 获取等级信息
     *
     * @param listener
     */
    public static void getLevelInfo(int requestId, NetResponseListener listener) {
        // Gated on login. When AccountHelper reports no login, nothing is signed or sent, a toast
        // asks the user to log in, and the listener never fires. The request goes to SNSTaskAPI
        // rather than SNSAPI.
        Map<String, String> map = new HashMap<>();
        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "get_level_info"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), TaskListModel.class, "get_level_info", map, listener));
        } else {
            ToastUtil.showToast(GlobalData.application, "请先登录！");
        }
    }

    /**
     * 接受任务
     *
     * @param task_id
     * @param listener
     */
    public static void acceptTask(int requestId, int task_id, NetResponseListener listener) {
        // tid is put before the login check, but the map is signed and sent only in the logged-in
        // branch. Logged-out callers get the same toast as getLevelInfo.
        Map<String, String> map = new HashMap<>();
        map.put("tid", task_id + "");

        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "accept_task"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), NetModelSNSTask.class, "accept_task", map, listener));
        } else {
            ToastUtil.showToast(GlobalData.application, "请先登录！");
        }
    }

    /**
     * 提交任务
     *
     * @param requestId
     * @param task_id
     * @param listener
     */
    public static void finishTask(int requestId, int task_id, NetResponseListener listener) {
        // Submits a task, with the same tid, gate and toast as acceptTask, and parses the reply as
        // BaseModel.
        Map<String, String> map = new HashMap<>();
        map.put("tid", task_id + "");

        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "finish_task"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), BaseModel.class, "finish_task", map, listener));
        } else {
            ToastUtil.showToast(GlobalData.application, "请先登录！");
        }
    }

    /**
     * 获取任务列表
     *
     * @param requestId
     * @param taskid
     * @param page
     * @param listener
     */
    public static void getTaskList(int requestId, int taskid, int page, NetResponseListener listener) {
        // The task id argument is sent under the key type, not tid. count is added only inside the
        // logged-in branch, still before signing, so it is covered by `_sign`.
        Map<String, String> map = new HashMap<>();
        map.put("type", taskid + "");
        map.put("page", page + "");

        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
            map.put("count", "10");
            map.put("_sign", getSign(map, "get_task_list"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), NetModelSNSTask.class, "get_task_list", map, listener));
        } else {
            ToastUtil.showToast(GlobalData.application, "请先登录！");
        }
    }

    /**
     * 用户任务列表
     *
     * @param requestId
     * @param page
     * @param listener
     */
    public static void getUserTaskList(int requestId, int page, NetResponseListener listener) {
        // The user's own tasks, ten per page, gated on login with a toast like the other task
        // calls.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
            map.put("count", "10");
            map.put("_sign", getSign(map, "get_user_task_list"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), NetModelSNSTask.class, "get_user_task_list", map, listener));
        } else {
            ToastUtil.showToast(GlobalData.application, "请先登录！");
        }
    }

    /**
     * 用户签到列表
     *
     * @param requestId
     * @param listener
     */
    public static void userCheckInList(int requestId, NetResponseListener listener) {
        // Unlike the other SNSTaskAPI calls above, the check-in pair is not gated on login. With
        // no token, the request still goes out with only `_sign` in the map.
        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }

        map.put("_sign", getSign(map, "user_check_in_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), NetModelSNSUserCheckConfig.class, "user_check_in_list", map, listener));
    }

    /**
     * 用户签到
     *
     * @param requestId
     * @param listener
     */
    public static void userCheckIn(int requestId, NetResponseListener listener) {
        // Same shape as userCheckInList, but sent as check_in and parsed into
        // NetModelSNSUserCheckIn.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }

        map.put("_sign", getSign(map, "check_in"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSTaskAPI(), NetModelSNSUserCheckIn.class, "check_in", map, listener));
    }

    /**
     * 全局配置
     */
    public static void getConfig(int requestId, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();

        // env is chosen from GlobalData.DEBUG, so a debug build always asks for the test
        // environment and a release build for prod, whatever the login state.
        if (GlobalData.DEBUG) {
            map.put("env", "test");
        } else {
            map.put("env", "prod");
        }

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }

        map.put("_sign", getSign(map, "get_config"));

        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), ConfigModel.class, "get_config", map, listener));
    }

    /**
     * 获取推荐活动
     *
     * @param requestId
     * @param listener
     */
    public static void getRecommendActivity(int requestId, NetResponseListener listener) {
        // Follows the same env and optional-token rule as getConfig and parses into
        // RecommendActivityModel.
        Map<String, String> map = new HashMap<>();

        if (GlobalData.DEBUG) {
            map.put("env", "test");
        } else {
            map.put("env", "prod");
        }

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }

        map.put("_sign", getSign(map, "get_recommend_activity"));

        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), RecommendActivityModel.class, "get_recommend_activity", map, listener));
    }

    /**
     * 上报应用版本与设备信息（与上次上报的记录不同时才上报）
     *
     * @param requestId
     * @param listener
     */
    public static void report(int requestId, NetResponseListener listener) {
        // Without a uuid, nothing is sent and the listener is not called.
        String uuid = AccountHelper.getUuid();
        if (!TextUtils.isEmpty(uuid)) {


            // The last reported values are read through SPUtils with defaults "" and 0. The casts
            // rely on those stored types. Because of the defaults, on a first run any non-zero
            // version code, non-empty name, non-zero SDK level or non-empty uuid triggers a
            // report.
            String report_VersionName = (String) SPUtils.get(GlobalData.application, "report_VersionName", "");
            int report_VersionCode = (Integer) SPUtils.get(GlobalData.application, "report_VersionCode", 0);
            int report_SdkVersion = (Integer) SPUtils.get(GlobalData.application, "report_SdkVersion", 0);
            String report_uuid = (String) SPUtils.get(GlobalData.application, "report_uuid", "");
            // Sends only when at least one of version code, version name, SDK level or uuid
            // differs from the stored record. For example, stored code 41 against current 42
            // sends, while four equal values send nothing and leave the listener uncalled.
            if (report_VersionCode != GlobalData.appVersion || !report_VersionName.equals(GlobalData.appVersionNmae) || GlobalData.sdkVersion != report_SdkVersion || ! report_uuid.equals(uuid)) {

                Map<String, String> map = new HashMap<>();

                // os is the fixed string "1", and the request goes to ReportAPI without any login
                // token.
                map.put("app_version", GlobalData.appVersionNmae);
                map.put("app_version_code", GlobalData.appVersion + "");
                map.put("os", "1");
                map.put("os_version", GlobalData.sdkVersion + "");
                map.put("uuid", uuid);
                map.put("_sign", getSign(map, "report"));

                LogUtils.d("params:" + map.toString());
                NetHolder.request(new XSJRequest(requestId, new ReportAPI(), BaseModel.class, "report", map, listener));
            }
        }


    }

    public static void followUser(int requestId, String follow_uid, NetResponseListener listener) {

        // Does nothing when logged out. Unlike the task methods there is no toast, and the
        // listener is never called.
        if (AccountHelper.isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("follow_uid", follow_uid);
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "follow_user"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSAPIFollow(), NetModelSNSFollow.class, "follow_user", map, listener));
        }

    }

    /**
     * Mirror of followUser using un_follow_user, with the same silent no-op when logged out.
     */
    public static void unFollowUser(int requestId, String follow_uid, NetResponseListener listener) {
        if (AccountHelper.isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("follow_uid", follow_uid);
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "un_follow_user"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSAPIFollow(), NetModelSNSFollow.class, "un_follow_user", map, listener));
        }

    }

    /**
     * Fans of uid, ten per page, sent to SNSAPIFollow with an optional token.
     */
    public static void userFansList(int requestId, String uid, int page, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", page + "");
        map.put("count", "10");

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "user_fans_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPIFollow(), NetModelSNSUserList.class, "user_fans_list", map, listener));

    }

    /**
     * 用户收藏帖子列表
     * uid Number 用户Id
     * page Number 页面标号(1,2,3,4......)
     * count Number 页面大小
     */
    public static void collectionsFeedList(int requestId, String uid, int page, int max_id, NetResponseListener listener) {
        // max_id is always sent, 0 included, unlike showChannel, which leaves it out for
        // non-positive values.
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", page + "");
        map.put("max_id", max_id + "");
        map.put("count", "10");

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "collections_feed_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSUserFeedList.class, "collections_feed_list", map, listener));

    }

    /**
     * Users that uid follows, built exactly like userFansList apart from the method name.
     */
    public static void userFollowList(int requestId, String uid, int page, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("page", page + "");
        map.put("count", "10");

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "user_follow_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPIFollow(), NetModelSNSUserList.class, "user_follow_list", map, listener));

    }

    /**
     * Requests nine users per page instead of ten. groupType is sent as its decimal string under
     * user_group_id, and the request goes to SNSAPI, not SNSAPIFollow.
     */
    public static void hotUserList(int requestId, int groupType, int page, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("count", "9");
        map.put("user_group_id", groupType + "");

        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "hot_user_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSUserList.class, "hot_user_list", map, listener));

    }

    //关注用户
    public static void followUsers(int requestId, String uids, NetResponseListener listener) {
        // Follows several users in one request. uids is sent unchanged as a single string under
        // follow_uids. Logged-out calls do nothing.
        if (AccountHelper.isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("follow_uids", uids);
            map.put("_token", AccountHelper.getToken());
            map.put("_sign", getSign(map, "follow_users"));
            LogUtils.d("params:" + map.toString());
            NetHolder.request(new XSJRequest(requestId, new SNSAPIFollow(), NetModelSNSFollowUsers.class, "follow_users", map, listener));
        }
    }

    //分组信息列表
    public static void hotGroupList(int requestId, String gameId, NetResponseListener listener) {
        // The game key is added only when gameId is non-empty, and the token is optional.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(AccountHelper.getToken())) {
            map.put("_token", AccountHelper.getToken());
        }
        if (!TextUtils.isEmpty(gameId)) {
            map.put("game", gameId);
        }
        map.put("_sign", getSign(map, "hot_group_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSAPI(), NetModelSNSUserGroup.class, "hot_group_list", map, listener));
    }

    /**
     * 获取分享链接
     *
     */
    public static void getSupportURL(int requestId, String id, NetResponseListener listener){
        // The award-activity calls from here to getAwardInfo all target ARActivityAPI, put the
        // token without a check, and add version "v2" before signing. This one sends the id under
        // award_id and signs as get_share_link.
        Map<String, String> map = new HashMap<>();
        map.put("_token", AccountHelper.getToken());
        map.put("award_id", id);
        map.put("version", "v2");
        map.put("_sign", getSign(map, "get_share_link"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new ARActivityAPI(), NetModelSNSShare.class, "get_share_link", map, listener));
    }

    /**
     * data is forwarded unchanged as a string. The reply is parsed as NetModelGetAwardList.
     */
    public static void getLotteryAward(int requestId, String data, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("_token", AccountHelper.getToken());
        map.put("data", data);
        map.put("version", "v2");
        map.put("_sign", getSign(map, "get_lottery_award"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new ARActivityAPI(), NetModelGetAwardList.class, "get_lottery_award", map, listener));
    }

    /**
     * refresh is turned into its decimal string, so 1 becomes "1". The reply shares
     * NetModelGetAwardList with getLotteryAward.
     */
    public static void getLoctionList(int requestId, String data, int refresh, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("_token", AccountHelper.getToken());
        map.put("data", data);
        map.put("refresh", "" + refresh);
        map.put("version", "v2");
        map.put("_sign", getSign(map, "get_location_list"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new ARActivityAPI(), NetModelGetAwardList.class, "get_location_list", map, listener));
    }

    /**
     * One page of ten of the user's awards, parsed into NetModelMyAwardList.
     */
    public static void getMyAward(int requestId, int page, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("_token", AccountHelper.getToken());
        map.put("page", "" + page);
        map.put("count", "10");
        map.put("version", "v2");
        map.put("_sign", getSign(map, "get_user_awards"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new ARActivityAPI(), NetModelMyAwardList.class, "get_user_awards", map, listener));
    }

    /**
     * Details of one award, sent under award_id and parsed into NetModelGetAward.
     */
    public static void getAwardInfo(int requestId, String id, NetResponseListener listener){
        Map<String, String> map = new HashMap<>();
        map.put("_token", AccountHelper.getToken());
        map.put("award_id", id);
        map.put("version", "v2");
        map.put("_sign", getSign(map, "get_award_info"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new ARActivityAPI(), NetModelGetAward.class, "get_award_info", map, listener));
    }

    public static void getMallToken(int requestId, String data, NetResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("data", data);
        // The token is added when isLogin is true, rather than when the token string is non-empty
        // as in most methods. The request goes to SNSCreditAPI.
        if (AccountHelper.isLogin()) {
            map.put("_token", AccountHelper.getToken());
        }
        map.put("_sign", getSign(map, "get_mall_token"));
        LogUtils.d("params:" + map.toString());
        NetHolder.request(new XSJRequest(requestId, new SNSCreditAPI(), NetModelSNSMallToken.class, "get_mall_token", map, listener));
    }
    /**
     * 获取上传的七牛token ， policy
     *
     * @return
     */
    private static String getPolicy() {
        // Builds the upload policy as JSON text. ReturnBody is serialized first, and that text is
        // then stored as a string value. As a result, the final policy holds returnBody as an
        // escaped JSON string, not as a nested object.
        Gson gson = new Gson();
        // Each argument is a literal $(...) placeholder passed through as text. The trailing
        // comments name the field each one fills. Every parameter is a String, so a swapped pair
        // would still compile; the argument order must therefore match the constructor's parameter
        // order.
        ReturnBody returnbody = new ReturnBody(
                "$(bucket)",//bucket
                "$(key)",//key
                "$(fname)",//name
                "$(fsize)",//size
                "$(imageInfo.width)",//w
                "$(imageInfo.height)",//h
                "$(etag)",//hash
                "$(mimeType)",//mimeType
                "$(x:soundTime)",//时间
                "$(avinfo.audio.tags.creation_time)",//创建时间
                "$(x:soundContent)"//内容
        );

        // map2 is a HashMap, so the key order in the produced JSON follows hash iteration, not the
        // order of the put calls.
        Map<String, String> map2 = new HashMap<>();
        // scope repeats the same bucket literal that the token requests send as bucket.
        String scope = "examplebucket";
        map2.put("scope", scope);
        map2.put("persistentOps", "persistentOps");
        map2.put("saveKey", "saveKey");
        map2.put("returnBody", gson.toJson(returnbody));
        String policy = gson.toJson(map2);
        LogUtils.d("policy:" + policy);
        return policy;
    }

    /**
     * 七牛上传成功后的返回体模板
     */
    private static class ReturnBody {
        /**
         * Positional constructor that copies eleven Strings into the fields of the same names.
         * Nothing here checks them for null.
         */
        public ReturnBody(String bucket, String key, String name, String size, String w, String h, String hash, String mimeType, String soundTime, String createTime, String soundContent) {
            this.bucket = bucket;
            this.key = key;
            this.name = name;
            this.size = size;
            this.w = w;
            this.h = h;
            this.hash = hash;
            this.mimeType = mimeType;
            this.soundTime = soundTime;
            this.createTime = createTime;
            this.soundContent = soundContent;
        }

        /**
         * Gson writes these private fields under their own names, so renaming a field changes the
         * keys inside returnBody; for example, w and h appear as "w" and "h".
         */
        private String bucket;
        private String key;
        private String name;
        private String size;
        private String w;
        private String h;
        private String hash;
        private String mimeType;
        private String soundTime;
        private String createTime;
        private String soundContent;
    }
}

/*
 * Publishes a post or comment with optional photo and sound attachments, and reports progress and
 * outcome through PublishFeedListener. sendFeed either posts text at once or first requests a
 * queue of upload tokens (request 1). The token reply queues one message per photo and one for the
 * sound on a private HandlerThread, whose handler uploads each file with one polled token. Each
 * completed upload stores its attachment, advances progress and calls checkUploadFinish. Once
 * every expected file is in, that method sends the attachments as JSON with request 2 (post) or 3
 * (comment) and quits the upload looper. setListener is expected before sendFeed, since progress
 * callbacks call the listener without a null check.
 */
package com.telratec.m.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.telratec.m.app.MApplication;
import com.telratec.m.data.SNSData;
import com.telratec.m.model.FeedAttachModel;
import com.telratec.m.model.FeedAttaches;
import com.telratec.m.model.ModeContext;
import com.telratec.m.model.UploadMultiTokenResp;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.BitmapTool;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.json.JSONObject;

public class PublishFeed {
    private PublishFeedListener listener;
    private ModeContext mFeedContent;
    private Handler mHandler;
    private Queue<String> mTokenList;
    /**
     * Percent reported to the listener, 0 to 100: a random start of 1 to 5 after tokens arrive,
     * rising during uploads, then 100 after the post succeeds.
     */
    private int progress;
    /**
     * Photos plus one if a sound exists, fixed at construction; one file means progress follows
     * byte percent, several mean progress steps per finished file.
     */
    private int fileCount;
    private FeedAttaches mFeedAttaches;
    /**
     * Finished image attachments keyed by their index in photos, so completions arriving in any
     * order can be re-sorted before posting.
     */
    private HashMap<Integer, FeedAttachModel> mFeedImageHashMap;
    private UpProgressHandler upProgressHandler = new UpProgressHandler() {
        @Override
        public void progress(String key, double percent) {
            LogUtils.d("progress key:" + key + " percent:" + percent);
            if (fileCount==1) {
                // Maps upload percent 0..1 onto 5..95 for a single file; e.g. percent 0.5 gives 5
                // + 45 = 50.
                int currProgress = 5 + (int) (90 * percent);
                // Reports only when progress has advanced by at least 3 points; with several files
                // this handler reports nothing.
                if ((currProgress - progress) >= 3) {
                    progress = currProgress;
                    listener.onUpdateProgress(progress);
                }
            }
        }
    };
    /**
     * Request ids: 1 is the token request, 2 creates a post, 3 creates a comment.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener() {
        @Override
        public void onSuccess(int requestId, Object response) {
            switch (requestId) {
                case 1:
                    try {
                        UploadMultiTokenResp tokenResp = (UploadMultiTokenResp) response;
                        // Each upload polls one token from this queue.
                        mTokenList = tokenResp.getData().getToken();
                        Random r = new Random();
                        progress = r.nextInt(5)+1;
                        listener.onUpdateProgress(progress);
                        // Upload work is queued only here, so no file is sent before tokens are
                        // available.
                        uploadFiles();
                    } catch (Exception e){
                        if (listener!=null){
                            listener.onFail(mFeedContent);
                        }
                        e.printStackTrace();
                    }
                    break;
                case 2:
                case 3:
                    // Once the server accepts the post or comment, attachments are cleared,
                    // progress jumps to 100 and the local sound recording is deleted.
                    mFeedAttaches.getImage().clear();
                    mFeedAttaches.getSound().clear();
                    progress = 100;
                    listener.onUpdateProgress(progress);
                    if (mFeedContent.sound!=null) {
                        File file = new File(mFeedContent.sound.uri);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    if (listener!=null){
                        listener.onSuccess(mFeedContent);
                    }
                default:
                    break;
            }
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            LogUtils.d("onError:" + error.getMessage());
            // Code -90006 also shows the server message as a toast; every error then reports
            // failure.
            if (error.getCode()==-90006){
                ToastUtil.showToastCenterShort(GlobalData.application,error.getMessage());
            }
            if (listener!=null) {
                listener.onFail(mFeedContent);
            }
        }

        @Override
        public void onCache(int requestId, String response) {
        }
    };

    /**
     * fileCount is computed here, so photos or sound added to the content later are not counted.
     * The HandlerThread keeps bitmap decoding and compression off the caller's thread; its looper
     * is quit after the post request is sent or on any upload failure.
     */
    public PublishFeed(ModeContext feedContent) {
        mFeedContent = feedContent;
        mFeedAttaches = new FeedAttaches();
        progress = 0;
        fileCount = getFileCount();
        mFeedImageHashMap = new HashMap<Integer, FeedAttachModel>();
        HandlerThread handlerThread = new HandlerThread("upload file");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 1 carries a photo path in obj and its index in arg1; the key is the
                    // text after the last separator, e.g. /a/b/img.jpg gives img.jpg.
                    case 1:
                        String uri = (String) msg.obj;
                        String key = uri.substring(uri.lastIndexOf(File.separator) + 1);
                        uploadFile(uri, key, msg.arg1);
                        break;
                    // what 2 uploads the sound file with its duration and text as extra upload
                    // parameters.
                    case 2:
                        String key1 = mFeedContent.sound.uri.substring(mFeedContent.sound.uri.lastIndexOf(File.separator)+1);
                        uploadFile(mFeedContent.sound.uri, key1, msg.arg1,mFeedContent.sound.time,mFeedContent.sound.text);
                        LogUtils.d("上传音频文件！");
                        break;
                    default:
                        break;
                }
            }
        };
        System.gc();
    }

    public void sendFeed() {
        if (mFeedContent!=null) {
            // Any attachment goes through the token request; text alone posts at once with an
            // empty attachment string; with neither, nothing is sent and the listener is never
            // called.
            if (mFeedContent.sound!=null || (mFeedContent.photos!=null && !mFeedContent.photos.isEmpty())){
                getUploadToken();
            } else if (!TextUtils.isEmpty(mFeedContent.context)){
                publishContent(mFeedContent.channelId,mFeedContent.context,mFeedContent.toCommentId,"");
            }
        }
    }

    private void getUploadToken() {
        SNSData.getMulitUploadToken(1, AccountHelper.getToken(), UploadMultiTokenResp.class, mNetResponseListener);
    }

    private void createFeed(String channelId, String content, String feedAttaches) {
        SNSData.createFeed(2, channelId, content, feedAttaches, AccountHelper.getToken(), mNetResponseListener);
    }

    private void createComment(String feedId, String content, String toCommentId, String feedAttaches) {
        SNSData.createComment(3, feedId, content, feedAttaches, toCommentId, AccountHelper.getToken(), mNetResponseListener);
    }

    private void publishContent(String channelId, String content, String toCommentId, String feedAttaches) {
        // For comments channelId is passed as the feed id.
        if (mFeedContent.type == 0) {//发帖
            createFeed(channelId,content,feedAttaches);
        } else {//评论帖子和回复评论
            createComment(channelId,content,toCommentId,feedAttaches);
        }
    }

    public void setListener(PublishFeedListener listener) {
        this.listener = listener;
    }

    /**
     * Uploads the sound straight from its file path; x:soundTime and x:soundContent travel with
     * the upload as custom parameters.
     */
    private void uploadFile(String filePath, final String fileName, final int index, final int soundTime, final String text) {
        UploadManager uploadManager = MApplication.getUploadManager();
        LogUtils.d("soundTime:" + soundTime);
        LogUtils.d("soundContent:" + text);
        Map<String, String> params = new HashMap<>();
        params.put("x:soundTime", soundTime+"");
        params.put("x:soundContent", text);
        UploadOptions uploadOptions = new UploadOptions(params,null,false,upProgressHandler,null);
        final Random r = new Random();
        if (mTokenList==null || mTokenList.isEmpty()) {
            return;
        }
        uploadManager.put(
                filePath, null,
                mTokenList.poll(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The MIME type in the response decides whether the result is filed by
                        // index as an image or added as sound.
                        if (info.isOK()) {
                            FeedAttachModel feedAttach = initFeedAttach(fileName, info.timeStamp, response);
                            if (feedAttach.getMimeType().contains("image")) {
                                mFeedImageHashMap.put(index, feedAttach);
                            } else {
                                mFeedAttaches.addSoundAttach(feedAttach);
                            }
                            if (fileCount > 1) {
                                // Each of several files adds 90/fileCount plus r.nextInt() % 5,
                                // which lies in -4..4; e.g. with 3 files each completion adds 26
                                // to 34.
                                progress += (90 / fileCount) + (r.nextInt() % 5);
                            }
                            listener.onUpdateProgress(progress);
                            LogUtils.d("isUploadFinish():" + isUploadFinish());
                            checkUploadFinish();
                        } else {
                            if (listener!=null) {
                                listener.onFail(mFeedContent);
                            }
                            // Quitting the looper drops any uploads still queued on the handler
                            // thread.
                            mHandler.getLooper().quit();
                        }
                    }
                }
                , uploadOptions);


    }

    /**
     * Runs on the upload thread: reads only the bounds first, loads the photo scaled to a 640x1136
     * portrait or 1136x640 landscape box, applies the EXIF rotation, compresses it and uploads the
     * bytes.
     */
    public void uploadFile(String filePath, final String fileName, final int index) {
        LogUtils.d("current thread uploadFile:"+Thread.currentThread().getName());
        UploadManager uploadManager = MApplication.getUploadManager();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int width = 640;
        int height = 1136;
        // Landscape only when wider than tall; a square image keeps the portrait box.
        if (options.outWidth > options.outHeight) {
            width = 1136;
            height = 640;
        }
        Bitmap bmp = BitmapTool.loadResizedBitmap(filePath, width, height, true);
        int degree = BitmapTool.getExifOrientation(filePath);
        LogUtils.d("degree:" + degree);
        // Bakes the EXIF rotation, in degrees, into the pixels before compression.
        if (degree > 0 && bmp != null) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }
        LogUtils.d("options.outWidth:" + options.outWidth + " options.outHeight:" + options.outHeight);
        LogUtils.d("width:" + width + " height:" + height);
        // A decode failure reports failure and ends the upload thread, abandoning the remaining
        // photos.
        if (bmp == null) {
            if (listener!=null) {
                listener.onFail(mFeedContent);
            }
            mHandler.getLooper().quit();
            return;
        }

        LogUtils.d("options.outMimeType:" + options.outMimeType);
        // Compression uses the MIME type found in the bounds pass.
        byte[] btmBytes = BitmapTool.compressImage(bmp, options.outMimeType, 60, 200);
        if (btmBytes != null && btmBytes.length > 0) {
            // The bitmap is recycled as soon as its bytes exist, before the network call, freeing
            // memory before the next photo is decoded.
            if (bmp!=null && !bmp.isRecycled()){
                bmp.recycle();
            }
            LogUtils.d("图片大小：" + btmBytes.length);
            UploadOptions uploadOptions = new UploadOptions(null,null,false,upProgressHandler,null);
            final Random r = new Random();
            if (mTokenList==null || mTokenList.isEmpty()) {
                return;
            }
            uploadManager.put(
                    btmBytes,
                    null,
                    mTokenList.poll(),
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (info.isOK()) {
                                FeedAttachModel feedAttach = initFeedAttach(fileName, info.timeStamp, response);
                                if (feedAttach.getMimeType().contains("image")) {
                                    mFeedImageHashMap.put(index, feedAttach);
                                } else {
                                    mFeedAttaches.addSoundAttach(feedAttach);
                                }
                                if (fileCount > 1) {
                                    progress += (90 / fileCount) + (r.nextInt() % 5);
                                }
                                listener.onUpdateProgress(progress);
                                checkUploadFinish();
                            } else {
                                if (listener!=null) {
                                    listener.onFail(mFeedContent);
                                }
                                mHandler.getLooper().quit();
                            }
                        }
                    }
                    , uploadOptions);
        } else {
            if (listener!=null) {
                listener.onFail(mFeedContent);
            }
            mHandler.getLooper().quit();
        }

    }

    /**
     * The handler thread takes messages one at a time in order, photos by index and then sound;
     * each only starts an asynchronous put, so completions can arrive in any order.
     */
    private void uploadFiles() {
        if (mFeedContent.photos!=null && !mFeedContent.photos.isEmpty()) {
            for (int i = 0; i < mFeedContent.photos.size(); i++) {
                Message msg = mHandler.obtainMessage(1, mFeedContent.photos.get(i).uri);
                msg.arg1 = i;
                mHandler.sendMessage(msg);
            }
        }
        if (mFeedContent.sound!=null){
            Message msg = mHandler.obtainMessage(2);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * optString returns an empty string for a missing key and "null" for a JSON null, so the
     * "null" checks turn the latter into an empty value.
     */
    private FeedAttachModel initFeedAttach(String fileName, long timeStamp, JSONObject response) {
        FeedAttachModel feedAttach = new FeedAttachModel();
        feedAttach.setSize(response.optString("size"));
        feedAttach.setHash(response.optString("hash"));
        if (response.optString("soundTime")!=null && !response.optString("soundTime").equals("null")) {
            // soundTime is parsed as a double and truncated, e.g. "3.7" is stored as "3".
            int soundTime = (int) Double.parseDouble(response.optString("soundTime"));
            feedAttach.setSoundTime(soundTime + "");
        }
        String soundContent = response.optString("soundContent").equals("null") ? "" : response.optString("soundContent");
        feedAttach.setSoundContent(soundContent);
        String w = response.optString("w").equals("null") ? "" : response.optString("w");
        String h = response.optString("h").equals("null") ? "" : response.optString("h");
        feedAttach.setWidth(w);
        feedAttach.setHeight(h);
        feedAttach.setMimeType(response.optString("mimeType"));
        feedAttach.setCtime(timeStamp + "");
        feedAttach.setName(fileName);
        feedAttach.setSaveName(response.optString("key"));
        feedAttach.setSavePath("http://media.example/");
        LogUtils.d("feedAttach:" + feedAttach);
        return feedAttach;
    }

    /**
     * 判断文件是否上传完成
     */
    private boolean isUploadFinish() {
        // Finished when every photo index is in the map and, if a sound is expected, a sound
        // attachment exists; with no photo list only the sound counts.
        boolean flag = false;
        if (mFeedContent!=null) {
            if (mFeedContent.photos != null) {
                if (mFeedContent.photos.size() == mFeedImageHashMap.size()
                        && (mFeedContent.sound == null || mFeedAttaches.getSound().size() > 0)) {
                    flag = true;
                }
            } else {
                if (mFeedAttaches.getSound().size() > 0) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private void checkUploadFinish() {
        if (isUploadFinish()) {
            // Adds images in original photo order, e.g. completions for indexes 2, 0, 1 still add
            // 0, 1, 2.
            if (mFeedContent.photos!=null && mFeedContent.photos.size() > 0 && !mFeedImageHashMap.isEmpty()) {
                //按照发送顺序排序
                for (int i = 0; i < mFeedContent.photos.size(); i++) {
                    mFeedAttaches.addImageAttach(mFeedImageHashMap.get(i));
                }
            }
            mFeedImageHashMap.clear();
            String feedAttaches = new Gson().toJson(mFeedAttaches);
            LogUtils.d("feedAttaches:" + feedAttaches);
            publishContent(mFeedContent.channelId,mFeedContent.context,mFeedContent.toCommentId,feedAttaches);
            // The upload thread ends once the post request is sent; its reply arrives through
            // mNetResponseListener.
            mHandler.getLooper().quit();
        }
    }

    private int getFileCount() {
        int count = 0;
        if (mFeedContent!=null) {
            if (mFeedContent.photos != null) {
                count = mFeedContent.photos.size();
            }
            if (mFeedContent.sound != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Progress values run 0..100; both outcomes hand back the original content.
     */
    public interface PublishFeedListener{
        void onUpdateProgress(int progress);

        void onSuccess(ModeContext feedContent);

        void onFail(ModeContext feedContent);
    }
}

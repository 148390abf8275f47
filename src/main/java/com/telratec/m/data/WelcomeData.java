/*
 * Fetches banner data and downloads the activity zip it names, using one Volley queue per
 * instance. update and checkZIP send the same request, with type 0 and type 1 respectively. The
 * shared listener parses the reply with Gson. It shows the banner in the view saved by update only
 * for type 0, and it downloads the zip for both types.
 */
package com.telratec.m.data;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.telratec.m.model.ActivityModel;
import com.telratec.m.net.OnResponseListener;
import com.telratec.m.net.xsjHttpRequest;
import com.telratec.m.utils.DownloadUtils;
import com.telratec.m.utils.FrescoUtils;
import com.telratec.m.utils.GlobalData;

import java.io.File;

/**
 * home bar's data
 * banner 数据
 *
 */
public class WelcomeData{

    private RequestQueue queue;
    private Context context;
    private Gson gson;

    public WelcomeData(Context context){
        this.context= context;
        this.queue = Volley.newRequestQueue(context);
        gson = new Gson();
    }

    private SimpleDraweeView mIvWelcome;

    public void update(SimpleDraweeView iv){
        mIvWelcome = iv;

        // Debug builds switch to the _d variant of the banner endpoint, and checkZIP picks its URL
        // the same way.
        String url = "http://203.0.113.15/bannerapi.php";
        if(GlobalData.DEBUG){
            url = "http://203.0.113.15/bannerapi_d.php";
        }
        xsjHttpRequest request = new xsjHttpRequest(
                context
                , 0
                , 1
                , url
                , reponseListener );
        request.buildDefaultParam();
        queue.add(request);
    }

    /**
     * This field is initialized before the constructor body runs. gson is only read inside the
     * callbacks, by which time the constructor has set it.
     */
    private OnResponseListener reponseListener = new OnResponseListener() {
        @Override
        public void onResponse(int type, String res) {
            // Any throwable from parsing, showing the image or downloading is caught and dropped
            // here, so nothing propagates out of the callback.
            try {
                ActivityModel ac = gson.fromJson(res, ActivityModel.class);
                // Only an update reply touches mIvWelcome; a checkZIP reply leaves the view alone,
                // so checkZIP does not depend on update having been called.
                if (type == 0) {
                    FrescoUtils.showImage(mIvWelcome, ac.getBannerPath());
                }
                DownloadUtils.downloadFile(ac.getZipPath());
            } catch (Throwable e) {

            }
        }

        @Override
        public void onErrorResponse(int type, VolleyError error) {

        }
    };

    public void checkZIP(){
        String url = "http://203.0.113.15/bannerapi.php";
        if(GlobalData.DEBUG){
            url = "http://203.0.113.15/bannerapi_d.php";
        }
        xsjHttpRequest request = new xsjHttpRequest(
                context
                , 1
                , 1
                , url
                , reponseListener );
        request.buildDefaultParam();
        queue.add(request);
    }

    public boolean isCanShowActivity(){
        String path = GlobalData.getActivityDir();
        File file = new File(path);
        file.listFiles();

        return false;
    }

}

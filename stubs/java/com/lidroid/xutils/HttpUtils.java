// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), download only: a real HTTP download to a file on
// a small thread pool, resuming a partial file when asked, with its callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    public HttpUtils() {
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<>(url, target, autoResume, autoRename, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}

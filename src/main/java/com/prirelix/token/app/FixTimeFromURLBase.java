/*
 * Measures how far the device clock is from a server's clock. It sends an HTTP HEAD request to the
 * URL passed to execute and reads the Date header, with the network work done off the UI thread
 * through AsyncTask. doInBackground returns the offset in whole seconds. onPostExecute then passes
 * that offset, along with the extra data from setData, to every registered observer, or reports
 * the stored exception as a failure instead. Observers and extra data should be set before
 * execute, because they are read only once, at completion.
 */
package com.prirelix.token.app;

import android.os.AsyncTask;
import android.util.Log;

import com.prirelix.android.token.core_lib.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FixTimeFromURLBase  extends AsyncTask<String, Long, Integer> {
    public interface FixTimeObserver {
        public void notifyFixTimeFinished(Object extra_data, Integer delta_t);
        public void notifyFixTimeFailed(Object extra_data, Throwable tb);
    }
    private final String TAG = "FixTimeFromURLBase";

    /**
     * Written by the background request when it throws and cleared in onPreExecute; onPostExecute
     * uses it to choose between the finished and failed notices.
     */
    private Throwable tb = null;
    private Object extraData = null;

    public FixTimeFromURLBase() {
        observers = new ArrayList<FixTimeObserver>();
    }

    public void setData(Object data) {
        this.extraData = data;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    private ArrayList<FixTimeObserver> observers;

    public void addObserver(FixTimeObserver o) {
        observers.add(o);
    }

    public void notifyFinished(Object extra_data, Integer delta_t) {
        for (FixTimeObserver o : observers) {
            o.notifyFixTimeFinished(extra_data, delta_t);
        }
    }

    public void notifyFailed(Object extra_data, Throwable tb) {
        for (FixTimeObserver o : observers) {
            o.notifyFixTimeFailed(extra_data, tb);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        tb = null;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String token_url = params[0];
        Integer time_delta = get_time_by_http_url(token_url);
        return time_delta;
    }

    /**
     * Returns null when the Date header is missing or cannot be parsed, and 0 with tb set when any
     * exception occurs.
     */
    private Integer get_time_by_http_url(String url) {
        Integer time_delta = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpHead http_head = new HttpHead(url);
            HttpResponse resp = httpclient.execute(http_head);
            Header date_header = resp.getFirstHeader("date");
            if (date_header == null)
                return time_delta;
            String date_str = date_header.getValue().trim();
            Date date = utils.parseHttpDateString(date_str);
            if (date != null) {
                // The offset is positive when the server is ahead. Example: server 12:00:30,
                // device 12:00:00 gives 30000 ms, so 30; integer division truncates toward zero.
                time_delta = (int) ((date.getTime() - System.currentTimeMillis()) / 1000);
            }
        } catch (IOException ex) {
            Log.e(TAG, "get time by http url", ex);
            tb = ex;
            // Observers never see this 0, because onPostExecute finds tb set and calls
            // notifyFailed instead.
            return 0;
        } catch (Exception ex) {
            Log.e(TAG, "get time by http url", ex);
            tb = ex;
            return 0;
        }
        return time_delta;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A missing or unparsable Date header still counts as finished, so observers can receive a
        // null delta.
        if (tb == null)
            notifyFinished(extraData, result);
        else
            notifyFailed(extraData, tb);
    }
}

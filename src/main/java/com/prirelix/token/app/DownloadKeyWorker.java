/*
 * Fetches key data from a server on a background thread and hands it to a key-exchange listener.
 * run asks KingsoftHttpCaller for a signed URL and sends one GET with a 3-second connect timeout.
 * It reads the first line of the body and either reports an error, or treats the line as hex key
 * data, optionally decrypts it with a random one-time key, and passes it with the sn response
 * header to the listener; the listener is then told the work is done. When the server answers with
 * error code 10002, the worker asks YooETokenManager to correct the clock once and, if that
 * succeeds, runs the download again on a new thread.
 */
package com.prirelix.token.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.telratec.m.R;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;
import com.prirelix.android.token.core_lib.NetworkKeyExchangerBase;
import com.prirelix.android.token.core_lib.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.crypto.params.KeyParameter;

public class DownloadKeyWorker extends Thread implements YooETokenManager.OnFixTimeListener {
    /**
     * Set by checkServerResponse when the body starts with "error:" in any case; run_once then
     * logs and returns without trying the clock fix.
     */
    protected boolean m_error_stop = false;
    /**
     * Filled lazily with 16 random bytes and reused for the life of this worker once created.
     */
    private byte[] m_one_time_cipher_key = null;
    private static String TAG = DownloadKeyWorker.class.getSimpleName();
    private Handler mHandler;
    Context m_context;
    Resources m_res;
    boolean m_encrypt_data;
    NetworkKeyExchangerBase.KeyExchangeEventListener m_event_listener;
    /**
     * Counts clock-fix attempts; run_once starts a fix only while this is below 1, so at most once
     * per worker.
     */
    private int tryTimes = 0;

    public DownloadKeyWorker(Context context, NetworkKeyExchangerBase.KeyExchangeEventListener el) {
        m_context = context;
        m_event_listener = el;
        // The no-argument Handler binds to the constructing thread's looper, so the worker must be
        // built on a thread that has one, such as the main thread; the failure toast is posted
        // there.
        mHandler = new Handler();
    }

    protected void notifyWorkDone() {
        m_event_listener.onKeyWorkerDone();
    }

    @Override
    public final void run() {
        real_run();
        notifyWorkDone();
    }

    protected boolean run_once(HttpClient http_client, URI req_uri) throws IOException {
        HttpGet https_get = new HttpGet(req_uri);
        HttpResponse resp = http_client.execute(https_get);
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            resp.getEntity().getContent()));
            // Only the first line of the body is used; it is either an error report or the
            // hex-encoded key.
            String line = in.readLine();
            if (line != null)
                line = line.trim();
            SystemUtils.println("line:" + line);
            if (!checkServerResponse(line))
                if (m_error_stop) {
                    Log.e(TAG, "server gave error response: " + line);
                    return false;
                } else {
                    // Example: a body {"failed":10002} on the first attempt starts the clock fix;
                    // any other code, a non-numeric value, or a second attempt only logs and
                    // fails.
                    if (!TextUtils.isEmpty(line) && line.contains("failed") && tryTimes < 1) {
                        try {
                            JSONObject jsObj = new JSONObject(line);
                            int errCode = jsObj.optInt("failed");
                            // server reports a clock mismatch; fix the time and retry once
                            if (errCode == 10002) {
                                // The fix runs asynchronously, so this call still returns false; a
                                // successful fix later calls onFixTimeFinished, which repeats the
                                // download.
                                YooETokenManager.getInstance().startFixTime(this);
                                tryTimes++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.w(TAG, "got error response: " + line);
                    return false;
                }

            // When the sn header is absent this throws an assertion error, which real_run does not
            // catch, so it leaves run and notifyWorkDone is skipped.
            Assert.assertTrue("sn must existed in header!", resp.getHeaders("sn").length > 0);

            String hs = line;

            // Only the first sn header is used when several are present.
            String sn = resp.getHeaders("sn")[0].getValue();
            if (sn == null)
            {
                Log.e(TAG,"sn is null!");
                return false;
            }

            boolean ok = handleOkServerResponse(hs, sn);
            return ok;
        } finally {
            // Closing the reader also closes the entity stream, on success and on every early
            // return.
            if (in != null)
                in.close();
        }
    }

    /**
     * Returns true only when the line should be treated as key data: it must be non-empty, must
     * not start with '<', and must be either non-JSON text without an "error:" prefix or a JSON
     * object that lacks a "failed" key; every rejected case except the '<' one also shows an
     * error.
     */
    protected boolean checkServerResponse(String line) {
        boolean ret = false;
        if (line == null || line.length() == 0) {
            displayError("error:bad response");
            return false;
        } else if (line.startsWith("<")) {
        } else {
            try {
                JSONObject jo = new JSONObject(line);
                // getString throws when "failed" is absent, which leads to the catch below and so
                // accepts a JSON object without that key.
                String fail_ret = jo.getString("failed");
                displayError(fail_ret);
            } catch (JSONException ex) {
                // Locale.ENGLISH keeps the lowercasing independent of the device locale, so the
                // "error:" match is case-insensitive everywhere.
                if (line.toLowerCase(Locale.ENGLISH).startsWith("error:")) {
                    m_error_stop = true;
                    displayError(line);
                    return false;
                } else {
                    // 输入不是json?
                    ret = true;
                }
            }
        }
        return ret;
    }

    protected void displayError(String line) {
        // Server text is translated through KsMsgTrans before it reaches the listener.
        String showMsg = KsMsgTrans.transCode(GlobalData.application, line);
        m_event_listener.onErrorMessage(showMsg);
    }

    protected void real_run() {
        URI req_uri;
        try {
            req_uri = makeURI();

            HttpParams httpParameters = new BasicHttpParams();
            // Only the connect timeout is set here; the read timeout stays at the client default.
            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            if (run_once(httpclient, req_uri)) {
                Log.v(TAG, "net get/put key successfully.");
            }
        } catch (IOException e) {
        } catch (URISyntaxException e) {
        }
        return;
    }

    protected void saveKeyIfNonNull(String sn, byte[] bs) {
        m_event_listener.saveNewKeyData(sn, bs);
    }

    /**
     * Decodes the hex line to bytes. If a one-time cipher key exists, it decrypts them first and
     * reports an error when decryption yields null; otherwise it stores the bytes as received.
     */
    protected boolean handleOkServerResponse(String hs, String sn) {
        byte[] bs = utils.HexAscToBytes(hs);
        byte[] cipherKey = get_one_time_cipher_key();
        byte[] decryptedKey;
        if (cipherKey != null) {
            decryptedKey = utils.Old_DecryptBytes(new KeyParameter(cipherKey), bs);
            if (decryptedKey == null)
            {
                String errMsg = m_res.getString(R.string.failed_to_decrypt_server_response_key);
                displayError(errMsg);
                return false;
            }
        } else {
            decryptedKey = bs;
        }
        saveKeyIfNonNull(sn, decryptedKey);
        return true;
    }

    /**
     * Returns null while encryption is off; otherwise it creates the 16-byte key from SecureRandom
     * on first use and returns the same array after that.
     */
    byte[] get_one_time_cipher_key() {
        byte[] ek;
        if (!m_encrypt_data) {
            ek = null;
        } else {
            if (m_one_time_cipher_key == null) {
                m_one_time_cipher_key = new byte[16];
                {
                    SecureRandom rand = new SecureRandom();
                    rand.nextBytes(m_one_time_cipher_key);
                }
            }
            ek = m_one_time_cipher_key;
        }
        return ek;
    }

    /**
     * The URL string carries a timestamp and an MD5 auth key built by KingsoftHttpCaller; a
     * malformed URL yields null instead of an exception.
     */
    protected URI makeURI() throws URISyntaxException {
        URI req_uri;

        KingsoftHttpCaller ks_caller = new KingsoftHttpCaller();
        String url = ks_caller.initWithoutCodeUrlStr();
        req_uri = null;
        try {
            URL u = new URL(url);
            req_uri = u.toURI();
        } catch (MalformedURLException e) {
        }
        return req_uri;
    }


    @Override
    public void onFixTimeStart() {
        SystemUtils.println("开始时间校准……");
    }

    @Override
    public void onFixTimeFailed(Object data, Throwable tb) {
        if (mHandler != null) {
            // Posted through the handler so the toast runs on the thread that constructed this
            // worker.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToastCenterShort(m_context, "请修改客户端时间，和进行时间校准");
                }
            });
        }
    }

    @Override
    public void onFixTimeFinished(Date date) {
        // The rerun goes on a new thread and ends with its own done notice, so after a clock fix
        // the listener receives onKeyWorkerDone twice; tryTimes is already 1, so no further fix is
        // attempted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                real_run();
                notifyWorkDone();
            }
        }).start();
    }
}

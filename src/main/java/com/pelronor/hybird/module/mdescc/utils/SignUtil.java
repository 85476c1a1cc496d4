/*
 * Builds a form body from the card and key values on the caller's thread, posts it from a new
 * thread and reads the whole reply as one JSON object. Code 0 with non-empty data goes to
 * onSuccess. Any other reply, and any exception on the way such as a timeout, a refused connection
 * or bad JSON, goes to onFail with a reason. Both paths go through answer, so nothing reaches the
 * caller until the main Looper runs.
 */
package com.pelronor.hybird.module.mdescc.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Asks the sign server for the query string that starts the SDK. The request runs off the main
 * thread; its answer comes back on the main thread.
 */
public class SignUtil {

    public interface CallBackNet {
        void onSuccess(String data);

        void onFail(String data);
    }

    public static void sign(String cardNum, String cardName, String accessKey, String channelNo, String signUrl,
                            CallBackNet callBack) {
        // The short form posts empty cardArea, signSeq, signNo, phoneNum and historyFlag, so the
        // body still holds all nine fields.
        sign(cardNum, cardName, "", "", "", accessKey, channelNo, signUrl, "", "", callBack);
    }

    /**
     * POSTs the values form-encoded to signUrl. The reply is {"code":0,"data":query string}, or a
     * non-zero code with the reason in "msg".
     */
    public static void sign(String cardNum, String cardName, String cardArea, String signSeq, String signNo,
                            String accessKey, String channelNo, final String signUrl, String phoneNum,
                            String historyFlag, final CallBackNet callBack) {
        // Names and values alternate, so the loop steps by two, and this order is the order of the
        // body.
        String[] fields = {"cardNum", cardNum, "cardName", cardName, "cardArea", cardArea, "signSeq", signSeq,
                "signNo", signNo, "accessKey", accessKey, "channelNo", channelNo, "phoneNum", phoneNum,
                "historyFlag", historyFlag};
        final StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                // A null value is sent empty, and only the first pair has no leading &. For
                // example, cardNum "110" with a null cardName starts the body as
                // cardNum=110&cardName=&.
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reason;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(signUrl).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    // The \A delimiter makes next() return the whole body. An empty body makes
                    // next() throw, and an error status makes getInputStream throw; both end in
                    // onFail.
                    JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    in.close();
                    String data = reply.optString("data");
                    // optInt gives -1 for a missing code and optString gives "" for missing data,
                    // so code 0 without data is a failure.
                    if (reply.optInt("code", -1) == 0 && data.length() > 0) {
                        answer(callBack, true, data);
                        return;
                    }
                    // Without msg, the reason is the whole reply as JSON text.
                    reason = reply.optString("msg", reply.toString());
                } catch (Exception e) {
                    reason = e.toString();
                }
                answer(callBack, false, reason);
            }
        }).start();
    }

    private static void answer(final CallBackNet callBack, final boolean success, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail(data);
                }
            }
        });
    }
}

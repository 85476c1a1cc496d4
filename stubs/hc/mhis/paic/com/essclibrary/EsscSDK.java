/*
 * Stand-in for the social-security-card SDK's EsscSDK: the real SDK can't be had here. It opens no
 * pages: startSdk and pullCashierDesk answer their callback with what they would open, the page,
 * its url and the colours that were set.
 */
package hc.mhis.paic.com.essclibrary;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import essclib.pingan.ai.request.biap.Biap;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class EsscSDK {
    private static EsscSDK instance = new EsscSDK();
    private String titleColor;
    private boolean isBright;
    private String textColor;
    private String backIconColor;
    private String openUrl;

    /** A new SDK for the environment at baseUrl; Biap's URLs lie under it. */
    public static void init(Application application, String baseUrl) {
        instance = new EsscSDK();
        Biap.getInstance().setBaseUrl(baseUrl);
    }

    public static EsscSDK getInstance() {
        return instance;
    }

    public void setTitleColor(String color, boolean isBright) {
        this.titleColor = color;
        this.isBright = isBright;
    }

    public void setTextColor(String color) {
        this.textColor = color;
    }

    public void setBackIconColor(String color) {
        this.backIconColor = color;
    }

    public void startSdk(Context context, String url, ESSCCallBack callBack) {
        open("sdk", url, callBack);
    }

    public void pullCashierDesk(Context context, String url, ESSCCallBack callBack) {
        open("cashierDesk", url, callBack);
    }

    public void closeSDK() {
        Log.i("EsscSDK", "closeSDK: " + openUrl);
        openUrl = null;
    }

    private void open(String page, String url, ESSCCallBack callBack) {
        openUrl = url;
        JSONObject opened = new JSONObject();
        try {
            opened.put("page", page).put("url", url).put("titleColor", titleColor).put("isBright", isBright)
                    .put("textColor", textColor).put("backIconColor", backIconColor);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callBack.onESSCResult(opened.toString());
    }
}

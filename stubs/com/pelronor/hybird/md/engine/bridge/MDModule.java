/*
 * Stand-in for the hybrid-app engine's MDModule: the engine that loads this module can't be had
 * here. It only hands each result to the page in its MDWebview.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONObject;

public class MDModule {
    protected Context mContext;
    private MDWebview mWebview;

    public MDModule(Context mContext, MDWebview mWebview) {
        this.mContext = mContext;
        this.mWebview = mWebview;
    }

    /** The page is gone: later results reach no page. */
    public void clean() {
        mWebview = null;
    }

    /** Calls the page's callback with the callback id, the data and the error. */
    protected void excuteCallback(CallbackInfo info) {
        if (mWebview != null) {
            mWebview.evaluateJavascript("MDBridge.callback(" + JSONObject.quote(info.callbackId) + ","
                    + JSONObject.quote(info.data) + "," + JSONObject.quote(info.error) + ")", null);
        }
    }

    protected void excuteCallbackOnMainThread(final CallbackInfo info) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                excuteCallback(info);
            }
        });
    }
}

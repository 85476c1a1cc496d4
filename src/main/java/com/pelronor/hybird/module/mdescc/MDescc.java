/*
 * Exposes a web bridge module that launches the social security card SDK from JSON parameters and
 * reports each outcome to the page as a JSON callback on the main thread. openSDK and openSceneSDK
 * parse a CardMsg and call initENV to set the SDK base address, colors and SIGNURL. They then
 * choose an entry URL and start the SDK with a sign appended as a query string. CHANNELNO,
 * ACCESSKEY, SIGNURL and ENTRYURL are static and shared by all instances; init and initENV fill
 * them before the start methods read them. Each result is built by getJsonObj and sent through
 * handleCallbackOnUi.
 */
package com.pelronor.hybird.module.mdescc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.mdescc.utils.SignUtil;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MDescc extends MDModule {


    /**
     * Static, so a value loaded by init in one instance stays for later instances; init reads the
     * config only while CHANNELNO or ACCESSKEY is empty.
     */
    private static String CHANNELNO = "";
    private static String ACCESSKEY = "";
    /**
     * Set only by initENV for envType 1 to 4, and read by the sign requests in startSDKUserInfo
     * and startSDKNoUserInfo.
     */
    private static String SIGNURL = "";
    /**
     * Entry page for startSDKUserInfoBackSupport and startSDKUserInfo; each open call overwrites
     * it, and the latest value applies to every instance.
     */
    private static String ENTRYURL = "";

    /**
     * Replaced by every getJsonObj call, so it holds only the last result built.
     */
    private JSONObject resultObj = null;

    /**
     * Runs closeAndroidPDialog each time a module instance is built.
     */
    public MDescc(Context mContext, MDWebview mWebview) {
        super(mContext, mWebview);
        //调用反射方法关掉弹窗
        closeAndroidPDialog();
    }

    /**
     * Loads channelNo and accessKey from the module's config under the key mdescc. If a key is
     * absent, getString throws and the exception is only printed. A value read before the throw is
     * kept, so CHANNELNO can end up set while ACCESSKEY stays empty.
     */
    public void init() {
        String thirdConfigInfo = MDModlueUtil.getThirdConfigInfo("mdescc", mContext);
        //动态获取channelNo和accessKey标识
        if (MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY)) {
            if (!TextUtils.isEmpty(thirdConfigInfo)) {
                try {
                    JSONObject param = new JSONObject(thirdConfigInfo);
                    CHANNELNO = param.getString("channelNo");
                    ACCESSKEY = param.getString("accessKey");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only logs; later sign requests still run with whatever values are present.
        if (MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY)) {
            MDModlueUtil.log("channelNo或者accessKey不能为空！");
        }
    }

    /**
     * <P>
     * 启动sdk
     * </P>
     */

    public void openSDK(String param, final String callbackid) {

        // isNull only logs. An empty param parses to null and is answered as a failure below.
        isNull(param);
        CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(param, CardMsg.class);
        if (cardMsg == null) {
            handleCallbackOnUi(getJsonObj(false,-1,"参数不能为空！","SDK回调返回失败"), callbackid);
            return;
        }
        // Set to true here, so the caller's sign is used as given instead of being requested from
        // SIGNURL.
        boolean isBackSupport = true;
        int sdkType = cardMsg.getSdkType();
        String sign = cardMsg.getSign();
        // Runs before the switch so that EsscSDK, the colors and SIGNURL match envType before
        // anything starts.
        initENV(cardMsg);
        switch (sdkType) {
            // sdkType 0 does not check sign; it goes straight after "?" on Biap's main URL.
            case 0:
                if (isBackSupport) {
                    startSDKNoUserInfoBackSupport(sign,callbackid);
                } else {
                    init();
                    startSDKNoUserInfo(callbackid);
                }
                break;
            case 1:
                // Set before the start call, which reads ENTRYURL, so sdkType 1 always opens the
                // main page.
                ENTRYURL = Biap.getInstance().getMainUrl();
                if (isBackSupport) {
                    if (MDTextUtil.isEmpty(sign)) {
                        MDModlueUtil.log("sign不能为空！");
                        handleCallbackOnUi(getJsonObj(false,-1,"sign不能为空！","SDK回调返回失败"), callbackid);
                    } else {
                        startSDKUserInfoBackSupport(sign,callbackid);
                    }
                } else {
                    init();
                    if (!TextUtils.isEmpty(cardMsg.getCardNum()) && !TextUtils.isEmpty(cardMsg.getCardName())) {
                        startSDKUserInfo(cardMsg,callbackid);
                    } else {
                        MDModlueUtil.log("社会保障号和姓名不能为空！");
                    }
                }
                break;
            // Any other sdkType starts nothing and sends no callback.
            default:
                break;
        }
    }

    /**
     * <P>
     * 启动子应用SDK入口
     * </P>
     */

    public void openSceneSDK(String param, final String callbackid) {
        // isNull only logs. An empty param parses to null and is answered as a failure below.
        isNull(param);
        CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(param, CardMsg.class);
        if (cardMsg == null) {
            handleCallbackOnUi(getJsonObj(false,-1,"参数不能为空！","SDK回调返回失败"), callbackid);
            return;
        }
        boolean isBackSupport = true;
        String sign = cardMsg.getSign();
        initENV(cardMsg);
        //切换SDK路径
        int sceneType = cardMsg.getSceneType();
        // Set ENTRYURL before the start call below, because startSDKUserInfoBackSupport reads it.
        switch (sceneType) {
            // Example: with sceneType 2 and sign "a=1", ENTRYURL becomes Biap's SMS validation URL
            // and the SDK opens that URL followed by "?a=1".
            case 0:
                ENTRYURL = Biap.getInstance().getMainUrl();
                break;
            case 1:
                ENTRYURL = Biap.getInstance().getPwdValidate();
                break;
            case 2:
                ENTRYURL = Biap.getInstance().getSmsValidate();
                break;
            case 3:
                ENTRYURL = Biap.getInstance().getFaceValidate();
                break;
            case 4:
                ENTRYURL = Biap.getInstance().getQrCode();
                break;
            case 5:
                ENTRYURL = Biap.getInstance().getPayCode();
                break;
            case 6:
                ENTRYURL = Biap.getInstance().getWorkerValidate();
                break;
            default:
                // An unknown scene opens the main page, as sceneType 0 does, not a previous call's.
                ENTRYURL = Biap.getInstance().getMainUrl();
                break;
        }

        if (isBackSupport) {
            // An empty sign is answered at once with status false and code -1, because this path
            // never requests a sign.
            if (MDTextUtil.isEmpty(sign)) {
                MDModlueUtil.log("sign不能为空！");
                handleCallbackOnUi(getJsonObj(false,-1,"sign不能为空！","SDK回调返回失败"), callbackid);
            } else {
                startSDKUserInfoBackSupport(sign,callbackid);
            }
        } else {
            init();
            startSDKUserInfo(cardMsg,callbackid);
        }
    }

    /**
     * <P>
     * 通过反射关闭Android P的隐藏API警告弹窗
     * </P>
     */
    private void closeAndroidPDialog() {
        try {
            // The constructor is only looked up and made accessible, never invoked. If this block
            // fails, the exception is printed and the second block still runs.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its target and returns the
            // process's ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // The flag is set on that ActivityThread instance. If the field is absent,
            // getDeclaredField throws, the exception is only printed, and construction goes on.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * <P>
     * 拉起收银台
     * </P>
     */

    public void pullCashierDesk(String param, final String callbackid) {
        isNull(param);
        try {
            // A null param becomes "", which JSONObject rejects with a JSONException, so it is
            // answered as a failure with the exception text as msg.
            JSONObject jsonObject = new JSONObject(param == null ? "" : param);
            // optString gives an empty string when url is absent, and that value is passed on as
            // it is.
            String url = jsonObject.optString("url");
            EsscSDK.getInstance().pullCashierDesk(mContext, url, new ESSCCallBack() {
                @Override
                public void onESSCResult(String response) {
                    // Every cashier response is reported with status true and code 0, with the
                    // response text as msg.
                    String result = getJsonObj(true,0, response,"SDK回调返回成功");
                    handleCallbackOnUi(result, callbackid);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            handleCallbackOnUi(getJsonObj(false,-1,e.toString(),"SDK回调返回失败"), callbackid);
        }
    }

    /**
     * Ignores param and callbackid and sends no callback.
     */
    public void closeSdk(String param, final String callbackid){
        EsscSDK.getInstance().closeSDK();
    }
    /**
     * <P>
     * 初始化SDK环境
     * </P>
     */
    private void initENV(CardMsg cardMsg) {
        // An empty color is reset to the field's own default, so the SDK always receives a title
        // and a text color.
        if (MDTextUtil.isEmpty(cardMsg.getTitleColor())) {
            cardMsg.setTitleColor("#666F78");
        }
        if (MDTextUtil.isEmpty(cardMsg.getTextColor())){
            cardMsg.setTextColor("#ffffffff");
        }
        //envType环境设置
        int envType = cardMsg.getEnvType();
        // envType 1 to 4 each initialise EsscSDK with their own base address, apply the colors
        // after that init, and set SIGNURL to the same base plus /portal/token/sign.
        switch (envType) {
            case 1:
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://test-ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(),cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                // The back icon color is applied only when one was given.
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "https://test-ssc.mohrss.gov.cn/portal/token/sign";
                break;
            case 2:
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(),cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "https://ssc.mohrss.gov.cn/portal/token/sign";
                break;
            case 3:
                EsscSDK.init((Application) mContext.getApplicationContext(), "http://203.0.113.10");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(),cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "http://203.0.113.10/portal/token/sign";
                break;
            case 4:
                EsscSDK.init((Application) mContext.getApplicationContext(), "http://203.0.113.20");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor(),cardMsg.isBright());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                if (!MDTextUtil.isEmpty(cardMsg.getBackColor())) {
                    EsscSDK.getInstance().setBackIconColor(cardMsg.getBackColor());
                }
                SIGNURL = "http://203.0.113.20/portal/token/sign";
                break;
            // Any other envType, including the default 0, only logs: EsscSDK is not initialised
            // here and SIGNURL keeps its last value.
            default:
                MDModlueUtil.log("envtype不能为空");
                break;
        }
    }

    /**
     * <P>
     * 启动社保SDK个人信息，带单独返回键
     * </P>
     */
    public void startSDKUserInfoBackSupport(String data, final String callbackid) {
        // data must already be a query string; it is joined to ENTRYURL after "?".
        EsscSDK.getInstance().startSdk(mContext, ENTRYURL + "?" + data, new ESSCCallBack() {
            @Override
            public void onESSCResult(String response) {
                // The response text becomes msg; if it is empty, msg is left out of the payload.
                String result = getJsonObj(true,0, response,"SDK回调返回成功");
                handleCallbackOnUi(result, callbackid);
            }
        });
    }

    /**
     * <P>
     * 启动社保SDK不含个人信息，带单独返回键
     * </P>
     */
    public void startSDKNoUserInfoBackSupport(String sign, final String callbackid) {
        // Uses Biap's main URL directly, not ENTRYURL.
        EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getMainUrl() + "?" + sign, new ESSCCallBack() {
            @Override
            public void onESSCResult(String response) {
                String result = getJsonObj(true,0, response,"SDK回调返回成功");
                handleCallbackOnUi(result, callbackid);
            }
        });
    }

    /**
     * <P>
     * 启动SDK个人信息,不带单独返回键
     * </P>
     */

    public void startSDKUserInfo(CardMsg cardMsg, final String callbackid) {
        // Requests a sign from SIGNURL. On success the returned data becomes the query string
        // appended to ENTRYURL.
        SignUtil.sign(cardMsg.getCardNum(), cardMsg.getCardName(), cardMsg.getCardArea(), cardMsg.getSignSeq(), cardMsg.getSignNo(), ACCESSKEY, CHANNELNO, SIGNURL, cardMsg.getPhoneNum(), cardMsg.getHistoryFlag(), new SignUtil.CallBackNet() {
            @Override
            public void onSuccess(String data) {

                EsscSDK.getInstance().startSdk(mContext, ENTRYURL + "?" + data, new ESSCCallBack() {
                    @Override
                    public void onESSCResult(String response) {
                        String result = getJsonObj(true,0, response,"SDK回调返回成功");
                        handleCallbackOnUi(result, callbackid);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                // A failed sign request is reported with status false and code -1, with the
                // failure text as msg.
                String result = getJsonObj(false,-1, data,"SDK回调返回失败");
                handleCallbackOnUi(result, callbackid);
            }
        });
    }

    /**
     * <P>
     * 启动社保SDK无个人信息,不带单独返回键
     * </P>
     */

    public void startSDKNoUserInfo(final String callbackid) {
        // Uses the shorter sign overload with two empty strings as its first arguments. On success
        // it opens Biap's main URL, not ENTRYURL.
        SignUtil.sign("", "", ACCESSKEY, CHANNELNO, SIGNURL, new SignUtil.CallBackNet() {
            @Override
            public void onSuccess(String data) {
                EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getMainUrl() + "?" + data, new ESSCCallBack() {
                    @Override
                    public void onESSCResult(String response) {
                        String result = getJsonObj(true,0, response,"SDK回调返回成功");
                        handleCallbackOnUi(result, callbackid);
                    }
                });
            }

            @Override
            public void onFail(String data) {
                String result = getJsonObj(false,-1, data,"回调返回失败");
                handleCallbackOnUi(result, callbackid);
            }
        });
    }

    @Override
    public void clean() {
        // Adds nothing to the parent's cleanup, and the static fields keep their values.
        super.clean();
    }

    /**
     * Returns nothing and throws nothing, so callers carry on whatever the input.
     */
    private void isNull(String param) {
        if (MDTextUtil.isEmpty(param)) {
            MDModlueUtil.log("参数不能为空！");
        }
    }


    /**
     * Builds the payload with the keys status, code and date, plus msg when message is non-empty;
     * the data argument is stored under date. For example, getJsonObj(false, -1, "sign不能为空！",
     * "SDK回调返回失败") yields status false, code -1, date SDK回调返回失败 and msg sign不能为空！.
     */
    private String getJsonObj(boolean status,int code, String message,String data) {
        resultObj = new JSONObject();
        try {
            resultObj.put("status", status);
            resultObj.put("code", code);
            resultObj.put("date", data);
            if (!MDTextUtil.isEmpty(message)) {
                resultObj.put("msg", message);
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the object built so far is still returned.
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * <P>
     * 回调
     * </P>
     */

    public void handleCallback(String message, String callbackid) {

        // Builds the same CallbackInfo as handleCallbackOnUi but passes it to excuteCallback
        // instead of excuteCallbackOnMainThread.
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackid;
        callbackInfo.data = message;
        callbackInfo.error = null;
        excuteCallback(callbackInfo);

    }

    public void handleCallbackOnUi(String message, String callbackid) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackid;
        callbackInfo.data = message;
        callbackInfo.error = null;
        // Every result built in this class is sent this way. error is always null, so the page can
        // tell failures apart only by status and code inside the message.
        excuteCallbackOnMainThread(callbackInfo);
    }

}

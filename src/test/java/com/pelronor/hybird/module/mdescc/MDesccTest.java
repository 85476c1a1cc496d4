package com.pelronor.hybird.module.mdescc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import signserver.SignServer;

@RunWith(RobolectricTestRunner.class)
public class MDesccTest {
    /**
     * This is the base the tests expect for envType 1. The Biap stub appends /essc/ and the page
     * name to it.
     */
    private static final String TEST_ENV = "https://test-ssc.mohrss.gov.cn";
    private Application app;
    private MDWebview webview;
    private MDescc module;
    private HttpServer signServer;

    @BeforeClass
    public static void proxyInForce() {
        // Every sign request must reach the stand-in on this machine, never the addresses in the code.
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        webview = new MDWebview(app);
        module = new MDescc(app, webview);
        // Both fields are static, hence set(null, …). Without this reset, the keys kept by one
        // test's init would still be in place for later tests, since a loaded key is not replaced.
        for (String key : new String[] {"CHANNELNO", "ACCESSKEY"}) {
            Field field = MDescc.class.getDeclaredField(key);
            field.setAccessible(true);
            field.set(null, "");
        }
    }

    @After
    public void tearDown() {
        if (signServer != null) {
            signServer.stop(0);
        }
    }

    private String page() {
        // This is null until any script has run, which cleanedModuleReachesNoPage relies on.
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    /** The main looper runs until the page's last result is for callbackid; then that result. */
    private JSONObject result(String callbackid) throws Exception {
        shadowOf(getMainLooper()).idle();
        // The loop waits at most 500 times for 20 ms each, about 10 s. The quote and comma after
        // the id keep cb1 from matching cb10, and String.valueOf turns a null page into "null".
        for (int i = 0; i < 500 && !String.valueOf(page()).startsWith("MDBridge.callback(\"" + callbackid + "\","); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        String js = page();
        JSONArray call = MDesccExample.pageCall(js);
        assertEquals(callbackid, call.getString(0));
        return new JSONObject(call.getString(1));
    }

    /** What the SDK opened, from a successful result. */
    private JSONObject opened(String callbackid) throws Exception {
        JSONObject result = result(callbackid);
        assertTrue(result.getBoolean("status"));
        assertEquals(0, result.getInt("code"));
        assertEquals("SDK回调返回成功", result.getString("date"));
        // msg carries the stub EsscSDK's JSON of the page, url and colours it was given.
        return new JSONObject(result.getString("msg"));
    }

    private boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MDModlueUtil.TAG)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /** The host app's config for "mdescc", where getThirdConfigInfo reads it. */
    private void config(String json) {
        // commit writes before it returns, so an init right after this sees the value.
        app.getSharedPreferences(MDModlueUtil.THIRD_CONFIG, Context.MODE_PRIVATE).edit().putString("mdescc", json).commit();
    }

    private void signWith(String json) throws Exception {
        // http.proxyPort must be set; otherwise Integer.getInteger gives null and unboxing it
        // throws NullPointerException.
        signServer = SignServer.start(Integer.getInteger("http.proxyPort"));
        config(json);
        module.init();
    }

    @Test
    public void openSdkStartsAtMainUrlWithSign() throws Exception {
        module.openSDK("{\"envType\":1,\"sdkType\":0,\"sign\":\"a=1\",\"titleColor\":\"#123456\",\"isBright\":false}", "cb1");
        JSONObject opened = opened("cb1");
        assertEquals(TEST_ENV + "/essc/main?a=1", opened.getString("url"));
        assertEquals("#123456", opened.getString("titleColor"));
        assertFalse(opened.getBoolean("isBright"));
        assertEquals("#ffffffff", opened.getString("textColor"));
    }

    @Test
    public void openSdkWithUserInfoStartsAtStoredUrl() throws Exception {
        module.openSDK("{\"envType\":2,\"sdkType\":1,\"sign\":\"b=2\"}", "cb1");
        assertEquals("https://ssc.mohrss.gov.cn/essc/main?b=2", opened("cb1").getString("url"));
    }

    @Test
    public void openSdkStartsNothingWithoutParamSignOrKnownSdkType() throws Exception {
        module.openSDK("", "cb0");
        assertFailed(result("cb0"), "SDK回调返回失败", "参数不能为空！");
        module.openSDK("{\"envType\":3,\"sdkType\":1,\"sign\":\"\"}", "cb1");
        assertTrue(logged("sign不能为空！"));
        assertFailed(result("cb1"), "SDK回调返回失败", "sign不能为空！");
        module.openSDK("{\"envType\":3,\"sdkType\":2,\"sign\":\"c=3\"}", "cb2");
        // result returns at once because the page's last script is still cb1's, so this passes
        // only if cb2 sent nothing before the idle.
        result("cb1"); // nothing reached the page for cb2
    }

    @Test
    public void unknownEnvTypeOnlyLogs() {
        module.openSDK("{\"envType\":5,\"sdkType\":2}", "cb1");
        assertTrue(logged("envtype不能为空"));
    }

    @Test
    public void emptyColoursGetDefaultsAndBackIconColourOnlyWhenGiven() throws Exception {
        module.openSDK("{\"envType\":4,\"sign\":\"s\",\"titleColor\":\"\",\"textColor\":\"\"}", "cb1");
        JSONObject opened = opened("cb1");
        assertEquals("#666F78", opened.getString("titleColor"));
        assertEquals("#ffffffff", opened.getString("textColor"));
        // The stub adds backIconColor only when it was set, because org.json's put with null
        // removes the key. Its absence therefore means the SDK got no back colour.
        assertFalse(opened.has("backIconColor"));
        module.openSDK("{\"envType\":4,\"sign\":\"s\",\"backColor\":\"#000000\"}", "cb2");
        assertEquals("#000000", opened("cb2").getString("backIconColor"));
    }

    @Test
    public void openSceneSdkStartsAtTheSceneUrl() throws Exception {
        String[] scenes = {"main", "pwdValidate", "smsValidate", "faceValidate", "qrCode", "payCode", "workerValidate"};
        for (int scene = 0; scene < scenes.length; scene++) {
            module.openSceneSDK("{\"envType\":1,\"sceneType\":" + scene + ",\"sign\":\"d=4\"}", "cb" + scene);
            assertEquals(TEST_ENV + "/essc/" + scenes[scene] + "?d=4", opened("cb" + scene).getString("url"));
        }
    }

    @Test
    public void openSceneSdkWithoutParamOrSignFails() throws Exception {
        module.openSceneSDK(null, "cb0");
        assertFailed(result("cb0"), "SDK回调返回失败", "参数不能为空！");
        module.openSceneSDK("{\"envType\":1,\"sceneType\":1}", "cb1");
        assertTrue(logged("sign不能为空！"));
        assertFailed(result("cb1"), "SDK回调返回失败", "sign不能为空！");
    }

    @Test
    public void pullCashierDeskOpensTheUrl() throws Exception {
        module.pullCashierDesk("{\"url\":\"https://pay.test/desk\"}", "cb1");
        JSONObject opened = opened("cb1");
        assertEquals("cashierDesk", opened.getString("page"));
        assertEquals("https://pay.test/desk", opened.getString("url"));
        module.pullCashierDesk(null, "cb2");
        assertFalse(result("cb2").getBoolean("status"));
    }

    @Test
    public void closeSdkClosesTheOpenPage() throws Exception {
        module.openSDK("{\"envType\":1,\"sign\":\"e=5\"}", "cb1");
        module.closeSdk("", "cb2");
        // The stub logs closeSDK with the last URL it opened, so this message shows the close
        // reached the SDK that cb1 opened.
        assertEquals("closeSDK: " + TEST_ENV + "/essc/main?e=5", ShadowLog.getLogsForTag("EsscSDK").get(0).msg);
    }

    @Test
    public void backSupportStartsTakeAReadyQueryString() throws Exception {
        // This call fails for want of a sign, yet the test expects it to set envType 1 and
        // sceneType 4 for the back-support starts. Those starts take a ready query string, so no
        // sign server is started here.
        module.openSceneSDK("{\"envType\":1,\"sceneType\":4}", "cb0");
        module.startSDKUserInfoBackSupport("f=6", "cb1");
        assertEquals(TEST_ENV + "/essc/qrCode?f=6", opened("cb1").getString("url"));
        module.startSDKNoUserInfoBackSupport("g=7", "cb2");
        assertEquals(TEST_ENV + "/essc/main?g=7", opened("cb2").getString("url"));
    }

    @Test
    public void handleCallbackReachesThePageAtOnce() throws Exception {
        module.handleCallback("{\"h\":8}", "cb1");
        // This is checked before any looper idle, so the script must be evaluated during the call
        // itself.
        assertNotNull(page());
        assertEquals(8, result("cb1").getInt("h"));
    }

    @Test
    public void cleanedModuleReachesNoPage() {
        // clean nulls the stub's webview, so excuteCallback has nowhere to write.
        module.clean();
        module.handleCallback("{}", "cb1");
        assertNull(page());
    }

    @Test
    public void initLoadsTheKeysOnceAndLogsWhenMissing() throws Exception {
        module.init();
        assertTrue(logged("channelNo或者accessKey不能为空！"));
        signWith("{\"channelNo\":\"CH1\",\"accessKey\":\"K1\"}");
        config("{\"channelNo\":\"CH2\",\"accessKey\":\"K2\"}");
        // The second init sees CH2 in the config, yet the URL below must still carry CH1, because
        // keys loaded once are kept.
        module.init();
        module.openSceneSDK("{\"envType\":3}", "cb0");
        module.startSDKNoUserInfo("cb1");
        // The & on both sides pins CH1 as the whole value, between signNo and phoneNum in the
        // echoed form.
        assertTrue(opened("cb1").getString("url").contains("&channelNo=CH1&"));
    }

    @Test
    public void startSdkUserInfoSignsTheCard() throws Exception {
        signWith("{\"channelNo\":\"CH\",\"accessKey\":\"K\"}");
        module.openSceneSDK("{\"envType\":3,\"sceneType\":3}", "cb0");
        // Fields absent from the JSON stay null in the CardMsg and come back empty in the URL.
        CardMsg card = MDGsonUtil.getInstance().fromJson("{\"cardNum\":\"110\",\"cardName\":\"张三\",\"signNo\":\"n1\"}", CardMsg.class);
        module.startSDKUserInfo(card, "cb1");
        String url = opened("cb1").getString("url");
        assertTrue(url, url.matches("http://203\\.0\\.113\\.10/essc/faceValidate\\?cardNum=110&cardName=%E5%BC%A0%E4%B8%89&"
                + "cardArea=&signSeq=&signNo=n1&channelNo=CH&phoneNum=&historyFlag=&signature=[0-9a-f]{64}"));
    }

    @Test
    public void startSdkNoUserInfoSignsWithoutTheCard() throws Exception {
        signWith("{\"channelNo\":\"CH\",\"accessKey\":\"K\"}");
        module.openSceneSDK("{\"envType\":4,\"sceneType\":5}", "cb0");
        module.startSDKNoUserInfo("cb1");
        String url = opened("cb1").getString("url");
        assertTrue(url, url.startsWith("http://203.0.113.20/essc/main?cardNum=&cardName=&"));
    }

    @Test
    public void refusedSignStartsNothing() throws Exception {
        signWith("{\"channelNo\":\"CH\",\"accessKey\":\"\"}");
        module.openSDK("{\"envType\":3,\"sdkType\":1}", "cb0");
        module.startSDKUserInfo(new CardMsg(), "cb1");
        assertFailed(result("cb1"), "SDK回调返回失败", "channelNo or accessKey is empty");
    }

    @Test
    public void unansweredSignStartsNothing() throws Exception {
        signWith("{\"channelNo\":\"CH\",\"accessKey\":\"K\"}");
        // Stopping the server first leaves nothing listening for the POST. The reason is then the
        // ConnectException's text, under a date text without the SDK prefix.
        signServer.stop(0);
        module.openSDK("{\"envType\":4,\"sdkType\":1}", "cb0");
        module.startSDKNoUserInfo("cb1");
        assertFailed(result("cb1"), "回调返回失败", "java.net.ConnectException: Connection refused");
    }

    private void assertFailed(JSONObject result, String date, String reason) throws Exception {
        assertFalse(result.getBoolean("status"));
        assertEquals(-1, result.getInt("code"));
        assertEquals(date, result.getString("date"));
        assertEquals(reason, result.getString("msg"));
        // The stub EsscSDK logs only in closeSDK, so this checks that no failure closed the SDK.
        assertTrue(ShadowLog.getLogsForTag("EsscSDK").isEmpty());
    }
}

package com.pelronor.hybird.module.mdescc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.ValueCallback;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import signserver.SignServer;

/**
 * Does the engine's part for a page, under Robolectric: mvn -q test -Dtest=MDesccExample -Dcalls=FILE
 * [-Dconfig='{"channelNo":"…","accessKey":"…"}']. FILE holds one page call a line, "method {json}";
 * each is made on an MDescc with a callback id of its own, and each result that reaches the page
 * and each line logged is printed. The sign-server stand-in runs beside it on the proxy's port.
 */
@RunWith(RobolectricTestRunner.class)
public class MDesccExample {

    @Test
    public void run() throws Exception {
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        Application app = RuntimeEnvironment.getApplication();
        String config = System.getProperty("config");
        if (config != null) {
            // commit() writes before returning, so the module reads this config from the start.
            app.getSharedPreferences(MDModlueUtil.THIRD_CONFIG, Context.MODE_PRIVATE).edit().putString("mdescc", config).commit();
        }
        final List<String> page = new ArrayList<>();
        // Scripts are recorded instead of run, so the list holds every result in the order it
        // arrived.
        MDescc module = new MDescc(app, new MDWebview(app) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                page.add(script);
            }
        });
        // Requires -Dhttp.proxyPort. Without it, unboxing the null from getInteger throws.
        HttpServer signServer = SignServer.start(Integer.getInteger("http.proxyPort"));
        int id = 0;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                // The line splits at its first whitespace run into method name and JSON. A blank
                // line gives an empty name and is skipped.
                String[] call = line.trim().split("\\s+", 2);
                if (call[0].isEmpty()) {
                    continue;
                }
                // Ids run cb1, cb2, … over the non-blank lines only.
                String callbackid = "cb" + ++id;
                System.out.println("> " + callbackid + " " + line.trim());
                int before = page.size();
                invoke(module, call[0], call.length > 1 ? call[1] : "", callbackid);
                // Waits at most 75 rounds of 20 ms, about 1.5 s plus idling, for the first new
                // script. A call that answers nothing uses up the whole wait, and later answers
                // print under the next line.
                for (int i = 0; i < 75 && page.size() == before; i++) {
                    shadowOf(getMainLooper()).idle();
                    Thread.sleep(20);
                }
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.tag.equals(MDModlueUtil.TAG) || item.tag.equals("EsscSDK")) {
                        System.out.println("  log " + item.tag + ": " + item.msg);
                    }
                }
                // Each call then prints only its own log lines.
                ShadowLog.reset();
                for (String js : page.subList(before, page.size())) {
                    JSONArray result = pageCall(js);
                    System.out.println("  page " + result.getString(0) + ": " + result.getString(1));
                }
            }
        } finally {
            // Stops the server even when a call throws, so the port is freed.
            signServer.stop(0);
        }
    }

    /** The arguments, [callbackId, data, error], of the page's MDBridge.callback(…) call. */
    static JSONArray pageCall(String js) throws Exception {
        // Strips "MDBridge.callback(" and the last ")", then wraps the rest in brackets. For
        // example, MDBridge.callback("cb1","{}","") gives ["cb1","{}",""].
        return new JSONArray("[" + js.substring("MDBridge.callback(".length(), js.length() - 1) + "]");
    }

    /** The JSON goes first (read into a CardMsg where the method takes one), the callback id last. */
    private static void invoke(MDescc module, String name, String json, String callbackid) throws Exception {
        // The first method with the name wins, so overloads are not told apart.
        for (Method method : MDescc.class.getMethods()) {
            if (method.getName().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                // Only methods with two or more parameters get the JSON. Middle parameters stay
                // null.
                if (types.length > 1) {
                    args[0] = types[0] == CardMsg.class ? MDGsonUtil.getInstance().fromJson(json, CardMsg.class) : json;
                }
                if (types.length > 0) {
                    args[types.length - 1] = callbackid;
                }
                // An exception from the method arrives wrapped in InvocationTargetException.
                method.invoke(module, args);
                return;
            }
        }
        throw new IllegalArgumentException("MDescc has no method " + name);
    }
}

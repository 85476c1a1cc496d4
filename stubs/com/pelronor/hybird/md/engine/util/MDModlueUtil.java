/*
 * Stand-in for the hybrid-app engine's MDModlueUtil: logs through android.util.Log and reads the
 * third-party config that the host app keeps for a module in its SharedPreferences.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.util.Log;

public class MDModlueUtil {
    public static final String TAG = "MDModule";
    /** The host app's SharedPreferences file that holds each module's config JSON under its name. */
    public static final String THIRD_CONFIG = "md_third_config";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static String getThirdConfigInfo(String module, Context context) {
        return context.getSharedPreferences(THIRD_CONFIG, Context.MODE_PRIVATE).getString(module, "");
    }
}

/* Stand-in for the hybrid-app engine's MDGsonUtil: hands on to Gson. */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;

public class MDGsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}

package com.welvavan.framework.base.json;

import com.google.gson.Gson;

/**
 * JSON to objects and back, with Gson. Fields are matched by name.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    /**
     * Parses json into an object of the class; throws com.google.gson.JsonSyntaxException when
     * the text is not valid JSON for it. Returns null for empty text.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}

package com.weltenia.smarthome.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * A Gson instance can be used from several threads, so one instance is shared.
     */
    private static final Gson GSON = new Gson();

    /**
     * Maps a JSON object onto cls; the field names are the JSON keys.
     */
    public static <T> T jsonStringToObject(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * Maps a JSON array onto a list of cls; an empty or missing array gives an empty list.
     */
    public static <T> List<T> jsonArrayStringToList(String jsonArray, Class<T> cls) {
        // getParameterized keeps the element class, so the items come back as cls rather than as
        // maps. Null input text makes Gson return null.
        List<T> list = GSON.fromJson(jsonArray, TypeToken.getParameterized(List.class, cls).getType());
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }
}

package com.mimeren.basemodule.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson.
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T convertObj(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T convertObj(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}

/*
 * Wraps Gson: fromJson returns null instead of throwing, logging syntax errors under the tag
 * "Test" and dropping other exceptions silently; toJson serializes with default settings.
 */
package com.talmevan.xbird.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils
{


    public static <T> T fromJson(String json, Class<T> type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, type);
        }catch (JsonSyntaxException je){
            Logger.errorWithTag("Test", "parse data error="+je.getMessage());
        }catch (Exception e)
        {

        }
        return null;
    }

    public static <T> String toJson(T object)
    {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

}

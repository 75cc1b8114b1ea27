package app.service;

import java.util.List;

import json.JsonUtils;

import kotlin.jvm.JvmClassMappingKt;

import org.json.JSONException;

public abstract class PropertyCollector {
    /**
     * Returns count + increment, e.g. 2 and 1 give 3. If parsing throws, the list is left
     * unchanged.
     */
    public static int collectField(Class possibleTypeEnum, String value, List possibleTypes, int count, int increment) throws JSONException {
        possibleTypes.add(JsonUtils.fromJson(value, JvmClassMappingKt.getKotlinClass(possibleTypeEnum)));
        return count + increment;
    }

    /**
     * Parses one list element from its JSON text, without a list to add it to.
     */
    public static Object collectField(Class possibleTypeEnum, String value) throws JSONException {
        return JsonUtils.fromJson(value, JvmClassMappingKt.getKotlinClass(possibleTypeEnum));
    }
}

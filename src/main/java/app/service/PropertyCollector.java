package app.service;

import java.util.ArrayList;

import json.JsonUtils;

import ae.JvmClassMappingKt;

import org.json.JSONException;

public abstract class PropertyCollector {
    /**
     * Returns count + increment, e.g. 2 and 1 give 3. If parsing throws, the list is left
     * unchanged.
     */
    public static int collectField(Class possibleTypeEnum, String value, ArrayList possibleTypes, int count, int increment) throws JSONException {
        possibleTypes.add(JsonUtils.fromJson(value, JvmClassMappingKt.getKotlinClass(possibleTypeEnum)));
        return count + increment;
    }
}

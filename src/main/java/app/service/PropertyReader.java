/*
 * Parses a JSON string into a value of the class that a Kotlin property returns, using the erased
 * return type as the target.
 */
package app.service;

import kotlin.reflect.KProperty1;
import kotlin.reflect.jvm.KTypesJvm;

import json.JsonUtils;

import org.json.JSONException;

public abstract class PropertyReader {
    public static Object readPropertyValue(KProperty1 property, String jsonValue) throws JSONException {
        return JsonUtils.fromJson(jsonValue, KTypesJvm.getJvmErasure(property.getReturnType()));
    }
}

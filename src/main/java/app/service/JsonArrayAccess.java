package app.service;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JsonArrayAccess {
    /**
     * The JSON text of the object at index. expression is the caller's source text of the access;
     * it does not change the result.
     */
    public static String getObjectString(JSONArray array, int index, String expression) throws JSONException {
        return array.getJSONObject(index).toString();
    }
}

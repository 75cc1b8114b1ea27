package app.service;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectReader {
    /**
     * The JSON text of the nested object under name; throws JSONException when there is none.
     * expression is the caller's source text of the access; it does not change the result.
     */
    public static String readObjectString(JSONObject json, String name, String expression) throws JSONException {
        return json.getJSONObject(name).toString();
    }
}

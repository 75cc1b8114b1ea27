// Stand-in for the Flutter embedding (not served): method calls and their reply envelopes as JSON text.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A call is {"method": name, "args": arguments}; a reply is [result] on success or
 * [code, message, details] on error. JSON objects arrive as maps and arrays as lists.
 */
public final class JSONMethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    private JSONMethodCodec() {
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", call.method);
            json.put("args", wrap(call.arguments));
            return StringCodec.INSTANCE.encodeMessage(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            Object json = new JSONTokener(StringCodec.INSTANCE.decodeMessage(message)).nextValue();
            if (json instanceof JSONObject) {
                JSONObject map = (JSONObject) json;
                Object method = map.get("method");
                if (method instanceof String) {
                    return new MethodCall((String) method, unwrap(map.opt("args")));
                }
            }
            throw new IllegalArgumentException("Invalid method call: " + json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return StringCodec.INSTANCE.encodeMessage(new JSONArray().put(wrap(result)).toString());
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return StringCodec.INSTANCE.encodeMessage(new JSONArray()
                .put(wrap(errorCode)).put(wrap(errorMessage)).put(wrap(errorDetails)).toString());
    }

    private static Object wrap(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? JSONObject.NULL : wrapped;
    }

    private static Object unwrap(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(object.get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.get(i)));
            }
            return list;
        }
        return json;
    }
}

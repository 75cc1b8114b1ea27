// Stand-in for Unity Ads (com.unity3d.ads:unity-ads, not served): keeps the values set and committed.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();
    private final String category;

    public MetaData(Context context) {
        this(context, null);
    }

    protected MetaData(Context context, String category) {
        this.category = category;
    }

    public boolean set(String key, Object value) {
        values.put(category == null ? key : category + "." + key, value);
        return true;
    }

    public Object get(String key) {
        return values.get(category == null ? key : category + "." + key);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }

    public static Object getCommitted(String key) {
        synchronized (committed) {
            return committed.get(key);
        }
    }
}

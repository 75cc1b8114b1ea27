package app.bridge;

import android.content.Context;

/**
 * Holds the context that GameBridge.setActivity hands over, for code that has no context of its own.
 */
public class ContextHolder {
    public static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}

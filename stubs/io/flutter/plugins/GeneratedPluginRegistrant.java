// Stand-in for Flutter's generated plugin registrant (not served): registers the app's plugins with the engine.
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new flutter.bridge.CruxSdkFlutterPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin crux_sdk_flutter, flutter.bridge.CruxSdkFlutterPlugin", e);
        }
    }
}

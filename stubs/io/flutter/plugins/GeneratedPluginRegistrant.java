// Stand-in for Flutter's generated plugin registrant (not served): registers the app's plugins with the engine.
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";
    /** The Flutter plugins of this app, by class name. */
    private static final String[] PLUGINS = {"flutter.bridge.CruxSdkFlutterPlugin"};

    public static void registerWith(FlutterEngine flutterEngine) {
        for (String plugin : PLUGINS) {
            try {
                flutterEngine.getPlugins().add((FlutterPlugin) Class.forName(plugin).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Log.e(TAG, "Error registering plugin " + plugin, e);
            }
        }
    }
}

// Stand-in for the Flutter embedding (not served): the application class of a Flutter app; there is no engine code to load.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}

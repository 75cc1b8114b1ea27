/*
 * Application class for the Flutter app; it adds no members of its own.
 */
package app.notif;

import io.flutter.app.FlutterApplication;

public class GameApplication extends FlutterApplication {
}

package co.mellavo.crux_sdk_android.utils

/**
 * The version of this native consent SDK, as Dart asks it with "getNativeSdkVersion".
 */
class Version {
    val nativeSdkVersion: String = "1.0.0"
}

package features

import android.content.Context

/**
 * The native features ("calendar", "inlineVideo", "sms", "storePicture", "tel") the publisher
 * allows the creative to use, with the context that checks their permissions.
 */
class FeatureSupport(val context: Context, supportedNativeFeatures: List<String?>) {
    val supportedFeatures: List<String> = supportedNativeFeatures.filterNotNull()
}

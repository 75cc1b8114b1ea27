package app.compat.throwable

import app.compat.base.SuppressionBase

open class ThrowableSuppressionCompat : SuppressionBase() {

    // True when the SDK level is unknown or at least the given version.
    private fun sdkIsAtLeast(version: Int): Boolean {
        val sdk = BuildSdk.sdkInt
        return sdk == null || sdk >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // An unknown SDK, as on a plain JVM, counts as new enough, so the native call is used.
        if (sdkIsAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return if (sdkIsAtLeast(19)) exception.suppressed.asList()
        else super.getSuppressed(exception)
    }

    object BuildSdk {

        // Android SDK level read reflectively; null when unavailable or not positive.
        @JvmField
        val sdkInt: Int? = try {
            // The cast gives null instead of throwing if the field holds a non-Int value.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }.takeIf { sdk -> (sdk ?: 0) > 0 }
    }
}

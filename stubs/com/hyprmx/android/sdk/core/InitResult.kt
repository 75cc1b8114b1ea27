// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the outcome of an initialization.
package com.hyprmx.android.sdk.core

data class InitResult(val isSuccess: Boolean, val message: String? = null)

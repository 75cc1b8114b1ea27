/*
 * Callback object of type () -> Unit whose invocation does nothing.
 */
package com.renlarix.sdk.ad.rendering.splashad

private object RequestTransitionNoOp : () -> Unit {
    override fun invoke() {}
}

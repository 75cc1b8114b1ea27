/*
 * Tears down Google Mobile Ads views held by a container, as a coroutine body that never suspends.
 * invoke builds a fresh copy bound to the given continuation and runs invokeSuspend at once.
 * invokeSuspend checks the container's type, destroys its first child if that child is an ad view,
 * then destroys the container if it is one. Any throwable raised inside that try block is caught
 * and dropped, so the task still ends with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class DestroyAdViewsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Typed as Object so callers can pass any value. Only a ViewGroup leads to a destroy call;
     * anything else, including null, does nothing.
     */
    public final Object container;

    public DestroyAdViewsTask(Object container, Continuation continuation) {
        super(2, continuation);
        this.container = container;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new DestroyAdViewsTask(this.container, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return new DestroyAdViewsTask(this.container, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failed Result. This call sits before the
        // try, so such a failure propagates instead of being swallowed.
        ResultKt.throwOnFailure(result);
        try {


            // For an empty group, getChildAt(0) returns null, which fails both child checks, so
            // only the container checks can act. Children after index 0 are never touched.
            if (container instanceof ViewGroup) {
                // Destroy the first child ad view as well as the container itself
                View childAt = ((ViewGroup) container).getChildAt(0);
                if (childAt instanceof AdManagerAdView) {
                    ((AdManagerAdView) childAt).destroy();
                }
            
                if (childAt instanceof NativeAdView) {
                    ((NativeAdView) childAt).destroy();
                }

                if (container instanceof AdManagerAdView) {
                    ((AdManagerAdView) container).destroy();
                }

                if (container instanceof NativeAdView) {
                    ((NativeAdView) container).destroy();
                }
            }

        } catch (Throwable unused) {
        }

        return Unit.INSTANCE;
    }

}

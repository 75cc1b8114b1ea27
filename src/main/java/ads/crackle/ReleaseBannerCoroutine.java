/*
 * Releases a Mintegral banner view inside a container, run as a coroutine body that completes
 * without suspending. The target is captured as an Object. create hands it to a new instance, and
 * invoke runs that instance with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import com.mbridge.msdk.out.MBBannerView;

public final class ReleaseBannerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object $container;

    public ReleaseBannerCoroutine(Object container, Continuation continuation) {
        super(2, continuation);
        this.$container = container;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new ReleaseBannerCoroutine(this.$container, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((ReleaseBannerCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        try {
            Object container = this.$container;
            // Both release paths sit inside this check, so a null or non-ViewGroup container leads
            // to no release.
            if (container instanceof ViewGroup) {
                // Only the first child is checked; an empty group yields null, which fails the
                // instanceof test.
                View childAt = ((ViewGroup) container).getChildAt(0);
                if (childAt instanceof MBBannerView) {
                    ((MBBannerView) childAt).release();
                }
                // Releases the container itself only if it is both a ViewGroup and an
                // MBBannerView.
                Object current = this.$container;
                if (current instanceof MBBannerView) {
                    ((MBBannerView) current).release();
                }
            }
        } catch (Throwable th) {
        }
        return Unit.INSTANCE;
    }
}

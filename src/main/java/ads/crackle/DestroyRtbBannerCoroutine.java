/*
 * Tears down a CrackleRtbBannerView held in a container, run as a coroutine body that completes
 * without suspending. The target is captured as an Object. create passes it to a fresh instance,
 * and invoke runs that instance with Unit.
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

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView;

public final class DestroyRtbBannerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object $view;

    public DestroyRtbBannerCoroutine(Object view, Continuation continuation) {
        super(2, continuation);
        this.$view = view;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new DestroyRtbBannerCoroutine(this.$view, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((DestroyRtbBannerCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        try {
            Object view = this.$view;
            // Both destroy paths sit inside this check, so nothing happens unless the captured
            // object is a ViewGroup; null or a plain View is ignored.
            if (view instanceof ViewGroup) {
                // Only the first child is examined; getChildAt returns null for an empty group,
                // which fails the instanceof test below.
                View childAt = ((ViewGroup) view).getChildAt(0);
                if (childAt instanceof CrackleRtbBannerView) {
                    ((CrackleRtbBannerView) childAt).destroy();
                }
                // Reread from the field; this destroys the captured object itself only when it is
                // both a ViewGroup and a CrackleRtbBannerView.
                Object current = this.$view;
                if (current instanceof CrackleRtbBannerView) {
                    ((CrackleRtbBannerView) current).destroy();
                }
            }
        } catch (Throwable th) {
        }
        return Unit.INSTANCE;
    }
}

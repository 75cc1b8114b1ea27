/*
 * A coroutine body that reads the power manager's power-save flag, logs it, and writes it to the
 * listener's powerSaveMode field. It has no suspension point, so one invokeSuspend call runs it to
 * completion.
 */
package powersave;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import app.powersave.PowerSaveModeListener;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import kotlinx.coroutines.CoroutineScope;

public final class PowerSaveModeUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PowerSaveModeListener monitor;

    public PowerSaveModeUpdater(PowerSaveModeListener powerSaveMonitor, Continuation continuation) {
        // Arity 2 matches the scope and continuation that invoke receives.
        super(2, continuation);
        this.monitor = powerSaveMonitor;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each run gets a fresh instance bound to the same monitor; the value argument is ignored.
        return new PowerSaveModeUpdater(this.monitor, continuation);
    }

    @Override // be.Function2
    public final Object invoke(Object scope, Object continuation) {
        // Passing Unit as the initial result starts the body, which returns Unit directly.
        return ((PowerSaveModeUpdater) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The suspension marker is fetched but never compared against, since no step here
        // suspends.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows the failure if the coroutine was resumed with one, before any work is done.
        ResultKt.throwOnFailure(result);
        boolean isPowerSaveMode = this.monitor.powerManager.isPowerSaveMode();
        HyprMXLog.d("isPowerSaveMode set to " + isPowerSaveMode);
        this.monitor.powerSaveMode = isPowerSaveMode;
        return Unit.INSTANCE;
    }
}

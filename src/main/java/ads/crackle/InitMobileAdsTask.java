/*
 * Starts the Google Mobile Ads SDK and applies the configured app volume, as a coroutine body that
 * never suspends. MobileAds.initialize returns at once and later calls the lambda, which passes
 * control to onInitializationComplete so the caller's onInitialized runs. The volume is set
 * straight after initialize returns, without waiting for that completion.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import tech.jalvalor.core_sdk.core.SdkConfig4;

public final class InitMobileAdsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SdkConfig4 sdkConfig;
    public final Context context;
    public final Function0 onInitialized;

    public InitMobileAdsTask(Context context, SdkConfig4 sdkConfig, Function0 onInitialized, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.sdkConfig = sdkConfig;
        this.onInitialized = onInitialized;
    }

    /**
     * The status argument is ignored. function0 runs whenever the SDK reports completion, whatever
     * the status holds.
     */
    public static final void onInitializationComplete(Function0 function0, InitializationStatus initializationStatus) {
        function0.invoke();
    }


    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new InitMobileAdsTask(this.context, this.sdkConfig, this.onInitialized, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((InitMobileAdsTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {

      
            MobileAds.initialize(this.context, (initializationStatus) -> {
                onInitializationComplete(this.onInitialized, initializationStatus);
            });

            // The SDK takes app volume as a float from 0 (muted) to 1 (full volume), so the config
            // value is cast to float.
            MobileAds.setAppVolume((float) this.sdkConfig.getAppVolume());
            
        } catch (java.lang.Throwable th) {
        }
        // Reached whether or not initialize or setAppVolume threw. If initialize throws, the
        // volume line is skipped and this task never calls onInitialized.
        return Unit.INSTANCE;
    }

  
}

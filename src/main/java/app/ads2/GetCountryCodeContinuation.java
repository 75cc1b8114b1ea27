/*
 * Stores the value a suspension resumed with, then re-enters AppDataRepository.getCountryCode with
 * this same object, so that method continues from the saved label. The Context argument is passed
 * as null on resume. The value and context fields are never assigned in this class.
 */
package app.ads2;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tech.jalvalor.core_sdk.core.AppDataRepository;

/**
 * 方法 AppDataRepository.getCountryCode(Context, Continuation) 的协程续体
 */
public final class GetCountryCodeContinuation extends ContinuationImpl {
    public Object value;
    public int label;
    public Object result;
    public Context context;
    public final AppDataRepository core;

    public GetCountryCodeContinuation(AppDataRepository appDataRepository, Continuation continuation) {
        super(continuation);
        this.core = appDataRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so getCountryCode reuses this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.core.getCountryCode((Context) null, this);
    }
}

/*
 * Keeps the resume result and a marked label, then calls AppDataRepository.saveApiData again with
 * itself, so that method continues from the saved label. On resume the String argument is passed
 * as null. The savedCore field is never assigned in this class.
 */
package app.ads2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tech.jalvalor.core_sdk.core.AppDataRepository;

/**
 * 方法 AppDataRepository.saveApiData(String, Continuation) 的协程续体
 */
public final class SaveApiDataContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AppDataRepository core;
    public AppDataRepository savedCore;

    public SaveApiDataContinuation(AppDataRepository appDataRepository, Continuation continuation) {
        super(continuation);
        this.core = appDataRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so saveApiData reuses this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.core.saveApiData((String) null, this);
    }
}

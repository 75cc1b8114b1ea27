package app.ads2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tech.jalvalor.core_sdk.core.AppDataRepository;

/**
 * 方法 AppDataRepository.getUserInfo(Continuation) 的协程续体
 */
public final class GetUserInfoContinuation extends ContinuationImpl {
    public Object first;
    public int label;
    public Object result;
    public final AppDataRepository core;

    public GetUserInfoContinuation(AppDataRepository appDataRepository, Continuation continuation) {
        super(continuation);
        this.core = appDataRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so getUserInfo reuses this continuation; other state
        // lives in first.
        this.label |= Integer.MIN_VALUE;
        return this.core.getUserInfo(this);
    }
}

package app.ads2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import tech.jalvalor.core_sdk.core.AppDataRepository;

/**
 * 方法 AppDataRepository.getServerInfo(Continuation) 的协程续体
 */
public final class GetServerInfoContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AppDataRepository core;

    public GetServerInfoContinuation(AppDataRepository appDataRepository, Continuation continuation) {
        super(continuation);
        this.core = appDataRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume, so getServerInfo reuses this continuation instead of
        // allocating another.
        this.label |= Integer.MIN_VALUE;
        return this.core.getServerInfo(this);
    }
}

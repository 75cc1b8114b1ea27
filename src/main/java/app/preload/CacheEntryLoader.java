/*
 * A coroutine body that preloads one web view for a key and stores it in the controller's
 * preloadedWebViews. The Kotlin coroutine machinery builds the lambda through create and runs it
 * through invoke. The body never suspends, so invokeSuspend completes in one pass.
 */
package app.preload;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import app.webview.WebViewInstance;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// Creates a web view instance for the key, loads it and stores it in the controller's cache.
public final class CacheEntryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PreloadController controller;
    public final String key;

    public CacheEntryLoader(PreloadController controller, String key, Continuation continuation) {
        // The arity is 2 because the lambda takes a scope and a continuation.
        super(2, continuation);
        this.controller = controller;
        this.key = key;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each new coroutine gets a copy carrying the same controller and key but its own
        // continuation. This keeps each run's state separate.
        return new CacheEntryLoader(this.controller, this.key, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy with the given continuation and runs its body at once, passing Unit
        // as the initial result.
        return ((CacheEntryLoader) this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the coroutine was resumed with a failure, the exception is rethrown here before any
        // web view is created.
        ResultKt.throwOnFailure($result);
        WebViewInstance instance = new WebViewInstance(this.controller.applicationContext, null);
        instance.load(this.key, null);
        // The entry is stored only after load returns, so the cache never holds an instance that
        // load has not been called on.
        this.controller.preloadedWebViews.put(this.key, instance);
        return Unit.INSTANCE;
    }
}

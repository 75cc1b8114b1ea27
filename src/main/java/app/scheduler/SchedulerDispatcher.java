/*
 * Coroutine dispatcher that hands every runnable to the shared DefaultScheduler, marked with the
 * blocking task context. dispatch and dispatchYield differ only in the final flag they pass, false
 * and true respectively.
 */
package app.scheduler;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.scheduling.DefaultScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

import org.jetbrains.annotations.NotNull;

import kotlinx.coroutines.internal.LimitedDispatcherKt;

public final class SchedulerDispatcher extends CoroutineDispatcher {
	public static final SchedulerDispatcher instance = new SchedulerDispatcher();

	@Override
	public void dispatch(@NotNull CoroutineContext coroutineContext, @NotNull Runnable runnable) {
		DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(runnable, TasksKt.BlockingContext, false);
	}

	@Override
	public void dispatchYield(@NotNull CoroutineContext coroutineContext, @NotNull Runnable runnable) {
		DefaultScheduler.INSTANCE.dispatchWithContext$kotlinx_coroutines_core(runnable, TasksKt.BlockingContext, true);
	}

	@Override
	@NotNull
	public CoroutineDispatcher limitedParallelism(int parallelism, String name) {
		// Validates the requested parallelism before deciding whether a limited view is needed.
		LimitedDispatcherKt.checkParallelism(parallelism);
		// At or above MAX_POOL_SIZE this dispatcher is returned itself instead of a limited view.
		return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism, name);
	}
}

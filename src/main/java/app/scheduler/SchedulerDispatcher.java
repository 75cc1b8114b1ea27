package app.scheduler;

import me.K_2;

import org.jetbrains.annotations.NotNull;

import list.node.s_2;

public final class SchedulerDispatcher extends K_2 {
	public static final SchedulerDispatcher instance = new SchedulerDispatcher();

	@Override
	public void dispatch(@NotNull Rd.j coroutineContext, @NotNull Runnable runnable) {
		// coroutineContext is ignored. Both dispatch paths differ only in the last flag: false
		// here, true for dispatchYield.
		c_2.k.dispatchWithContext$kotlinx_coroutines_core(runnable, l_2.h, false);
	}

	@Override
	public void dispatchYield(@NotNull Rd.j coroutineContext, @NotNull Runnable runnable) {
		c_2.k.dispatchWithContext$kotlinx_coroutines_core(runnable, l_2.h, true);
	}

	@Override
	@NotNull
	public K_2 limitedParallelism(int parallelism) {
		// Checked before the shortcut, so requests that return this are validated too.
		s_2.checkParallelism(parallelism);
		// At or above l_2.d this dispatcher is returned itself instead of a limited view.
		return parallelism >= l_2.d ? this : super.limitedParallelism(parallelism);
	}
}

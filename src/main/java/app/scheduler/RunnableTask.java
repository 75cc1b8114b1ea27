/*
 * Wraps a Runnable as a scheduler task carrying a submission time and a context. run calls
 * afterTask in a finally block, so the context is notified even when the block throws.
 */
package app.scheduler;

import kotlinx.coroutines.DebugStringsKt;

import org.jetbrains.annotations.NotNull;

public final class RunnableTask extends Task2 {
	
	public final Runnable block;

	public RunnableTask(@NotNull Runnable runnable, long submissionTime, @NotNull TaskContext taskContext) {
		super(submissionTime, taskContext);
		this.block = runnable;
	}

	@Override
	public void run() {
		try {
			this.block.run();
		} finally {
			this.taskContext.afterTask();
		}
	}

	@Override
	@NotNull
	public String toString() {
		return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + "@" + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + "]";
	}
}

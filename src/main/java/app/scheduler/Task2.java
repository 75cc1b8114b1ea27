package app.scheduler;

import org.jetbrains.annotations.NotNull;

public abstract class Task2 implements Runnable {
	public long submissionTime;
	public TaskContext taskContext;

	public Task2(long submissionTime, @NotNull TaskContext taskContext) {
		this.submissionTime = submissionTime;
		this.taskContext = taskContext;
	}

	public Task2() {
		// The no-arg form uses submission time 0 and a non-blocking context (task mode 0).
		this(0L, new TaskContextImpl(0));
	}

	/**
	 * Read from the context on each call, so it follows taskContext if reassigned.
	 */
	public final int getMode() {
		return this.taskContext.getTaskMode();
	}
}

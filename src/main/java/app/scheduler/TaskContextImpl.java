/*
 * TaskContext that only stores a fixed task mode; its afterTask does nothing.
 */
package app.scheduler;

public final class TaskContextImpl implements TaskContext {
	public final int taskMode;

	public TaskContextImpl(int taskMode) {
		this.taskMode = taskMode;
	}

	@Override
	public void afterTask() {
	}

	@Override
	public int getTaskMode() {
		return this.taskMode;
	}
}

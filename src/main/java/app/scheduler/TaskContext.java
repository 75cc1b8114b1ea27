/*
 * Contract for a task's mode and its post-run callback.
 */
package app.scheduler;

public interface TaskContext {
	void afterTask();

	int getTaskMode();
}

package app.scheduler;

import kotlinx.coroutines.internal.LockFreeTaskQueue;

public final class BlockingDispatcher extends LockFreeTaskQueue {
	public BlockingDispatcher() {
		// Always builds the base with false: LockFreeTaskQueue(singleConsumer = false).
		super(false);
	}
}

package app.scheduler;

import list.node.w_2;

public final class BlockingDispatcher extends w_2 {
	public BlockingDispatcher() {
		// Always builds the base with false; the flag's meaning is set by w_2.
		super(false);
	}
}

package com.gardavex.task;

/**
 * Reports one transfer task's steps to MDTaskManager.
 */
public interface MDTaskListener {
	public void pre(MDTask task);

	public void updateProcess(MDTask task);

	public void finish(MDTask task, boolean success);

	public void error(MDTask task, Throwable error);
}

/*
 * Callback contract for watching request executions: per-descriptor start, finish and cancel, plus
 * the first start and the finish of all.
 */
package net.cytenix.alphacomm.network.executor;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;

public interface ExecutionListener {

	void onFirstExecutionStarted();

	void onExecutionStarted(IRequestDescriptor<?> descriptor);

	void onExecutionFinished(IRequestDescriptor<?> descriptor);

	void onExecutionCanceled(IRequestDescriptor<?> descriptor);

	void onAllExecutionFinished();
}

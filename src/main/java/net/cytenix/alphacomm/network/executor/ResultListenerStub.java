/*
 * A result listener with an empty onExecutionFinished, leaving success and failure to subclasses.
 */
package net.cytenix.alphacomm.network.executor;

public abstract class ResultListenerStub<E> implements ResultListener<E> {

    @Override
    public void onExecutionFinished() {

    }
}

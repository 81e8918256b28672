/*
 * Contract for submitting a request descriptor with a result listener, canceling it by the
 * returned UUID, giving the executor a context for UI dialogs, and shutting it down.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.UUID;

import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;

public interface IRequestExecutor {

    /**
     * @return true if any submitted request is still tracked
     */
	boolean isRunning();

    void setUiContext(Context context);

	@Nullable
	<Payload, Resp extends IResponse<Payload>> UUID execute(IRequestDescriptor<Resp> descriptor, ResultListener<Payload> listener);

    void shutdown();

	void cancel(UUID uid);

}

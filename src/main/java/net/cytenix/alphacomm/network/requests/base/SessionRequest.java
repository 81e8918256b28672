/*
 * Adds the current session from the shared auth manager to the params of requests built on this
 * class.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.Singletons;

public abstract class SessionRequest<E extends IResponse<?>> extends BaseRequest<E> {

    //request fields
    public static final String JSON_SESSION = "session";

    /**
     * Subclasses that add their own params must call this so the session key stays in the body.
     */
    @CallSuper
    @Override
    protected void fillParams(@NonNull JsonObject params) {
        params.addProperty(JSON_SESSION, Singletons.getAuthManager().getSession());
    }

}

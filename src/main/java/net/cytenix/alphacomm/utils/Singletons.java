/*
 * Holds one shared instance each of the REST API, the request executor and the auth manager,
 * stored in a map keyed by their interface class. The getters are static and reach the lazily
 * created holder, while the setters are instance methods, so registration goes through
 * getInstance(). A getter called before its setter returns null.
 */
package net.cytenix.alphacomm.utils;

import java.util.HashMap;
import java.util.Map;

import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;

public class Singletons {

    private static volatile Singletons sSingletons;

    private Map<Class<?>, Object> mSingletons = new HashMap<>();

    private Singletons() {
    }

    public static Singletons getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (sSingletons == null) {
            synchronized (Singletons.class) {
                if (sSingletons == null) {
                    sSingletons = new Singletons();
                }
            }
        }
        return sSingletons;
    }

    private <T> void put(Class<T> key, T value) {
        mSingletons.put(key, value);
    }

    private <T> T get(Class<T> key) {
        return (T) mSingletons.get(key);
    }

    public static IRestApi getRestApi() {
        return getInstance().get(IRestApi.class);
    }

    public void setRestApi(IRestApi restApi) {
        put(IRestApi.class, restApi);
    }

    public static IRequestExecutor getRequestExecutor() {
        return getInstance().get(IRequestExecutor.class);
    }

    public void setRequestExecutor(IRequestExecutor requestExecutor) {
        put(IRequestExecutor.class, requestExecutor);
    }

    public static IAuthManager getAuthManager() {
        return getInstance().get(IAuthManager.class);
    }

    public void setAuthManager(IAuthManager authManager) {
        put(IAuthManager.class, authManager);
    }

}

/*
 * In-memory cache of successful response payloads, keyed by the full URL plus the request's body
 * string. Each entry stays valid for ten minutes from when it is stored. getValue drops entries
 * that are expired, and putValue refuses responses that carry an error or have no payload. Expired
 * entries are removed only when they are looked up.
 */
package net.cytenix.alphacomm.network.executor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;

class ResponseCache {

    private static final String TAG = ResponseCache.class.getSimpleName();

    /**
     * 600 seconds; CacheEntry converts this to milliseconds.
     */
    private static final long CACHE_TIME_IN_SEC = 10 * 60;
    private HashMap<String, CacheEntry<?, ?>> mValues;
    ResponseCache() {
        mValues = new HashMap<String, CacheEntry<?, ?>>();
    }

    @Nullable
    <Payload, T extends IResponse<Payload>> Payload getValue(@NonNull IRequestDescriptor<T> descriptor) {
        String key = getKey(descriptor);
        if(!mValues.containsKey(key)) {
            return null;
        }
        CacheEntry<Payload, ?> saveResponse = null;
        try {
            // The cast is unchecked, so the payload type is taken from the descriptor's generic
            // type.
            saveResponse = (CacheEntry<Payload, ?>) mValues.get(key);
        } catch (ClassCastException e) {
            CLogger.logStackTrace(e);
            mValues.remove(key);
            return null;
        }
        // Expiry is checked on read, so stale entries stay in memory until their key is requested
        // again.
        if(saveResponse.isExpired()) {
            mValues.remove(key);
            return null;
        }
        return saveResponse.getPayload();
    }

    <Payload, T extends IResponse<Payload>> boolean putValue(@NonNull IRequestDescriptor<T> descriptor, @NonNull T response) {
        // Storing only successful responses means a cache hit never replays an error.
        if(response.getPayload() == null || response.getError() != null) {
            CLogger.e(TAG, "Trying to save error response");
            return false;
        }
        String key = getKey(descriptor);
        CacheEntry<Payload, T> saveResponse = new CacheEntry<Payload, T>(response);
        mValues.put(key, saveResponse);
        return true;
    }

    private class CacheEntry<Payload, T extends IResponse<Payload>> {

        private final long mExpiryTime;
        private final T mValue;

        CacheEntry(@NonNull T value) {
            // Example: stored at t ms, the entry expires at t + 600000 ms.
            mExpiryTime = System.currentTimeMillis() + CACHE_TIME_IN_SEC * 1000;
            mValue = value;
        }

        boolean isExpired() {
            // The comparison is strict, so an entry read at exactly its expiry time is still
            // returned.
            return System.currentTimeMillis() > mExpiryTime;
        }

        @Nullable
        Payload getPayload(){
            return mValue.getPayload();
        }
    }

    private static String getKey(IRequestDescriptor<?> descriptor) {
        // Headers and the HTTP method are not part of the key, so two descriptors with the same
        // URL and body share one entry.
        return descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX) + descriptor.getBodyString();
    }

}

package net.cytenix.alphacomm.network.requests.base;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.RequestBody;

import net.cytenix.alphacomm.network.responses.basic.IResponse;

/**
 * Base interface for all network requests. This object describe whole logic
 * for request, its method, headers, cache and parsing logic
 *
 * @param <E> {@link IResponse} class used to parse JSON string to object
 */
public interface IRequestDescriptor<E extends IResponse<?>> {

    /**
     * Joined with CHARSET as "application/json; charset=utf-8" by BaseRequest.getContentType().
     */
    String APPLICATION_JSON = "application/json";
    String CHARSET = "charset=utf-8";

    /**
     * @return method like {@link BaseRequest.HttpType#POST} for this request
     */
    BaseRequest.HttpType getMethod();

    /**
     * @return full url for request
     */
    String getUrl(String baseUrl, String endPoint);

    /**
     * @return HTTP body with some body request.
     */
    RequestBody getBody();

    /**
     * @return String representation of HTTP body
     */
    String getBodyString();

    /**
     * @return headers with each request should be sent
     */
    Headers getHeaders(long lastOffset);

    /**
     * @return time used in request in seconds. It is set in {@link #getHeaders(long)} method
     */
    long getExecutionTime();

    /**
     * @return {@code true} if response from this request must be cached
     */
    boolean isCached();

    /**
     * @return {@code true} if this request must restore user session
     */
    boolean isRestoreSession();

    /**
     * @return {@code true} if this request describing login request
     */
    boolean isLogin();

    /**
     * Parses given string to object of generic type {@code E}
     *
     * @param content String of JSON object returned from server as response
     * @return parsed JSON string object
     * @throws JsonSyntaxException if the content is not valid JSON for the type
     */
    @Nullable
    E parse(Gson gson, String content) throws JsonSyntaxException;

}

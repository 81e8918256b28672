/*
 * Builds the JSON body, signed headers and response parsing that every request descriptor shares.
 * getBodyString wraps the subclass's method name and its fillParams output in an envelope.
 * getHeaders stamps the current time in seconds, adds the app, OS and Basic auth headers, then
 * signs the rebuilt body with that time and the app key. parse turns the reply into the response
 * class recovered from the subclass's generic superclass.
 */
package net.cytenix.alphacomm.network.requests.base;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Utils;

public abstract class BaseRequest<E extends IResponse<?>> implements IRequestDescriptor<E> {
    public static final String JSON_XAPPVERSION = "X-App-Version-Number";
    public static final String JSON_XAPPID      = "X-App-Id";
    public static final String JSON_XLOCALE     = "X-App-Locale";
    public static final String JSON_XOSNAME     = "X-App-Os-Name";
    public static final String JSON_XOSVERSION  = "X-App-Os-Version";
    public static final String JSON_XSIGN       = "X-Sign";
    public static final String JSON_XTIME       = "X-Time";

    public static final String JSON_PARAM_DEVICE_ID = "deviceId";

    public static final String JSON_ID     = "id";
    public static final String JSON_METHOD = "method";
    public static final String JSON_PARAMS = "params";

    /**
     * Runtime subclass name, used as the log tag when signing fails.
     */
    protected final String tag = getClass().getSimpleName();

    public enum HttpType { GET, POST, PUT, DELETE }

    /**
     * Envelope id, which the constructor fixes at 1 for every request.
     */
    private final long mId;

    /**
     * Seconds captured by the last getHeaders call; this stays 0 until that call is made.
     */
    private long mTime;

    public BaseRequest() {
        mId = 1L;
    }

    @Override
    public RequestBody getBody() {
        return RequestBody.create(getContentType(), getBodyString());
    }

    protected MediaType getContentType() {
        return MediaType.parse(APPLICATION_JSON + "; " + CHARSET);
    }

    @Override
    public String getUrl(String baseUrl, String endPoint) {
        // Plain concatenation with no separator handling, so "api/" plus "login" gives
        // "api/login".
        return baseUrl + endPoint;
    }

    @Override
    public String getBodyString() {
        JsonObject root = new JsonObject();
        JsonObject params = new JsonObject();
        fillParams(params);

        // Gson keeps insertion order, so the body reads {"method":...,"params":{...},"id":1}.
        root.addProperty(JSON_METHOD, getMethodName());
        root.add(JSON_PARAMS, params);
        root.addProperty(JSON_ID, mId);

        return root.toString();
    }

    protected abstract String getMethodName();

    protected abstract void fillParams(@NonNull JsonObject params);

    @Override
    public Headers getHeaders(long lastOffset) {
        Headers.Builder builder = new Headers.Builder();
        //System.currentTimeMillis() returns milliseconds, the time header is sent in seconds
        mTime = System.currentTimeMillis() / 1000;
        // The offset is subtracted only from the header value, not from mTime: at 5,000,123 ms
        // with lastOffset 30, mTime is 5000 and X-Time is "4970".
        String time = Long.toString(mTime - lastOffset);

        builder.add(JSON_XLOCALE, BuildConfig.APP_LOCALE.toString());
        builder.add(JSON_XOSNAME, "Android");
        builder.add(JSON_XAPPVERSION, BuildConfig.VERSION_NAME);
        builder.add(JSON_XOSVERSION, Build.VERSION.RELEASE);
        builder.add(JSON_XAPPID, BuildConfig.APP_ID);
        builder.add(JSON_XTIME, time);

        String authText = "<api-login>:<api-password>";
        // NO_WRAP keeps Base64 from adding a line break, so the header value stays on one line.
        String basicAuth = "Basic " + Base64.encodeToString(authText.getBytes(), Base64.NO_WRAP);
        builder.add("Authorization", basicAuth);

        try {
            // The body is rebuilt here through fillParams, so subclasses must produce the same
            // params on every call for X-Sign to match what getBody sends; the signed time is the
            // offset value sent in X-Time.
            String signatureToEncode = getBodyString() + time + BuildConfig.APP_KEY;
            String signature = Utils.SHA1(signatureToEncode);
            builder.add(JSON_XSIGN, signature);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On failure the request still carries every other header, only without X-Sign.
            CLogger.wtf(tag, "Unnable to find SHA algorithm");
        }

        return builder.build();
    }

    @Override
    public long getExecutionTime() {
        // Returns the unadjusted seconds from the latest getHeaders call, not the offset X-Time
        // value.
        return mTime;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public boolean isRestoreSession() {
        return false;
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Nullable
    @Override
    public E parse(Gson gson, String content) throws JsonSyntaxException {
        Class<E> genericClass = getGenericClass();
        // No parameterized superclass was found, so there is no type to parse into.
        if (genericClass == null) {
            return null;
        } else {
            return gson.fromJson(content, genericClass);
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    protected Class<E> getGenericClass() {
        Class<?> oClass = getClass();

        //walk up the hierarchy to find the generic superclass
        while (!(oClass.getGenericSuperclass() instanceof ParameterizedType)) {
            // For a class extending SessionRequest<LoginResponse>, the loop never runs and yields
            // LoginResponse; a further non-generic subclass climbs one level first.
            oClass = oClass.getSuperclass();
            // Reaching Object means no ancestor declared the response type.
            if (oClass == null || oClass.equals(Object.class)) {
                return null;
            }
        }

        Type type = ((ParameterizedType) oClass.getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<E>) type;
    }

}

/*
 * Runs HTTP requests described by descriptors on a two-thread pool with OkHttp, parses the bodies
 * with Gson, and delivers results to listeners on the UI thread through the given Handler. The
 * public execute checks connectivity and the response cache, then submits a task whose UUID also
 * tags the OkHttp request so cancel can reach it. Some server error codes get one recovery attempt
 * before the listener hears of them: an expired session logs in again with the stored token, an
 * identity error shows a confirmation dialog, and an expired request corrects the shared clock
 * offset mTimeDiff. Each recovery repeats the request with isRepeat set, so a second error of the
 * same kind goes straight to the listener.
 */
package net.cytenix.alphacomm.network.executor;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.LoginWithToken;
import net.cytenix.alphacomm.network.requests.base.BaseRequest;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class RequestExecutor implements IRequestExecutor {

	private static final String TAG = RequestExecutor.class.getSimpleName();

	private static final String JSON_CURRENT_TIME = "currentTime";
	/**
	 * Both values are in milliseconds: 16 s to connect, 8 s for each read or write.
	 */
	private static final int CONNECTION_TIMEOUT = 16 * 1000;
    private static final int READ_WRITE_TIMEOUT = 8 * 1000;
	/**
	 * At most two request tasks run at once; further submissions wait in the pool's queue.
	 */
	private static final int POOL_SIZE = 2;

	private final OkHttpClient mClient;
    /**
     * Futures keyed by the id returned from execute; cancel and isRunning read them. Entries are
     * added only by the public execute, when it submits a network task.
     */
    private final Map<UUID, Future<?>> mRequests;
	private final ExecutorService mExecutorService;
	/**
	 * A separate single thread, so that cancel returns at once without waiting on the client.
	 */
	private final ExecutorService mExecutorCancelerService;
	private final Gson mGson;
	private final ResponseCache mSimpleCache;
	private final Context mAppContext;
	private WeakReference<Context> mUiContext;
	/**
	 * Local clock minus server clock, in seconds, as computed for REQUEST_IS_EXPIRED; it is passed
	 * to every descriptor's getHeaders. It is volatile because pool threads write it and other
	 * threads read it.
	 */
	private volatile long mTimeDiff;
	/**
	 * Set to null by shutdown; after that, postIfAlive drops every callback.
	 */
	private Handler mUiHandler;


	public RequestExecutor(Handler handler, Context appContext){
		mUiHandler = handler;
		mExecutorService = Executors.newFixedThreadPool(POOL_SIZE);
        mExecutorCancelerService = Executors.newSingleThreadExecutor();
        mRequests = new HashMap<UUID, Future<?>>();
        mGson = GsonFactory.create();
        mSimpleCache = new ResponseCache();
        mAppContext = appContext;

		mClient = new OkHttpClient();
		mClient.setConnectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        mClient.setReadTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        mClient.setWriteTimeout(READ_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
	}

    @Override
    public void setUiContext(Context context){
        mUiContext = new WeakReference<Context>(context);
    }

    @Override
    public boolean isRunning() {
    	return mRequests.size() > 0;
    }

    @Nullable
    @Override
	public <Payload, Resp extends IResponse<Payload>> UUID execute(IRequestDescriptor<Resp> descriptor, ResultListener<Payload> listener) {
        // When offline, no id is issued; the listener still receives the no-connection failure,
        // posted to the UI thread.
        if(!Utils.isNetworkConnected(mAppContext)) {
            notifyFailure(ErrorInfo.noInternetConnection(), listener);
            return null;
        }
        UUID uid = UUID.randomUUID();
        Future<?> future = execute(descriptor, listener, uid, false);
        if (future != null) {
            mRequests.put(uid, future);
        } else {
            // A null future means the cached payload was already delivered, so there is nothing to
            // cancel.
            return null;
        }
        return uid;
    }

    @Nullable
	protected <Payload, Resp extends IResponse<Payload>> Future<?> execute(final IRequestDescriptor<Resp> descriptor,
                                                                           final ResultListener<Payload> resultListener,
                                                                           final UUID tag,
                                                                           final boolean isRepeat) {
        if(descriptor.isCached()) {
            Payload payload = mSimpleCache.getValue(descriptor);
            if(payload != null) {
                logRequest(descriptor);
                CLogger.v(TAG, "RESPONSE FROM CACHE: " + payload.toString());
                // Called on the caller's thread without posting, so the listener has finished
                // before execute returns null.
                notifySuccessInUI(resultListener, payload);
                return null;
            }
        }

		return mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
                Response response = null;
                try {
                    String url = descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX);
                    // Built on every attempt, so a retry after a clock correction sends headers
                    // with the new mTimeDiff.
                    Headers headers = descriptor.getHeaders(mTimeDiff);
                    logRequest(descriptor);
                    Request.Builder builder = new Request.Builder().url(url);
                    // Only POST gets a body; any other method leaves OkHttp's default GET.
                    if(descriptor.getMethod() == BaseRequest.HttpType.POST) {
                        builder.post(descriptor.getBody());
                    }
                    Request request = builder.headers(headers).tag(tag).build();
                    // Each pool thread holds the client lock for the whole blocking call, so
                    // requests go over the wire one at a time even though the pool has two
                    // threads.
                    synchronized (mClient) {
                        response = mClient.newCall(request).execute();
                    }
                    String responseString = response.body().string();
                    CLogger.v(TAG, "RESPONSE: [" + response.code() + "] " + responseString.replaceAll("\n", ""));
                    final Resp resp = descriptor.parse(mGson, responseString);
                    // A body that parses to nothing is reported with the HTTP status code only.
                    if (resp == null) {
                        notifyFailure(response, resultListener);
                        return;
                    }

                    final ErrorInfo errorInfo = resp.getError();
                    if (errorInfo != null) {

                        // On a retry, every error code skips this switch and goes to the listener
                        // below.
                        if(!isRepeat) {
                            switch (resp.getError().getCode()) {
                                // session expired: try to restore it with the stored token
                                case ErrorCodes.SESSION_EXPIRED:
                                    String token = Singletons.getAuthManager().getToken();
                                    // The isRestoreSession check keeps a session-restoring request
                                    // from starting another restore. With no stored token, the 600
                                    // code falls to the listener, which FragmentResultListener
                                    // turns into a logout.
                                    if (!TextUtils.isEmpty(token) && !descriptor.isRestoreSession()) {
                                        String identity = Utils.getUid(mAppContext);
                                        LoginWithToken loginWithToken = new LoginWithToken(identity, token);
                                        // Calls the protected overload, so the login skips the
                                        // connectivity check and is not registered in mRequests.
                                        execute(loginWithToken, new ResultListenerStub<LoginResult>() {
                                            @Override
                                            public void onSuccess(@NonNull LoginResult result) {
                                                Singletons.getAuthManager().updateSession(result, true);
                                                // Retries call this overload directly, so their
                                                // futures are not stored in mRequests. They keep the
                                                // same tag, which is what mClient.cancel matches.
                                                execute(descriptor, resultListener, tag, true);
                                            }

                                            @Override
                                            public void onFailure(@NonNull ErrorInfo info) {
                                                // The listener sees the original session-expired
                                                // error, not the login's own error.
                                                notifyFailure(errorInfo, resultListener);
                                            }
                                        });
                                        // Returning here means the listener is notified only when
                                        // the login chain completes.
                                        return;
                                    }
                                    break;
                                // identity confirmation required
                                case ErrorCodes.IDENTITY_MUST_BE_CONFIRMED:
                                    // If no UI context was set, or it has been collected, the
                                    // dialog is skipped and the listener receives no callback at
                                    // all.
                                    postIfAlive(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(mUiContext == null) {
                                                return;
                                            }
                                            Context context = mUiContext.get();
                                            if(context == null) {
                                                return;
                                            }
                                            Dialogs.showConfirmIdentityDialog(context, new Dialogs.OnOkCancelListener() {
                                                @Override
                                                public void onOk() {
                                                    // Runs on the UI thread, but execute only submits to
                                                    // the pool, so no network work happens there.
                                                    execute(descriptor, resultListener, tag, true);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    notifyFailure(errorInfo, resultListener);
                                                }
                                            });
                                        }
                                    });
                                    return;
                                // incorrect client time: adjust the time difference and retry
                                case ErrorCodes.REQUEST_IS_EXPIRED:
                                    JsonElement data = errorInfo.getData();
                                    if (data != null && data.isJsonObject()) {
                                        JsonObject jsonObject = (JsonObject) data;
                                        // A missing currentTime key makes getAsJsonPrimitive
                                        // return null. The resulting exception is caught below and
                                        // reported with the HTTP code.
                                        long serverTime = jsonObject.getAsJsonPrimitive(JSON_CURRENT_TIME)
                                                      .getAsLong();
                                        // Averaging the send time and the current time estimates
                                        // when the server stamped currentTime. Example: sent at
                                        // 1000 s, now 1004 s, so local time is 1002; if the server
                                        // says 1010, mTimeDiff becomes -8.
                                        long thisMachineTime = (descriptor.getExecutionTime() +
                                                System.currentTimeMillis() / 1000L) / 2L;
                                        mTimeDiff = thisMachineTime - serverTime;
                                        execute(descriptor, resultListener, tag, true);
                                        return;
                                    }


                                    // Without a JSON object in the data, the offset cannot be
                                    // corrected, so the error goes to the listener.
                                    break;
                                case ErrorCodes.PASSWORD_REQUIRE:
                                    descriptor.isLogin();
                                    break;
                            }
                        }
                        // Reached by every code that is unhandled, or whose recovery was not
                        // possible.
                        notifyFailure(errorInfo, resultListener);
                        return;
                    } else if (resp.getPayload() == null) {
                        notifyFailure(response, resultListener);
                        return;
                    }

                    // Only a parsed response with a payload and no error reaches the cache.
                    if(descriptor.isCached()) {
                        mSimpleCache.putValue(descriptor, resp);
                    }
                    notifySuccess(resp, resultListener);
                    return;

                } catch (IOException e) {
                    CLogger.v(TAG, e.getMessage());
                    // Timeouts and other I/O errors are all reported as a failure to connect.
                    RequestExecutor.this.notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
                    return;
                } catch (JsonSyntaxException e) {
                    CLogger.logStackTrace(e);
                } catch (Throwable e) {
                    CLogger.logStackTrace(e);
                }
                // Parse errors and any other throwable end here: the code is the HTTP status, or 0
                // if no response arrived.
                notifyFailure(response, resultListener);
			}
		});
	}

    protected void logRequest(IRequestDescriptor<?> descriptor) {
        String url = descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX);
        Headers headers = descriptor.getHeaders(mTimeDiff);
        // OkHttp puts each header on its own line; the replace keeps the log entry on one line.
        CLogger.v(TAG, "REQUEST: URL=" + url + "   BODY=" + descriptor.getBodyString() + "  Headers=" + headers.toString().replaceAll("\n", "  "));
    }

    @Override
    public void cancel(final UUID uid) {
        mExecutorCancelerService.submit(new Runnable() {
            @Override
            public void run() {
                // Not under the client lock, which a running call holds until it ends.
                mClient.cancel(uid);
            }
        });
        // Null for an id that was never registered, or for one issued while the task is not yet
        // stored.
        Future<?> future = mRequests.get(uid);
        if(future != null) {
            future.cancel(true);
        }
        // Subclass hook; it runs whether or not anything matched the id.
        notifyCancel();
    }

    @Override
    public void shutdown() {
        mExecutorService.shutdown();
        mExecutorCancelerService.shutdown();
        mUiHandler = null;
        mRequests.clear();
    }

    @WorkerThread
	protected <Payload, Resp extends IResponse<Payload>> void notifySuccess(@NonNull Resp resp,
                                                                            final ResultListener<Payload> resultListener) {
        final Payload payload = resp.getPayload();
        if (payload == null) {
            notifyFailure(ErrorInfo.unableToConnectToServer(), resultListener);
            return;
        }
        postIfAlive(new Runnable() {
            @Override public void run() {
                notifySuccessInUI(resultListener, payload);
            }
        });
    }

    @UiThread
    protected <Payload> void notifySuccessInUI(ResultListener<Payload> listener, @NonNull final Payload payload) {
            listener.onExecutionFinished();
            listener.onSuccess(payload);
    }

    protected void notifyFailure(@Nullable Response response, ResultListener<?> listener) {
        // Status 0 stands for the case where no HTTP response was received.
        notifyFailure(new ErrorInfo(response != null ? response.code() : 0), listener);
    }

    protected void notifyFailure(@NonNull final ErrorInfo errorInfo, final ResultListener<?> resultListener) {
        postIfAlive(new Runnable() {
            @Override
            public void run() {
                resultListener.onExecutionFinished();
                resultListener.onFailure(errorInfo);
            }
        });
    }

    private void postIfAlive(Runnable runnable) {
        // The field is read once into a local, so a shutdown in between cannot null it after the
        // check.
        Handler handler = mUiHandler;
        if(handler != null) {
            handler.post(runnable);
        }
    }

    protected void notifyCancel() {

    }
}

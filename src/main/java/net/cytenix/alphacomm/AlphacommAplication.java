/*
 * Sets up the app at process start: it enables multidex, configures crash reporting and builds the
 * shared network and auth objects. attachBaseContext installs MultiDex before onCreate runs.
 * onCreate first sets up crash reporting, then builds a RequestExecutor on a main-looper Handler,
 * wraps it in the IRestApi returned by the overridable getRestApi, and creates an AuthManager over
 * shared preferences. All three objects are stored in the Singletons instance for the rest of the
 * app to fetch.
 */
package net.cytenix.alphacomm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import net.cytenix.alphacomm.auth.AuthManager;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.api.RestApi;
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.RequestExecutor;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.utils.DebugUtils;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

public class AlphacommAplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // Done before the other setup so that failures while building the network objects can be
        // reported.
        setupCrashlytics();

        // Gives the executor a Handler bound to the main thread's looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        final SharedPreferenceHelper sharedPrefs = new SharedPreferenceHelper(this);
        final RequestExecutor requestExecutor = new RequestExecutor(handler, this);
        final IRestApi restApi = getRestApi(requestExecutor, GsonFactory.create());
        final AuthManager authManager = new AuthManager(sharedPrefs);

        Singletons.getInstance().setRequestExecutor(requestExecutor);
        Singletons.getInstance().setRestApi(restApi);
        Singletons.getInstance().setAuthManager(authManager);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, so classes from secondary dex files
        // can load before onCreate.
        MultiDex.install(this);
    }

    /**
     * Can be overridden to provide a custom implementation
     * of the {@link IRestApi}.
     *
     * @param requestExecutor {@link IRequestExecutor}
     * @param gson {@link Gson}
     * @return {@link IRestApi}
     */
    protected IRestApi getRestApi(final IRequestExecutor requestExecutor, final Gson gson) {
        return new RestApi(requestExecutor, gson);
    }

    protected void setupCrashlytics() {

        final CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        final Fabric.Builder fabricBuilder = new Fabric.Builder(this)
                .kits(crashlyticsCore);

        // Debug logging from the reporting library is turned on only for devices that DebugUtils
        // marks as debug devices.
        if (DebugUtils.isDebugDevice(this)) {
            fabricBuilder.debuggable(true);
        }

        Fabric.with(fabricBuilder.build());

        // Tags reports with the app's user id. This must follow Fabric.with, which initialises the
        // CrashlyticsCore instance read here.
        CrashlyticsCore.getInstance().setUserIdentifier(Utils.getUid(getApplicationContext()));
    }
}

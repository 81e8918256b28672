/*
 * Keeps the current login in SharedPreferenceHelper under fixed keys (login, is_guest, session,
 * token, is_save_for_90_days) and answers each query by reading them back, so the object holds no
 * login state of its own. login and updateSession write the keys, logout clears them, and
 * getAuthInfo packs them into an AuthInfo. restoreSessionFromDeepLink decrypts such an AuthInfo
 * from a deep link and replays it through login.
 */
package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.SharedPreferenceHelper;

public class AuthManager implements IAuthManager {
    private static final String TAG = "AuthManager";
    private static final String UNAUTHORIZED = "unathorized";

    private final SharedPreferenceHelper mPreferenceHelper;

    public AuthManager(SharedPreferenceHelper preferenceHelper) {
        mPreferenceHelper = preferenceHelper;
    }

    @Override
    public boolean hasSession() {
        return !TextUtils.isEmpty(getSession());
    }

    @Override
    public boolean isAuthorized() {
        // A guest with a stored session has a session but is not authorized.
        return hasSession() && !isLoggedInAsGuest();
    }

    @Override
    @Nullable
    public String getSession() {
        return mPreferenceHelper.getString("session");
    }

    @Override
    @Nullable
    public String getToken() {
        return mPreferenceHelper.getString("token");
    }

    @Override
    public boolean isLoggedInAsGuest() {
        return mPreferenceHelper.getBoolean("is_guest");
    }

    @Override
    @NonNull
    public String getUserName() {
        String login = mPreferenceHelper.getString("login");
        if (TextUtils.isEmpty(login)) {
            // Callers get this placeholder instead of null or an empty string when no login is
            // stored.
            login = UNAUTHORIZED;
        }
        return login;
    }

    @Override
    public void login(@NonNull String userName,
                      boolean isGuest,
                      boolean isSaveFor90days,
                      @NonNull LoginResult loginResult) {
        mPreferenceHelper.writeString("login", userName);
        mPreferenceHelper.writeBoolean("is_guest", isGuest);
        updateSession(loginResult, isSaveFor90days);
    }

    @Override
    public void updateSession(@NonNull LoginResult loginResult, boolean isSaveFor90days) {
        mPreferenceHelper.writeString("session", loginResult.getSession());
        // The token is kept only when the user chose the 90-day option; otherwise an empty string
        // overwrites any earlier token.
        String token = isSaveFor90days ? loginResult.getToken() : "";
        mPreferenceHelper.writeString("token", token);
        mPreferenceHelper.writeBoolean("is_save_for_90_days", isSaveFor90days);
    }

    @Override
    public void logout() {
        // is_save_for_90_days is not among these keys, so getAuthInfo keeps returning its last
        // written value after logout.
        mPreferenceHelper.clear("login", "is_guest", "session", "token");
    }

    @Override
    public AuthInfo getAuthInfo() {
        // Rebuilt from the stored keys, so it reflects whatever login or updateSession last wrote.
        return new AuthInfo(getUserName(), isLoggedInAsGuest(), isSaveFor90Days(),
                new LoginResult(getSession(), getToken()));
    }

    @Override
    public void restoreSessionFromDeepLink(String deepLink) {
        // the encrypted auth info starts one character after the prefix
        int startOfNecessaryPart;
        if (deepLink.startsWith("net.cytenix.alphacomm.telekom://checkout/success")) {
            // The success prefix is 48 characters long and the error prefix 46, so 49 and 47 skip
            // the prefix plus one separator character.
            startOfNecessaryPart = 49;
        } else if (deepLink.startsWith("net.cytenix.alphacomm.telekom://checkout/error")) {
            startOfNecessaryPart = 47;
        } else {
            startOfNecessaryPart = -1;
        }
        // Only the -1 of an unknown prefix reaches this branch; a link that fails to decrypt or
        // parse is logged the same way below.
        if (startOfNecessaryPart <= 0) {
            logIncorrectDeeplink();
        } else {
            AuthInfo authInfo = AuthInfo.decrypt(deepLink.substring(startOfNecessaryPart));
            if (authInfo != null) {
                login(authInfo);
            } else {
                logIncorrectDeeplink();
            }
        }
    }

    private void logIncorrectDeeplink() {
        CLogger.w(TAG, "Impossible to restore session with deepLink");
    }

    private boolean isSaveFor90Days() {
        return mPreferenceHelper.getBoolean("is_save_for_90_days");
    }

    private void login(AuthInfo authInfo) {
        login(authInfo.getUserName(), authInfo.isGuest(), authInfo.isSaveFor90days(), authInfo.getLoginResult());
    }
}

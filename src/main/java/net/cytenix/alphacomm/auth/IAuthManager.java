/*
 * Declares the session store the rest of the app uses: queries about the current login, calls that
 * write or clear it, and restoring it from an encrypted deep link.
 */
package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.dto.LoginResult;

public interface IAuthManager {
    boolean hasSession();

    boolean isAuthorized();

    @Nullable
    String getSession();

    @Nullable
    String getToken();

    boolean isLoggedInAsGuest();

    @NonNull
    String getUserName();

    void login(@NonNull String userName,
               boolean isGuest,
               boolean isSaveFor90days,
               @NonNull LoginResult loginResult);

    void updateSession(@NonNull LoginResult loginResult, boolean isSaveFor90days);

    void logout();

    AuthInfo getAuthInfo();

    void restoreSessionFromDeepLink(String deepLink);
}

/*
 * Holds the user name, guest flag, 90-day flag and login result of a session, and turns the whole
 * object into an encrypted string and back. encrypt serializes it to JSON with the shared Gson and
 * passes that to AESCrypt, and decrypt reverses both steps. Both directions report failure by
 * value instead of throwing, so callers must check for an empty string or null.
 */
package net.cytenix.alphacomm.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonSyntaxException;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.utils.AESCrypt;
import net.cytenix.alphacomm.utils.CLogger;

public class AuthInfo {
    @NonNull
    private final String userName;
    private final boolean isGuest;
    private final boolean isSaveFor90days;

    @NonNull
    private final LoginResult loginResult;

    public AuthInfo(@NonNull String userName,
                    boolean isGuest,
                    boolean isSaveFor90days,
                    @NonNull LoginResult loginResult) {
        this.userName = userName;
        this.isGuest = isGuest;
        this.isSaveFor90days = isSaveFor90days;
        this.loginResult = loginResult;
    }

    @NonNull
    public String getUserName() {
        return userName;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isSaveFor90days() {
        return isSaveFor90days;
    }

    @NonNull
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * @return the encrypted info, or "" (no credentials, never the plain ones) when encryption fails.
     */
    public String encrypt() {
        // The whole object, nested login result included, is serialized here, so the encrypted
        // string carries everything decrypt needs to rebuild it.
        String authInfoString = GsonFactory.create().toJson(this);
        try {
            String encrypted = AESCrypt.encrypt(authInfoString);
            // A null from AESCrypt becomes the same empty string as an exception, so callers see a
            // single failure value.
            return encrypted != null ? encrypted : "";
        } catch (Exception e) {
            CLogger.logStackTrace(e);
            Crashlytics.logException(e);
            return "";
        }
    }

    @Nullable
    public static AuthInfo decrypt(@NonNull String encryptedString) {
        String authInfoString;
        try {
            // Any exception during decryption is logged and reported, and the call ends with null.
            authInfoString = AESCrypt.decrypt(encryptedString);
        } catch (Exception e) {
            CLogger.logStackTrace(e);
            Crashlytics.logException(e);
            return null;
        }
        AuthInfo authInfo = null;
        try {
            // Only malformed JSON is caught here and turns into null; it is logged locally but,
            // unlike a decryption error, not reported to Crashlytics.
            authInfo = GsonFactory.create().fromJson(authInfoString, AuthInfo.class);
        } catch (JsonSyntaxException e) {
            CLogger.logStackTrace(e);
        }
        return authInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuthInfo authInfo = (AuthInfo) o;

        if (isGuest != authInfo.isGuest) return false;
        if (isSaveFor90days != authInfo.isSaveFor90days) return false;
        if (!userName.equals(authInfo.userName)) return false;
        return loginResult.equals(authInfo.loginResult);

    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, with the usual multiplier of 31; two
        // infos that differ only in isGuest get hash codes 961 apart, because that 1 is multiplied
        // by 31 twice.
        int result = userName.hashCode();
        result = 31 * result + (isGuest ? 1 : 0);
        result = 31 * result + (isSaveFor90days ? 1 : 0);
        result = 31 * result + loginResult.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "userName='" + userName + '\'' +
                ", isGuest=" + isGuest +
                ", isSaveFor90days=" + isSaveFor90days +
                ", loginResult=" + loginResult +
                '}';
    }
}

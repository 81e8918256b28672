/*
 * Holds the session and token pair returned by a login, compared and hashed by value over both
 * strings.
 */
package net.cytenix.alphacomm.network.dto;

public class LoginResult {

    private String mToken;
    private String mSession;

    /**
     * Leaves both fields null, so an instance created this way equals another only if that one
     * also has both fields null.
     */
    public LoginResult() {
    }

    public LoginResult(String session, String token) {
        mSession = session;
        mToken = token;
    }

    public String getSession() {
        return mSession;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResult that = (LoginResult) o;

        // A null field matches only a null field, so a result that has a session but no token can
        // still equal another.
        if (mToken != null ? !mToken.equals(that.mToken) : that.mToken != null) return false;
        return mSession != null ? mSession.equals(that.mSession) : that.mSession == null;

    }

    @Override
    public int hashCode() {
        // Each null field adds 0, so a result with both fields null hashes to 0.
        int result = mToken != null ? mToken.hashCode() : 0;
        result = 31 * result + (mSession != null ? mSession.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
               "mToken='" + mToken + '\'' +
               ", mSession='" + mSession + '\'' +
               '}';
    }
}

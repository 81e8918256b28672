/*
 * Stores strings and Gson-serialized objects in one private preferences file, running each stored
 * string through AESCrypt.encrypt on write and AESCrypt.decrypt on read, while booleans are kept
 * as plain values. An object becomes JSON through GsonFactory and is then encrypted, so write and
 * get must be paired for the same key and class. Every write goes through apply(), which updates
 * the in-memory values at once and persists them in the background.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.cytenix.alphacomm.network.gson.GsonFactory;

public class SharedPreferenceHelper {

    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceHelper(Context context) {
        // Every helper instance opens the same file name, so instances built from any Context of
        // the app see the same keys.
        mSharedPreferences = context.getSharedPreferences("net.cytenix.alphacomm.telekom",
                Context.MODE_PRIVATE);
    }

    public void writeString(@NonNull String key, @NonNull String value) {
        mSharedPreferences.edit().putString(key, AESCrypt.encrypt(value)).apply();
    }

    @Nullable
    public String getString(@NonNull String key) {
        String cryptedString = mSharedPreferences.getString(key, null);
        return AESCrypt.decrypt(cryptedString);
    }

    public void writeBoolean(@NonNull String key, boolean booleanValue) {
        mSharedPreferences.edit().putBoolean(key, booleanValue).apply();
    }

    public boolean getBoolean(@NonNull String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    @Nullable
    public <T> T get(@NonNull String key, @NonNull Class<T> classOfT) {
        String string = mSharedPreferences.getString(key, null);
        // A missing key returns null before any decryption; the three-argument get turns that null
        // into its default.
        if (string == null) return null;
        String decryptedString = AESCrypt.decrypt(string);
        return GsonFactory.create().fromJson(decryptedString, classOfT);
    }

    @NonNull
    public <T> T get(@NonNull String key, @NonNull Class<T> classOfT, @NonNull T defaultValue) {
        T value = get(key, classOfT);
        return value == null ? defaultValue : value;
    }

    public <T> void write(@NonNull String key, @NonNull T object) {
        String jsonSource = GsonFactory.create().toJson(object);
        mSharedPreferences.edit().putString(key, AESCrypt.encrypt(jsonSource)).apply();
    }

    public void clear(String... keys) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

}

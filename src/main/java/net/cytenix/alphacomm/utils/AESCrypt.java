/*
 * Encrypts and decrypts strings with AesCbcWithIntegrity, using one key set that is derived from
 * the build-config secret and salt and cached in a static field. createAsyncCryptographicKeys can
 * derive the keys ahead of time on a new thread. encrypt and decrypt derive them inline when the
 * field is still null. Both return null for null input or on a crypto failure; encrypt reports the
 * failure to Crashlytics, while decrypt drops it.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import net.cytenix.alphacomm.BuildConfig;

public class AESCrypt {


  private final static String TAG = AESCrypt.class.getName();
  /**
   * Once set, this is reused by every later call, and derivation is repeated only while it is
   * still null.
   */
  private static AesCbcWithIntegrity.SecretKeys keys;

  private AESCrypt() {
  }

  public static void createAsyncCryptographicKeys() {
    // If derivation on the thread fails, keys stays null and the next encrypt or decrypt derives
    // it inline.
    if (keys == null) {
      new Thread(
          new Runnable() {
            @Override
            public void run() {
              try {
                keys = AesCbcWithIntegrity.generateKeyFromPassword(
                    BuildConfig.ENCRYPTION_SECRET,
                    BuildConfig.ENCRYPTION_SALT,
                    100);
              } catch (final GeneralSecurityException | SecurityException e) {
                Log.e(TAG, "createCryptographicKeys", e);
                Crashlytics.logException(e);
              }
            }
          })
          .start();
    }
  }

  @Nullable
  public static String encrypt(String string) {
    if (string == null) {
      return null;
    }
    try {
      if (keys == null) {
        keys = AesCbcWithIntegrity.generateKeyFromPassword(
            BuildConfig.ENCRYPTION_SECRET,
            BuildConfig.ENCRYPTION_SALT,
            100);
      }

      final AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac =
          AesCbcWithIntegrity.encrypt(string, keys);

      // The string form holds IV, MAC and ciphertext, and decrypt parses it back with the
      // CipherTextIvMac string constructor.
      return cipherTextIvMac.toString();
    }
    catch (final UnsupportedEncodingException | GeneralSecurityException | SecurityException e) {
      Crashlytics.logException(e);
    }

    // on failure nothing is returned, so the plain value is never stored or sent as if encrypted
    return null;
  }

  @Nullable
  public static String decrypt(String string) {
    if (string == null) {
      return null;
    }
    try {
      if (keys == null) {
        keys = AesCbcWithIntegrity.generateKeyFromPassword(
            BuildConfig.ENCRYPTION_SECRET,
            BuildConfig.ENCRYPTION_SALT,
            100);
      }

      final AesCbcWithIntegrity.CipherTextIvMac cipherTextIvMac =
          new AesCbcWithIntegrity.CipherTextIvMac(string);

      return AesCbcWithIntegrity.decryptString(cipherTextIvMac, keys);
    } catch (final UnsupportedEncodingException
        | GeneralSecurityException
        | IllegalArgumentException
        | SecurityException e) {
      // A malformed input string or a MAC mismatch ends here and yields null without any logging.
      return null;
    }
  }
}

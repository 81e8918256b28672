/*
 * Encrypts strings with single DES under a key built from CRYPTO_PASS and returns Base64 text with
 * / and + swapped for _ and -. decrypt undoes the swap, decodes and decrypts. Both throw on any
 * failure instead of returning a value.
 */
package net.cytenix.alphacomm.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@Deprecated
public class DESCrypt {

  private static final String CRYPTO_PASS = "PLACEHOLDER_PASS";

  private DESCrypt() {
    //do nothing
  }

  //Method to encrypt string using DES
  public static String encrypt(String value) throws Exception {
    // DESKeySpec uses the first 8 bytes of the pass as the key and throws InvalidKeyException if
    // there are fewer.
    DESKeySpec keySpec = new DESKeySpec(CRYPTO_PASS.getBytes("UTF8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey secretKey = keyFactory.generateSecret(keySpec);

    byte[] clearText = value.getBytes("UTF8");

    // Cipher is not thread safe
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.ENCRYPT_MODE, secretKey);

    // Base64.DEFAULT wraps lines and ends the text with a newline, and the swaps keep the text
    // free of / and +.
    return Base64.encodeToString(cipher.doFinal(clearText), Base64.DEFAULT)
        .replaceAll("/", "_")
        .replaceAll("\\+", "-");
  }

  //Method to decrypt encrypted string
  public static String decrypt(String value) throws Exception {
    DESKeySpec keySpec = new DESKeySpec(CRYPTO_PASS.getBytes("UTF8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey secretKey = keyFactory.generateSecret(keySpec);

    // The reverse swap runs before decoding so that the text is back in the standard Base64
    // alphabet.
    byte[] encrypedPwdBytes = Base64.decode(
        value.replaceAll("_", "/").replaceAll("\\-", "+"),
        Base64.DEFAULT);

    // Cipher is not thread safe
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.DECRYPT_MODE, secretKey);
    byte[] decrypedPwdBytes = cipher.doFinal(encrypedPwdBytes);
    return new String(decrypedPwdBytes, "UTF8");
  }
}

/*
 * Routes log calls to Crashlytics. v, d and i discard their input, and w adds a line to the
 * Crashlytics log. e and wtf also report a non-fatal Throwable, so the logged lines reach a
 * report.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;

import com.crashlytics.android.core.CrashlyticsCore;

public class CLogger {

  public static void v(final String tag, final String message) {
  }

  public static void d(final String tag, final String message) {
  }

  public static void i(final String tag, final String message) {
  }

  public static void w(final String tag, final String message) {
    logRemote(android.util.Log.WARN, tag, message);
  }

  public static void e(final String tag, final String message) {
    logRemote(android.util.Log.ERROR, tag, message);
    logException();
  }

  public static void logStackTrace(final Throwable throwable) {
    CrashlyticsCore.getInstance().logException(throwable);
  }

  public static void wtf(final String tag, final String message) {
    logRemote(android.util.Log.ERROR, tag, message);
    logException();
  }

  /**
   * Each call stores the current System.nanoTime under the key Nanos and then logs a new
   * Throwable, so every e or wtf call produces its own non-fatal event.
   */
  protected static void logException() {
    CrashlyticsCore.getInstance().setLong("Nanos", System.nanoTime());
    CrashlyticsCore.getInstance().logException(new Throwable("App internal log"));
  }

  public static void logRemote(
      final int priority, @NonNull final String tag, @NonNull final String message) {
    CrashlyticsCore.getInstance().log(priority, tag, message);
  }

  private CLogger() {
    // do nothing
  }
}

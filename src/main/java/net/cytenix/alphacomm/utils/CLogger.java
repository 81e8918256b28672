package net.cytenix.alphacomm.utils;

import android.support.annotation.NonNull;

import com.crashlytics.android.core.CrashlyticsCore;

public class CLogger {

  public static void v(final String string1, final String string2) {
  }

  public static void d(final String string1, final String string2) {
  }

  public static void i(final String string1, final String string2) {
  }

  public static void w(final String string1, final String string2) {
    logRemote(android.util.Log.WARN, string1, string2);
  }

  public static void e(final String string1, final String string2) {
    logRemote(android.util.Log.ERROR, string1, string2);
    logException();
  }

  public static void logStackTrace(final Throwable throwable) {
    CrashlyticsCore.getInstance().logException(throwable);
  }

  public static void wtf(final String string1, final String string2) {
    logRemote(android.util.Log.ERROR, string1, string2);
    logException();
  }

  protected static void logException() {
    CrashlyticsCore.getInstance().setLong("Nanos", System.nanoTime());
    CrashlyticsCore.getInstance().logException(new Throwable("App internal log"));
  }

  public static void logRemote(
      final int priority, @NonNull final String string1, @NonNull final String string2) {
    CrashlyticsCore.getInstance().log(priority, string1, string2);
  }

  private CLogger() {
    // do nothing
  }
}

/*
 * A source-retained string annotation whose @StringDef lists the allowed preference key names, so
 * lint can flag any other string passed where it is applied.
 */
package net.cytenix.alphacomm.utils;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Every new key must be added to this list as well as declared below, or lint rejects it.
 */
@StringDef({
    PreferenceKey.LOCALE,
    PreferenceKey.ORDER,
    PreferenceKey.IS_GUEST,
    PreferenceKey.TOKEN,
    PreferenceKey.SESSION,
    PreferenceKey.USER_NAME,
    PreferenceKey.IS_SAVE_FOR_90_DAYS,
    PreferenceKey.RATED})
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceKey {
  String LOCALE = "locale";
  String ORDER = "order";
  String IS_GUEST = "is_guest";
  String TOKEN = "token";
  String SESSION = "session";
  // Stored under the text login, not user_name.
  String USER_NAME = "login";
  String IS_SAVE_FOR_90_DAYS = "is_save_for_90_days";
  String RATED = "rated";
}

/*
 * Turns an ErrorInfo into user-facing text by mapping numeric codes to string resources. A static
 * block fills two SparseIntArray tables once, at class load. One table is keyed by the server's
 * own error code. The other is keyed by the status code and also holds three local codes (11, 12,
 * 13) that ErrorInfo's factories use for client-side failures. getMessage calls findValueInMaps,
 * which tries the server code, then the status code, then a general fallback; only in that
 * fallback does a message carried by the ErrorInfo win over the resource text.
 */
package net.cytenix.alphacomm.network.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import net.cytenix.alphacomm.R;

public class ErrorCodes {

  /**
   * Private constructor, because the class only holds static tables and helpers.
   */
  private ErrorCodes() {
  }

  /**
   * Package-private pseudo status codes for client-side failures; ErrorInfo's factories pass them
   * as the status code, and the status table maps them to text.
   */
  static final int NO_INTERNET_CONNECTION = 11;
  static final int UNABLE_TO_CONNECT_TO_SERVER = 12;
  static final int UNABLE_TO_ADD_PAYMENT_ACCOUNT = 13;

  /**
   * Not a key in either table, so getMessage resolves it to the general message or to the
   * ErrorInfo's own text.
   */
  public static final int REQUEST_IS_EXPIRED = 403;

  /**
   * These values are also keys in the server-code table, so callers can compare getCode() against
   * them and still get the mapped text.
   */
  public static final int INVALID_CREDENTIALS = 501;
  public static final int PASSWORD_REQUIRE = 502;

  public static final int NO_CREDIT_CARD = 610;
  public static final int SESSION_EXPIRED = 600;

  public static final int NO_PAY_PAL = 710;

  public static final int IDENTITY_MUST_BE_CONFIRMED = 511;

  public static final int NO_SEPA = 910;

  /**
   * Default passed to SparseIntArray.get so that a missing key can be told apart from a present
   * one; a plain get returns 0 for a miss, and resource ids are not negative.
   */
  private static final int VALUE_NOT_SPECIFIED = -1;
  /**
   * getMessage compares the resolved id against this one to decide whether to prefer the
   * ErrorInfo's own message.
   */
  private static final int GENERAL_ERROR_MESSAGE_ID = R.string.unhandled_error;

  /**
   * Maps server error codes to string resource ids; filled in the static block and only read
   * afterwards.
   */
  private static SparseIntArray mCustomServerCodes;
  private static SparseIntArray mHttpStatusCodes;

  static {
    mCustomServerCodes = new SparseIntArray();
    mCustomServerCodes.put(10, R.string.err_10_system_unavailable);
    mCustomServerCodes.put(11, R.string.err_11_system_temporary_unavailable);
    mCustomServerCodes.put(20, R.string.err_20_app_id_is_incorrect);
    mCustomServerCodes.put(30, R.string.err_30_invalid_request);
    mCustomServerCodes.put(50, R.string.err_50_sign_error_timing_error);
    mCustomServerCodes.put(60, R.string.err_60_missing_or_invalid_session);
    mCustomServerCodes.put(100, R.string.err_100_username_or_password_incorrect);
    mCustomServerCodes.put(110, R.string.err_110_account_already_exists_update_failed);
    mCustomServerCodes.put(200, R.string.err_200_temporarily_no_payment_methods_available);
    mCustomServerCodes.put(210, R.string.err_210_no_payment_methods_available_for_your_appID);
    mCustomServerCodes.put(250, R.string.err_250_field_mapping_error);
    mCustomServerCodes.put(300, R.string.err_300_system_not_available_cannot_create_order);
    mCustomServerCodes.put(301, R.string.err_301_payment_not_available_cannot_create_order);
    mCustomServerCodes.put(302, R.string.err_302_service_provider_not_available_cannot_create_order);
    mCustomServerCodes.put(303, R.string.err_303_invalid_discount_code);
    mCustomServerCodes.put(304, R.string.err_304_invalid_phone_number);
    mCustomServerCodes.put(400, R.string.err_400_order_was_not_found_in_system);
    mCustomServerCodes.put(401, R.string.err_401_invalid_order_not_from_this_customer);
    mCustomServerCodes.put(499, R.string.err_499_unable_to_register);
    mCustomServerCodes.put(500, R.string.err_500_invalid_request_or_no_orders_on_this_account);
    mCustomServerCodes.put(502, R.string.err_502_Account_requires_password);
    mCustomServerCodes.put(504, R.string.err_504_Password_reset_failed);
    mCustomServerCodes.put(505, R.string.err_505_invalid_email);
    mCustomServerCodes.put(506, R.string.err_506_account_not_activated);
    mCustomServerCodes.put(507, R.string.err_507_could_not_update_account_details);
    mCustomServerCodes.put(508, R.string.err_508_could_not_update_account_settings);
    mCustomServerCodes.put(510, R.string.err_510_account_not_found);
    mCustomServerCodes.put(515, R.string.err_515_account_could_not_be_deleted);
    mCustomServerCodes.put(520, R.string.err_520_no_msisdns_available);
    mCustomServerCodes.put(610, R.string.err_610_this_account_has_no_creditcards);
    mCustomServerCodes.put(620, R.string.err_620_credit_card_removal_failed);
    mCustomServerCodes.put(700, R.string.err_700_default_paypal_billing_agreement_error);
    mCustomServerCodes.put(710, R.string.err_710_this_account_has_no_paypal_billing_agreements);
    mCustomServerCodes.put(720, R.string.err_720_paypal_billing_agreement_cancel_failed);
    mCustomServerCodes.put(800, R.string.err_800_default_autotopup_registration_failed_error);
    mCustomServerCodes.put(801, R.string.err_801_autotopup_subscriber_unknown);
    mCustomServerCodes.put(802, R.string.err_802_autotopup_subscriber_not_activated);
    mCustomServerCodes.put(803, R.string.err_803_autotopup_customer_already_registered);
    mCustomServerCodes.put(804, R.string.err_804_autotopup_registration_not_found);
    mCustomServerCodes.put(850, R.string.err_850_autotopup_removal_failed);
    mCustomServerCodes.put(900, R.string.err_900_default_sepa_direct_debit_agreement_error);
    mCustomServerCodes.put(910, R.string.err_910_this_account_has_no_sepa_direct_debit_agreements);
    mCustomServerCodes.put(920, R.string.err_920_sepa_direct_debit_agreement_cancel_failed);
    // SparseIntArray keeps its keys sorted, so adding these out of numeric order does not affect
    // lookups.
    mCustomServerCodes.put(511, R.string.err_511_identity_must_be_confirmed);
    mCustomServerCodes.put(501, R.string.err_501_invalid_credentials);
    mCustomServerCodes.put(600, R.string.err_600_session_expired);

    // Maps status codes to resources: the three local client-side codes plus HTTP 401.
    mHttpStatusCodes = new SparseIntArray();
    mHttpStatusCodes.put(NO_INTERNET_CONNECTION, R.string.no_internet_connection);
    mHttpStatusCodes.put(UNABLE_TO_CONNECT_TO_SERVER, R.string.unable_to_connect_to_server);
    mHttpStatusCodes.put(UNABLE_TO_ADD_PAYMENT_ACCOUNT, R.string.unable_to_add_payment_account);
    mHttpStatusCodes.put(401, R.string.http_sc_401_unauthorized);
  }

  /**
   * Resolves in three tiers: server code, then status code, then GENERAL_ERROR_MESSAGE_ID.
   * Example: code 0 with status 401 misses the first table and yields http_sc_401_unauthorized,
   * while code 600 yields the session-expired text whatever the status is.
   */
  private static int findValueInMaps(@NonNull ErrorInfo errorInfo) {
    int message;

    int code = errorInfo.getCode();
    // The first get uses the sentinel only to test for presence; the second get fetches the stored
    // id.
    if (mCustomServerCodes.get(code, VALUE_NOT_SPECIFIED) != VALUE_NOT_SPECIFIED) {
      message = mCustomServerCodes.get(code);
    } else {
      int statusCode = errorInfo.getStatusCode();
      if (mHttpStatusCodes.get(statusCode, VALUE_NOT_SPECIFIED) != VALUE_NOT_SPECIFIED) {
        message = mHttpStatusCodes.get(statusCode);
      } else {
        message = GENERAL_ERROR_MESSAGE_ID;
      }
    }
    return message;
  }

  /**
   * The ErrorInfo's message is used only when neither table matched and that message is non-null.
   * Example: code 999, status 500 and message "x" return "x"; code 100 with the same message
   * returns the err_100 text instead.
   */
  public static String getMessage(@NonNull Context context, @NonNull ErrorInfo errorInfo) {
    int resId = findValueInMaps(errorInfo);
    if (resId == GENERAL_ERROR_MESSAGE_ID && errorInfo.getMessage() != null) {
      return errorInfo.getMessage();
    } else {
      return context.getString(resId);
    }
  }
}

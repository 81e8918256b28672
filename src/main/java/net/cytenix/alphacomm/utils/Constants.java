/*
 * Holds app-wide switches, defaults and relative page paths; each page path is built once by
 * appending BuildConfig.APP_ID.
 */
package net.cytenix.alphacomm.utils;

import net.cytenix.alphacomm.BuildConfig;

public class Constants {

  public static final boolean LOG = false;
  /**
   * Tied to LOG, so both switch together.
   */
  public static final boolean ANALYTICS_TEST_MODE = LOG;
  public static final boolean USE_CHROME_CUSTOM_TAB_FOR_IDEAL = false;
  public static final boolean WITH_SEPA = true;
  public static final int AUTO_POPUP_AUTO_CHARGE_AMOUNT = 5;
  public static final int AUTO_POPUP_DAY_OF_MONTH = 28;
  public static final long BANNER_AUTO_SWITCH_TIME = 5_000L;
  public static final int DEFAULT_BIRTHDAY_DAY_OF_MONTH = 1;
  public static final int DEFAULT_BIRTHDAY_MONTH = 0;
  public static final int DEFAULT_BIRTHDAY_YEAR = 1985;
  public static final int HISTORY_PAGE_SIZE = 20;
  public static final String PAYMENT_DEEPLINK_CHECKOUT = "net.cytenix.alphacomm.telekom://checkout";
  /**
   * Equal to PAYMENT_DEEPLINK_CHECKOUT plus /success, so its path part is CHECKOUT_SUCCESS;
   * FAILURE_DEEPLINK_URL follows the same pattern with CHECKOUT_ERROR.
   */
  public static final String SUCCESS_DEEPLINK_URL = "net.cytenix.alphacomm.telekom://checkout/success";
  public static final String FAILURE_DEEPLINK_URL = "net.cytenix.alphacomm.telekom://checkout/error";
  public static final String CHECKOUT_SUCCESS = "checkout/success";
  public static final String CHECKOUT_ERROR = "checkout/error";
  public static final String PHONE_NUMBER = "+491700000000";
  /**
   * These paths have no leading slash; for example, CUSTOMER_SERVICE_URL is about/contact/
   * followed by the app id.
   */
  public static final String CUSTOMER_SERVICE_URL =
          "about/contact/" + BuildConfig.APP_ID;
  public static final String TERMS_OF_USE_URL =
          "about/terms-of-use/" + BuildConfig.APP_ID;
  public static final String ABOUT_THE_APP_URL =
          "about/about-the-app/" + BuildConfig.APP_ID;
  public static final String PROMOTIONS_URL =
          "about/promotions/" + BuildConfig.APP_ID;
  public static final String PRIVACY_URL =
          "about/privacy-telekom/" + BuildConfig.APP_ID;
  public static final String ABOUT_ALPHACOMM_URL =
          "about/index/" + BuildConfig.APP_ID;
  public static final String IMPRINT_URL =
          "about/impressum/" + BuildConfig.APP_ID;
  /**
   * Unlike the other paths, this one starts with a slash.
   */
  public static final String PATH_REGISTRATION_BENEFITS =
          "/about/registration-benefits/" + BuildConfig.APP_ID;
  public static final boolean CUSTOM_PHONE_NUMBER_FORMATTING = true;
  public static final boolean WITH_PHONE_FORMATTING_TEXT_VIEW = true;
  /**
   * Derived from the two flags above: with WITH_PHONE_FORMATTING_TEXT_VIEW true, !true is false,
   * so this is false whatever CUSTOM_PHONE_NUMBER_FORMATTING is; it is true only when both flags
   * are false.
   */
  public static final boolean WITH_PHONE_FORMATTING_EDIT_TEXT =
      !WITH_PHONE_FORMATTING_TEXT_VIEW && !CUSTOM_PHONE_NUMBER_FORMATTING;

  private Constants() {
    // do nothing
  }
}

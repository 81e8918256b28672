/*
 * Lists screen names as String constants for trackScreen in IAnalyticsTracker. The annotation
 * marks which strings are valid screen names.
 */
package net.cytenix.alphacomm.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention keeps the annotation out of class files, so it only helps source-level checks
 * and adds nothing at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScreenName {
    /**
     * Each value is the exact string recorded for a screen, so changing one starts a new series in
     * reports instead of continuing the old one.
     */
    String SCREEN_PROVIDER_SELECT = "screen_provider_select";
    String SCREEN_PRODUCT_SELECT = "screen_product_select";
    String SCREEN_SEND_GIFT = "screen_send_gift";
    String SCREEN_ORDER_OVERVIEW = "screen_order_overview";
    String SCREEN_SELECT_PAYMENT_METHOD = "screen_select_payment_method";
    String SCREEN_ENTER_EMAIL = "screen_enter_email";
    String SCREEN_ENTER_MOBILE_NUMBER = "screen_enter_mobile_number";
    String SCREEN_PAYMENT = "screen_payment";
    String SCREEN_DELIVERY_SUCCESS_PAGE = "screen_delivery_success_page";
    String SCREEN_DELIVERY_CONTACT_SUPPORT_PAGE = "screen_delivery_contact_support_page";
    String SCREEN_DELIVERY_ERROR_PAGE = "screen_delivery_error_page";
    /**
     * Unlike every other value here, this one has no space after the equals sign; the recorded
     * string is unaffected.
     */
    String SCREEN_TRANSACTION_HISTORY ="screen_transaction_history";
    String SCREEN_ORDER_OVERVIEW_HISTORY = "screen_order_overview_history";
    String SCREEN_SETTINGS = "screen_settings";
    String SCREEN_PAYMENT_SETTINGS = "screen_payment_settings";
    String SCREEN_LOGIN_SETTINGS = "screen_login_settings";
    String SCREEN_WEBVIEWS = "screen_webviews";
    String SCREEN_REGISTRATION = "screen_registration";
    String SCREEN_FORGOT_PASSWORD = "screen_forgot_password";
    String SCREEN_CHANGE_PASSWORD = "screen_change_password";
    /**
     * Screen names are flat strings with no hierarchy, so any grouping depends only on their
     * shared prefixes.
     */
    String SCREEN_PAYMENT_METHOD_FIELDS = "screen_payment_method_fields";
    String SCREEN_LOGIN_TRANSACTION_HISTORY = "screen_login_transaction_history";
    /**
     * These four auto top-up screens share the screen_auto_topup_ prefix.
     */
    String SCREEN_AUTO_TOPUP_LIST = "screen_auto_topup_list";
    String SCREEN_AUTO_TOPUP_PAYMENT_METHOD_CHOOSE = "screen_auto_topup_payment_method_choose";
    String SCREEN_AUTO_TOPUP_CREATE = "screen_auto_topup_create";
    String SCREEN_AUTO_TOPUP_DETAILS = "screen_auto_topup_details";
}

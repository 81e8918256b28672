/*
 * Lists the string names of the app's analytics events as constants in an annotation.
 * IAnalyticsTracker marks its event-name String parameters with this annotation. Because retention
 * is SOURCE, the annotation is dropped at compile time and adds no runtime cost. The constants are
 * ordinary String values that any caller can pass. The comment lines group them by app area.
 */
package net.cytenix.alphacomm.analytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * All events
 * */

@Retention(RetentionPolicy.SOURCE)
public @interface EventName {
    //--------APP START EVENT--------
    String APP_STARTED = "app_started";
    /**
     * The constant values are the exact strings that reach analytics, so renaming a value splits
     * its history in reports while renaming a constant does not.
     */
    String APP_STARTED_FROM_DEEPLINK = "app_started_from_deeplink";
    String USER_IS_LOGIN = "user_is_login";

    //---------PAYMENT EVENT--------
    String PAYMENT_ADD_CC = "payment_add_cc";
    String PAYMENT_ADD_PAYPAL = "payment_add_paypal";
    String PAYMENT_ADD_SEPA = "payment_add_sepa";
    String PAYMENT_REMOVE_CC = "payment_remove_cc";
    String PAYMENT_REMOVE_PAYPAL = "payment_remove_paypal";
    String PAYMENT_REMOVE_SEPA = "payment_remove_sepa";
    String PAYMENT_METHOD = "payment_method";
    String IDEAL_BANK = "ideal_bank";

    //-----ACCOUNT EVENT-----
    String ACCOUNT_PAYMENT_SETTINGS = "account_payment_settings";
    String ACCOUNT_LOG_OFF = "account_log_off";
    String ACCOUNT_PASSWORD_CHANGED = "account_password_changed";
    String ACCOUNT_DELETE = "account_delete";
    /**
     * The constant name and its value differ here; the value "user_login_history" is the one that
     * gets recorded.
     */
    String USER_LOGIN_SETTINGS = "user_login_history";
    String USER_LOGIN_TRANSACTIONS = "user_login_transactions";

    //---------MORE EVENT------
    String MORE_TERMS = "more_terms";
    String MORE_PRIVACY = "more_privacy";
    String MORE_ABOUT_ALPHACOMM = "more_about_alphacomm";
    String MORE_ABOUT_APP = "more_about_app";
    String MORE_CUSTOMER_CARE = "more_customer_care";
    String MORE_CONTACTS = "more_contacts";

    //---------PURCHASE EVENT-------
    String SELECT_PROVIDER = "select_provider";
    /**
     * The same string, "select_product", is also the event name that SelectProductEvent logs with
     * item parameters.
     */
    String SELECT_PRODUCT = "select_product";
    String SELECT_CATEGORY = "select_category";
    String ORDER_IS_GIFT = "order_is_gift";
    String ORDER_IS_NOT_GIFT = "order_is_not_gift";

    /**
     * These delivery outcome names have no group header of their own and sit with the purchase
     * events.
     */
    String DELIVERY_SUCCESS = "delivery_success";
    String DELIVERY_FAILURE = "delivery_failure";
    String DELIVERY_SUPPORT_CONTACT = "delivery_support_contact";

    //-----DELIVER ERROR EVENT-----
    String TRY_AGAIN_FAILED_ORDER = "try_again_failed_order";
    /**
     * Each IN_APP_ERROR value shares one prefix, so reports can filter all in-app errors by that
     * prefix.
     */
    String CANCEL_FAILED_ORDER = "cancel_failed_order";
    String SEND_AGAIN = "send_again";
    String IN_APP_ERROR_INVALID_ORDER_DEEPLINK = "in_app_error_invalid_order_deeplink";
    String IN_APP_ERROR_UNKNOWN_DEEPLINK = "in_app_error_unknown_deeplink";
    String IN_APP_ERROR_INVALID_ORDER_ID = "in_app_error_invalid_order_id";
    String IN_APP_ERROR_ORDER_DELIVERY_WAS_SHOWN = "in_app_error_order_delivery_was_shown";
    String IN_APP_ERROR_ORDER_NOT_SAVED = "in_app_error_order_not_saved";

    //----DELIVERY SUCCESS EVENT----
    String SEND_AS_GIFT = "send_as_gift";

    //----ORDER HISTORY EVENT----
    String HISTORY_ITEM_DETAILS = "history_item_details";
    /**
     * The ON and OFF pairs are separate events, not one event that takes a flag.
     */
    String DISCOUNT_CODE_ON = "discount_code_on";
    String DISCOUNT_CODE_OFF = "discount_code_off";
    String OPTION_90_DAYS = "option_90_days";
    String PROMOTIONS = "promotions";
    String CREATE_NEW_ORDER = "create_new_order";

    //----PASSWORD REGISTRATION EVENTS----
    String REGISTER = "register";
    /**
     * Same registration action as REGISTER, but counted apart from it.
     */
    String REGISTER_AFTER_ORDER = "register_after_order";

    //----PASSWORD REQUEST INVOICE EVENTS----
    String REQUEST_INVOICE = "request_invoice";
}

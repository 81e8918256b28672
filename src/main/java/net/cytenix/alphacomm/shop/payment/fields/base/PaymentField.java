/*
 * Source-only annotation that lets Android lint check that a String annotated with it is one of
 * the listed FieldsIds constants; it has no effect at run time. PAYMENT_FIELD_ALIAS is not in the
 * list.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import static net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds.*;

@StringDef({
    PAYMENT_FIELD_GENDER,
    PAYMENT_FIELD_FIRSTNAME,
    PAYMENT_FIELD_LASTNAME,
    PAYMENT_FIELD_BIRTHDAY,

    PAYMENT_FIELD_MSISDN,
    PAYMENT_FIELD_BANK,
    PAYMENT_FIELD_BANKACCOUNTNUMBER,
    PAYMENT_FIELD_PAYPAL_DEVICE_ID,
    PAYMENT_FIELD_ZIPCODE,
    PAYMENT_FIELD_COUNTRYCODE,
    PAYMENT_FIELD_USERNAME,
    PAYMENT_FIELD_HOUSE_NUMBER,
    PAYMENT_FIELD_STREET,
    PAYMENT_FIELD_CITY
})
@Retention(RetentionPolicy.SOURCE)
public @interface PaymentField {}

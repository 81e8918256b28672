/*
 * Holds the string names of payment fields and a factory that turns a name into the matching field
 * object, bound to its view inside a payment-form container. A null result means no field object
 * is created for that name. The order supplies the phone number for the msisdn field, and the bank
 * list feeds the bank field.
 */
package net.cytenix.alphacomm.shop.payment.fields.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BankDto;
import net.cytenix.alphacomm.shop.payment.fields.BankField;
import net.cytenix.alphacomm.shop.payment.fields.BirthdayField;
import net.cytenix.alphacomm.shop.payment.fields.FirstNameField;
import net.cytenix.alphacomm.shop.payment.fields.GenderField;
import net.cytenix.alphacomm.shop.payment.fields.HouseNumberField;
import net.cytenix.alphacomm.shop.payment.fields.LastNameField;
import net.cytenix.alphacomm.shop.payment.fields.MsIsdnField;
import net.cytenix.alphacomm.shop.payment.fields.StreetNameField;
import net.cytenix.alphacomm.shop.payment.fields.ZipCodeField;

public final class FieldsIds {

    private FieldsIds() {
    }

    /**
     * These strings both select a field in createPaymentMethodField and, through
     * FieldInfo.writeValue, become the keys of the value map.
     */
    public static final String PAYMENT_FIELD_GENDER = "gender";
    public static final String PAYMENT_FIELD_FIRSTNAME = "firstname";
    public static final String PAYMENT_FIELD_LASTNAME = "lastname";
    public static final String PAYMENT_FIELD_MSISDN = "msisdn";
    public static final String PAYMENT_FIELD_BANK = "bank";
    public static final String PAYMENT_FIELD_BANKACCOUNTNUMBER = "bankaccountnumber";
    public static final String PAYMENT_FIELD_HOUSE_NUMBER = "number";
    public static final String PAYMENT_FIELD_ZIPCODE = "zipcode";
    public static final String PAYMENT_FIELD_BIRTHDAY = "birthday";
    public static final String PAYMENT_FIELD_STREET = "street";
    public static final String PAYMENT_FIELD_CITY = "city";
    public static final String PAYMENT_FIELD_COUNTRYCODE = "countrycode";
    public static final String PAYMENT_FIELD_PAYPAL_DEVICE_ID = "pp-device";
    public static final String PAYMENT_FIELD_USERNAME = "usermane";
    public static final String PAYMENT_FIELD_ALIAS = "aliasId";

    @Nullable
    public static FieldInfo<? extends View> createPaymentMethodField(String name, @NonNull ViewGroup container, @Nullable BankDto[] bankList, @NonNull Order order) {
        // A switch on a String throws NullPointerException for a null name, so name must be
        // non-null. Matching uses equals, so the case must be exact.
        switch (name) {
            case PAYMENT_FIELD_GENDER:
                return new GenderField(name, container, R.id.gender);
            case PAYMENT_FIELD_FIRSTNAME:
                return new FirstNameField(name, container, R.id.first_name);
            case PAYMENT_FIELD_LASTNAME:
                return new LastNameField(name, container, R.id.last_name);
            case PAYMENT_FIELD_BIRTHDAY:
                return new BirthdayField(name, container, R.id.birthday);
            case PAYMENT_FIELD_COUNTRYCODE:
                // The country code has no subclass of its own; the generic SpinnerField reports
                // the selected Locale's country code.
                return new SpinnerField(name, container, R.id.country);

            case PAYMENT_FIELD_MSISDN:
                // Only the msisdn field receives anything from the order, namely its phone number.
                return new MsIsdnField(name, container, R.id.msisdn, order.getPhoneNumber());
            case PAYMENT_FIELD_ZIPCODE:
                return new ZipCodeField(name, container, R.id.post_code);
            case PAYMENT_FIELD_HOUSE_NUMBER:
                return new HouseNumberField(name, container, R.id.house_number);
            case PAYMENT_FIELD_STREET:
                return new StreetNameField(name, container, R.id.street);

            case PAYMENT_FIELD_CITY:
                // City only needs non-empty text, with no pattern.
                return new NonEmptyEditTextField(name, container, R.id.city);
            case PAYMENT_FIELD_BANK:
                // bankList may be null; it is passed to BankField as given.
                return new BankField(name, container, R.id.bank, bankList);

            // These names, aliasId and any unknown name return null, so no field view is made
            // visible for them.
            case PAYMENT_FIELD_BANKACCOUNTNUMBER:
            case PAYMENT_FIELD_PAYPAL_DEVICE_ID:
            case PAYMENT_FIELD_USERNAME:
            default:
                return null;
        }
    }
}

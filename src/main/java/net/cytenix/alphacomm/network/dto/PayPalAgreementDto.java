/*
 * Holds one stored PayPal billing agreement: a numeric id, a label, and the holder's first and
 * last name, street, number, zip code, city and msisdn strings. There are no setters and no
 * constructor beyond the implicit one, and every field is private. So values arrive only through
 * reflection-based parsing or Java deserialization. equals and hashCode both cover all nine
 * fields, so adding a field means updating both.
 */
package net.cytenix.alphacomm.network.dto;

import java.io.Serializable;

public class PayPalAgreementDto implements Serializable {

    private int mPaypalId;
    private String mLabel;
    private String mFirstname;
    private String mLastname;
    private String mStreet;
    private String mNumber;
    private String mZipcode;
    private String mCity;
    private String mMsisdn;

    public int getPaypalId() {
        return mPaypalId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public String getCity() {
        return mCity;
    }

    public String getMsisdn() {
        return mMsisdn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayPalAgreementDto that = (PayPalAgreementDto) o;

        // The int id is compared directly. Each string after it uses null-safe equality, where two
        // nulls match and one null does not.
        if (mPaypalId != that.mPaypalId) return false;
        if (mLabel != null ? !mLabel.equals(that.mLabel) : that.mLabel != null) return false;
        if (mFirstname != null ? !mFirstname.equals(that.mFirstname) : that.mFirstname != null) {
            return false;
        }
        if (mLastname != null ? !mLastname.equals(that.mLastname) : that.mLastname != null) {
            return false;
        }
        if (mStreet != null ? !mStreet.equals(that.mStreet) : that.mStreet != null) return false;
        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) return false;
        if (mZipcode != null ? !mZipcode.equals(that.mZipcode) : that.mZipcode != null) {
            return false;
        }
        if (mCity != null ? !mCity.equals(that.mCity) : that.mCity != null) return false;
        return mMsisdn != null ? mMsisdn.equals(that.mMsisdn) : that.mMsisdn == null;

    }

    @Override
    public int hashCode() {
        // Starts from the id itself, and each null string multiplies by 31 and adds 0. Id 7 with
        // all strings null gives 7 times 31 to the eighth, wrapped to the int 232720647.
        int result = mPaypalId;
        result = 31 * result + (mLabel != null ? mLabel.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mMsisdn != null ? mMsisdn.hashCode() : 0);
        return result;
    }
}

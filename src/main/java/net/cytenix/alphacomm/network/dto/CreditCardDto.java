/*
 * Stored payment card read from JSON: a numeric id plus nullable number, brand, name and expiry
 * strings. getCardExp inserts a slash into a four-character expiry. equals and hashCode cover all
 * five fields and use the raw expiry, not the formatted one.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class CreditCardDto implements Serializable {
    private long mCardId;
    @Nullable
    private String mCardNumber;
    @Nullable
    private String mCardBrand;
    @Nullable
    private String mCardName;
    @Nullable
    private String mCardExp;

    public long getCardId() {
        return mCardId;
    }

    @Nullable
    public String getCardNumber() {
        return mCardNumber;
    }

    @Nullable
    public String getCardBrand() {
        return mCardBrand;
    }

    @Nullable
    public String getCardName() {
        return mCardName;
    }

    @Nullable
    public String getCardExp() {
        // For example, "0825" becomes "08/25". Any other length, including null, empty or an
        // already formatted "08/25", is returned unchanged; the characters are not checked to be
        // digits.
        if (mCardExp != null && mCardExp.length() == 4) {
            return mCardExp.substring(0, 2) + "/" + mCardExp.substring(2, 4);
        }
        return mCardExp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreditCardDto that = (CreditCardDto) o;

        if (mCardId != that.mCardId) return false;
        // Because the raw mCardExp is compared, "0825" and "08/25" are unequal even though
        // getCardExp shows both as "08/25".
        if (mCardNumber != null ? !mCardNumber.equals(that.mCardNumber) : that.mCardNumber != null) return false;
        if (mCardBrand != null ? !mCardBrand.equals(that.mCardBrand) : that.mCardBrand != null) return false;
        if (mCardName != null ? !mCardName.equals(that.mCardName) : that.mCardName != null) return false;
        return !(mCardExp != null ? !mCardExp.equals(that.mCardExp) : that.mCardExp != null);

    }

    @Override
    public int hashCode() {
        // XOR of the id's high and low 32 bits folds the long into an int, as Long.hashCode does.
        // Each string is then mixed in with 31, with nulls counting as 0.
        int result = (int) (mCardId ^ (mCardId >>> 32));
        result = 31 * result + (mCardNumber != null ? mCardNumber.hashCode() : 0);
        result = 31 * result + (mCardBrand != null ? mCardBrand.hashCode() : 0);
        result = 31 * result + (mCardName != null ? mCardName.hashCode() : 0);
        result = 31 * result + (mCardExp != null ? mCardExp.hashCode() : 0);
        return result;
    }
}

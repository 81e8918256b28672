/*
 * A read-only value type: with no setters and only the default constructor, its private fields can
 * be set only through reflection, as JSON parsers do. A field whose key is absent stays null, or 0
 * for mSepaId. equals and hashCode both cover all twelve fields, so two mandates match only when
 * every detail, including the id, is the same. It defines no toString, so logging an instance
 * prints the default Object form.
 */
package net.cytenix.alphacomm.network.dto;

import android.support.annotation.Nullable;

/**
 * SEPA direct debit mandate with account holder, bank and address details. It carries no
 * serialized names, so JSON keys are the field names without their m prefix (see GsonFactory).
 */
@SuppressWarnings("unused")
public class SepaDto {

    /**
     * Being a primitive, a missing id reads as 0 rather than null, so two mandates without ids can
     * still compare equal.
     */
    private long mSepaId;

    @Nullable
    private String mAccountHolder;

    @Nullable
    private String mIban;

    @Nullable
    private String mBic;

    @Nullable
    private String mBankName;

    @Nullable
    private String mFirstname;

    @Nullable
    private String mLastname;

    @Nullable
    private String mStreet;

    @Nullable
    private String mNumber;

    @Nullable
    private String mAddition;

    @Nullable
    private String mZipcode;

    @Nullable
    private String mCity;

    public long getSepaId() {
        return mSepaId;
    }

    @Nullable
    public String getAccountHolder() {
        return mAccountHolder;
    }

    @Nullable
    public String getIban() {
        return mIban;
    }

    @Nullable
    public String getBic() {
        return mBic;
    }

    @Nullable
    public String getBankName() {
        return mBankName;
    }

    @Nullable
    public String getFirstname() {
        return mFirstname;
    }

    @Nullable
    public String getLastname() {
        return mLastname;
    }

    @Nullable
    public String getStreet() {
        return mStreet;
    }

    @Nullable
    public String getNumber() {
        return mNumber;
    }

    @Nullable
    public String getAddition() {
        return mAddition;
    }

    @Nullable
    public String getZipcode() {
        return mZipcode;
    }

    @Nullable
    public String getCity() {
        return mCity;
    }

    @Override
    public boolean equals(Object o) {
        // The id is compared first, then each string null-safely, where two nulls match but a null
        // and a value do not. String.equals is case-sensitive, so IBANs that differ only in letter
        // case make two mandates unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SepaDto sepaDto = (SepaDto) o;

        if (mSepaId != sepaDto.mSepaId) return false;
        if (mAccountHolder != null ? !mAccountHolder.equals(sepaDto.mAccountHolder) : sepaDto.mAccountHolder != null)
            return false;
        if (mIban != null ? !mIban.equals(sepaDto.mIban) : sepaDto.mIban != null) return false;
        if (mBic != null ? !mBic.equals(sepaDto.mBic) : sepaDto.mBic != null) return false;
        if (mBankName != null ? !mBankName.equals(sepaDto.mBankName) : sepaDto.mBankName != null)
            return false;
        if (mFirstname != null ? !mFirstname.equals(sepaDto.mFirstname) : sepaDto.mFirstname != null)
            return false;
        if (mLastname != null ? !mLastname.equals(sepaDto.mLastname) : sepaDto.mLastname != null)
            return false;
        if (mStreet != null ? !mStreet.equals(sepaDto.mStreet) : sepaDto.mStreet != null)
            return false;
        if (mNumber != null ? !mNumber.equals(sepaDto.mNumber) : sepaDto.mNumber != null)
            return false;
        if (mAddition != null ? !mAddition.equals(sepaDto.mAddition) : sepaDto.mAddition != null)
            return false;
        if (mZipcode != null ? !mZipcode.equals(sepaDto.mZipcode) : sepaDto.mZipcode != null)
            return false;
        return mCity != null ? mCity.equals(sepaDto.mCity) : sepaDto.mCity == null;

    }

    @Override
    public int hashCode() {
        // Starts from the id folded to 32 bits, high half XOR low half, then for each string
        // multiplies by 31 and adds its hash, with 0 for null. For example, id 7 with every string
        // null gives 7 times 31 to the eleventh power, wrapped to an int.
        int result = (int) (mSepaId ^ (mSepaId >>> 32));
        result = 31 * result + (mAccountHolder != null ? mAccountHolder.hashCode() : 0);
        result = 31 * result + (mIban != null ? mIban.hashCode() : 0);
        result = 31 * result + (mBic != null ? mBic.hashCode() : 0);
        result = 31 * result + (mBankName != null ? mBankName.hashCode() : 0);
        result = 31 * result + (mFirstname != null ? mFirstname.hashCode() : 0);
        result = 31 * result + (mLastname != null ? mLastname.hashCode() : 0);
        result = 31 * result + (mStreet != null ? mStreet.hashCode() : 0);
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + (mAddition != null ? mAddition.hashCode() : 0);
        result = 31 * result + (mZipcode != null ? mZipcode.hashCode() : 0);
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        return result;
    }

}

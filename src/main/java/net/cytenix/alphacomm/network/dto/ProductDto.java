/*
 * Product offer exchanged with the server and passed between Android components, carrying name,
 * amount, title, image, delivery result, service amount and request type. Instances come from JSON
 * through the serialized names, from one of three constructors, or from a Parcel. The amount
 * getters replace a null with zero and store it, and getImage(provider) stores the provider's
 * image when the product has none of its own. Both kinds of call therefore change what equals,
 * hashCode and toString see afterwards.
 */
package net.cytenix.alphacomm.network.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

import net.cytenix.alphacomm.utils.Utils;

public class ProductDto implements Parcelable, Serializable {

    /**
     * requiresMsisdn returns true only for a request type equal to this exact string;
     * PRODUCT_WITHOUT_MSISDN, null and any other value give false.
     */
    public static final String PRODUCT_WITH_MSISDN = "application/request-transaction-msisdn.v1";
    public static final String PRODUCT_WITHOUT_MSISDN = "application/request-transaction.v1";

    /**
     * Used by the Android framework to rebuild instances through the protected Parcel constructor
     * below.
     */
    @SuppressWarnings("unused") public static final Creator<ProductDto> CREATOR = new Creator<ProductDto>() {
        @Override
        public ProductDto createFromParcel(Parcel in) {
            return new ProductDto(in);
        }

        @Override
        public ProductDto[] newArray(int size) {
            return new ProductDto[size];
        }
    };

    /**
     * Has no serialized name, so GsonFactory's naming reads it from the JSON key "id"; products
     * parsed without that key keep the default 0.
     */
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("amount")
    private BigDecimal mAmount;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("image")
    @Nullable
    private String mImage;

    /**
     * Has no serialized name; it is set by the first and third constructors and by setResult, and
     * travels in the Parcel as a Parcelable read back with the DeliveryResultDto class loader.
     */
    @Nullable
    private DeliveryResult mResult;

    @SerializedName("serviceAmount")
    private BigDecimal mServiceAmount;


    @SerializedName("requestType")
    private String mRequestType;


    /**
     * Leaves mServiceAmount and mRequestType null, so getServiceAmount later gives zero and
     * requiresMsisdn gives false.
     */
    public ProductDto(long id,
                      String name,
                      BigDecimal amount,
                      String title,
                      @Nullable String image,
                      @Nullable DeliveryResultDto result) {
        mId = id;
        mName = name;
        mAmount = amount;
        mTitle = title;
        mImage = image;
        mResult = result;
    }

    public ProductDto(String name,
                      BigDecimal amount,
                      String title,
                      @Nullable String image,
                      BigDecimal serviceAmount,
                      String requestType) {
        mName = name;
        mAmount = amount;
        mTitle = title;
        mImage = image;
        mServiceAmount = serviceAmount;
        mRequestType = requestType;
    }

    /**
     * Copies an order line; mId stays 0 and mRequestType is set to null, so requiresMsisdn returns
     * false for products built here.
     */
    public ProductDto(OrderProductDto orderProductDto) {
        mName = orderProductDto.getProduct();
        mAmount = orderProductDto.getAmount();
        mTitle = orderProductDto.getTitle();
        mResult = orderProductDto.getResult();
        mImage = orderProductDto.getImage();
        mServiceAmount = orderProductDto.getServiceAmount();
        mRequestType = null;
    }

    public String getName() {
        return mName;
    }

    @NonNull
    public BigDecimal getAmount() {
        // Storing zero in place of null keeps the @NonNull contract, but from then on mAmount
        // compares equal to BigDecimal.ZERO rather than to null in equals and hashCode.
        if (mAmount == null) {
            mAmount = BigDecimal.ZERO;
        }
        return mAmount;
    }

    @NonNull
    public BigDecimal getPrice() {
        return Utils.amountToPrice(getAmount());
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Nullable
    public String getImage(ProviderDto provider) {
        // Falls back to the provider's image when the product's own image is null or empty, and
        // keeps it, so later getImage() calls return the provider image too. In that case provider
        // must be non-null or the call throws NullPointerException.
        if (TextUtils.isEmpty(mImage)) {
            mImage = provider.getImage();
        }
        return mImage;
    }

    @Nullable
    public String getImage() {
        return mImage;
    }

    public void setResult(@Nullable DeliveryResultDto result) {
        mResult = result;
    }

    @Nullable
    public DeliveryResult getResult() {
        return mResult;
    }

    public BigDecimal getServiceAmount() {
        // Like getAmount, replaces null with zero and stores it, so it never returns null even
        // though it is not annotated @NonNull.
        if (mServiceAmount == null) {
            mServiceAmount = BigDecimal.ZERO;
        }
        return mServiceAmount;
    }

    @NonNull
    public BigDecimal getServiceCostPrice() {
        return Utils.amountToPrice(getServiceAmount());
    }

    public void setServiceAmount(BigDecimal serviceAmount) {
        mServiceAmount = serviceAmount;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public void setRequestType(String requestType) {
        mRequestType = requestType;
    }

    public boolean requiresMsisdn(){
        return PRODUCT_WITH_MSISDN.equals(mRequestType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProductDto that = (ProductDto) o;

        // Compares all eight fields null-safely; BigDecimal.equals also compares scale, so amounts
        // of 1.0 and 1.00 make two products unequal.
        if (mId != that.mId) return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mAmount != null ? !mAmount.equals(that.mAmount) : that.mAmount != null) return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) return false;
        if (mResult != null ? !mResult.equals(that.mResult) : that.mResult != null) return false;
        if (mServiceAmount != null ? !mServiceAmount.equals(that.mServiceAmount) : that.mServiceAmount != null)
            return false;
        return mRequestType != null ? mRequestType.equals(that.mRequestType) : that.mRequestType == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high half into the low half: mId
        // 0x100000002 gives 2 ^ 1 = 3. The next lines mix in the same seven fields that equals
        // checks, so equal products hash alike.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mAmount != null ? mAmount.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mImage != null ? mImage.hashCode() : 0);
        result = 31 * result + (mServiceAmount != null ? mServiceAmount.hashCode() : 0);
        result = 31 * result + (mRequestType != null ? mRequestType.hashCode() : 0);
        result = 31 * result + (mResult != null ? mResult.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "mId=" + mId +
                ", mName='" + mName + '\'' +
                ", mAmount=" + mAmount +
                ", mTitle='" + mTitle + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mResult=" + mResult +
                ", mServiceAmount='" + mServiceAmount + '\'' +
                ", mRequestType='" + mRequestType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; reordering
        // one side shifts every later field. Both BigDecimal fields go through Java serialization
        // because Parcel has no BigDecimal writer.
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeSerializable(mAmount);
        dest.writeString(mTitle);
        dest.writeString(mImage);
        dest.writeParcelable(mResult, flags);
        dest.writeSerializable(mServiceAmount);
        dest.writeString(mRequestType);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The casts hold because those two slots
     * were written from BigDecimal fields, and a null written there reads back as null.
     */
    protected ProductDto(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mAmount = (BigDecimal) in.readSerializable();
        mTitle = in.readString();
        mImage = in.readString();
        mResult = in.readParcelable(DeliveryResultDto.class.getClassLoader());
        mServiceAmount = (BigDecimal) in.readSerializable();
        mRequestType = in.readString();
    }
}

/*
 * Turns an Order into the POST body of "order.create": the payment method name, a products array
 * and an options object. The array starts with the product entry and gets a second, discount entry
 * only when the order has a discount. The options object merges the order's payment method
 * parameters with the gift flag, the country code and the terms timestamp given at construction.
 */
package net.cytenix.alphacomm.network.requests;

import android.support.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.requests.base.SessionRequest;
import net.cytenix.alphacomm.network.responses.UrlResponse;
import net.cytenix.alphacomm.utils.Utils;

public class CreateOrderRequest extends SessionRequest<UrlResponse> {
    public static final String JSON_TERMS_TIMESTAMP = "termsDateTime";
    public static final String JSON_PAYMENT = "payment";
    public static final String JSON_PRODUCTS = "products";
    public static final String JSON_PRODUCT = "product";
    public static final String JSON_DISCOUNT_PRODUCT = "discount";
    public static final String JSON_MSISDN = "msisdn";
    public static final String JSON_DISCOUNT_CODE = "discountCode";
    public static final String JSON_OPTIONS = "options";
    public static final String JSON_IS_GIFT = "isGift";
    public static final String JSON_COUNTRY_CODE = "countryCode";

    private final Order mOrder;

    /**
     * Sent unchanged as options.termsDateTime; no unit conversion is applied here.
     */
    private final long mTermsAcceptedTimestamp;

    public CreateOrderRequest(@NonNull Order order, long termsAcceptedTimestamp) {
        mOrder = order;
        mTermsAcceptedTimestamp = termsAcceptedTimestamp;
    }

    @Override
    protected void fillParams(@NonNull JsonObject jsonObject) {
        super.fillParams(jsonObject);

        jsonObject.addProperty(JSON_PAYMENT, mOrder.getPaymentMethod().getName());

        JsonObject product = new JsonObject();
        product.addProperty(JSON_PRODUCT, mOrder.getProduct().getName());

        // The msisdn is attached only when the product needs one or Utils.isDirectOrder accepts
        // the order. Otherwise the product entry holds just its name.
        if (mOrder.getProduct().requiresMsisdn() || Utils.isDirectOrder(mOrder)) {
            product.addProperty(JSON_MSISDN, mOrder.getPhoneNumber());
        }

        // With a discount, products becomes [{"product": name, "msisdn": number}, {"product":
        // "discount", "discountCode": code}]. Without one it has a single element.
        final JsonArray arr = new JsonArray();
        arr.add(product);

        if (mOrder.getDiscount() != null) {
            final JsonObject discount = new JsonObject();
            // The discount is sent as a pseudo-product whose product name is the literal
            // "discount".
            discount.addProperty(JSON_PRODUCT, JSON_DISCOUNT_PRODUCT);
            discount.addProperty(JSON_DISCOUNT_CODE, mOrder.getDiscount().getDiscountCode());

            arr.add(discount);
        }

        jsonObject.add(JSON_PRODUCTS, arr);

        final Map<String, String> map = mOrder.getPaymentMethodParams();
        final JsonObject paymentMethodParams = new JsonObject();
        // Every payment method parameter is copied into options as a string property.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            paymentMethodParams.addProperty(entry.getKey(), entry.getValue());
        }

        // These three are added after the copied map, so addProperty replaces any map entry with
        // the same key; for example, an "isGift" entry from the map is overwritten by the order's
        // flag.
        paymentMethodParams.addProperty(JSON_IS_GIFT, mOrder.isGift());
        paymentMethodParams.addProperty(JSON_COUNTRY_CODE, mOrder.getCountryCode());
        paymentMethodParams.addProperty(JSON_TERMS_TIMESTAMP, mTermsAcceptedTimestamp);
        jsonObject.add(JSON_OPTIONS, paymentMethodParams);
    }

    @Override
    public HttpType getMethod() {
        return HttpType.POST;
    }

    @Override
    protected String getMethodName() {
        return "order.create";
    }
}

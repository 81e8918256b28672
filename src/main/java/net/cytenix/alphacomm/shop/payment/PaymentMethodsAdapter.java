/*
 * Shows payment methods as rows with a logo and a title, and reuses the same row for spinner
 * drop-downs. The two-argument constructor decides whether titles include a price by checking for
 * any non-zero cost. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.utils.PaymentMethodUtils;

/**
 * List of payment methods shown with an icon and a title, with each method's cost when any is not zero.
 */
public class PaymentMethodsAdapter extends ArrayAdapter<PaymentMethodDto> {

  @LayoutRes private static final int LAYOUT_ID = R.layout.i_payment_method;

  private final LayoutInflater mLayoutInflater;
  /**
   * When true, each title comes from getPaymentMethodTitleWithPrice instead of the plain title.
   */
  private final boolean mWithPrice;

  public PaymentMethodsAdapter(Context context, PaymentMethodDto[] paymentMethods) {
    this(context, paymentMethods, hasNonZeroCosts(paymentMethods));
  }

  public PaymentMethodsAdapter(Context context, PaymentMethodDto[] paymentMethods, boolean withPrice) {
    super(context, LAYOUT_ID, R.id.payment_method_name, paymentMethods);
    mLayoutInflater = LayoutInflater.from(context);
    mWithPrice = withPrice;
  }

  @Override
  public View getView(int position, @Nullable View convertView, ViewGroup parent) {
    ViewHolder holder = ViewHolder.obtain(mLayoutInflater, convertView);
    PaymentMethodDto paymentMethod = getItem(position);

    // A logo URL is loaded by Picasso. Otherwise an icon bundled with the app is looked up by the
    // method's name.
    if (!TextUtils.isEmpty(paymentMethod.getLogoUrl())) {
      //Load icon from url
      Picasso.get()
          .load(paymentMethod.getLogoUrl())
          .into(holder.paymentMethodIcon);

    } else {
      // A load still pending for an earlier method of a recycled row would cover the icon.
      Picasso.get().cancelRequest(holder.paymentMethodIcon);
      //Fallback to PNGs from the app
      int iconResId = PaymentMethodUtils.drawableIdByPaymentMethod(paymentMethod.getName());
      // A resource id of 0 or less means no bundled icon, so the image is cleared, or a recycled
      // row would keep its previous method's icon.
      if (iconResId > 0) {
        holder.paymentMethodIcon.setImageResource(iconResId);
      } else {
        holder.paymentMethodIcon.setImageDrawable(null);
      }
    }

    String title = mWithPrice
        ? PaymentMethodUtils.getPaymentMethodTitleWithPrice(getContext(), paymentMethod)
        : PaymentMethodUtils.getPaymentMethodTitle(getContext(), paymentMethod);
    holder.paymentMethodName.setText(title);

    return holder.root;
  }

  @Override
  public View getDropDownView(int position, @Nullable View convertView, ViewGroup parent) {
    return getView(position, convertView, parent);
  }

  private static boolean hasNonZeroCosts(PaymentMethodDto[] paymentMethods) {
    for (PaymentMethodDto paymentMethodDto : paymentMethods) {
      // BigDecimal.equals also compares scale, so a cost of 0.00 counts as non-zero here. This
      // returns at the first such method, and returns false for an empty array.
      if (!paymentMethodDto.getCost().equals(BigDecimal.ZERO)) {
        return true;
      }
    }
    return false;
  }

  static class ViewHolder {

    ViewGroup root;
    ImageView paymentMethodIcon;
    TextView paymentMethodName;

    static ViewHolder obtain(LayoutInflater inflater, @Nullable View convertView) {
      if (convertView == null) {
        ViewGroup root = (ViewGroup) inflater.inflate(LAYOUT_ID, null);
        ViewHolder holder = new ViewHolder();
        holder.root = root;
        holder.paymentMethodIcon = (ImageView) root.findViewById(R.id.icon);
        holder.paymentMethodName = (TextView) root.findViewById(R.id.payment_method_name);

        // Keeping the holder in the tag lets recycled rows skip findViewById.
        root.setTag(holder);
        return holder;

      } else {
        // The recycled row is assumed to come from this adapter, so its tag holds a ViewHolder.
        return (ViewHolder) convertView.getTag();
      }
    }
  }
}

/*
 * Maps payment method names to icons and display titles, and runs the step that follows when a
 * user picks a method for an order. paymentMethodSelected tracks the choice. It then either
 * resolves a PayPal account id for an authorized user or asks the server which fields the method
 * needs. Depending on that list, it goes straight to the order details, through credit-card
 * selection, through an iDEAL bank fetch into a fields form, or to a fields form. Every path to
 * the details screen passes through showOrderOverviewFragment, which sets the parameter map on the
 * Order before creating the fragment.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;

public class PaymentMethodUtils {

  /**
   * drawableIdByPaymentMethod lowercases its input before comparing it with these names, while
   * getPaymentMethodTitleId and paymentMethodSelected compare the exact text.
   */
  public static final String BANCONTACT = "bancontact";
  public static final String BANCONTACT2 = "bancontact2";
  public static final String BANK_TRANSFER = "banktransfer";
  public static final String CREDITCARD = "creditcard";
  public static final String CREDITCARD_DE = "creditcard-de";
  public static final String CREDITCARD_CS2 = "creditcard-cs2";
  public static final String GIROPAY = "giropay";
  public static final String IDEAL = "ideal";
  public static final String MAESTRO = "maestro";
  public static final String MASTER_PASS = "master-pass";
  public static final String ONLINE_UEBERWEISUNG = "onlineueberweisung";
  public static final String PAYPAL = "paypal";
  public static final String SEPA = "sepa-direct-debit";
  public static final String SOFORT = "sofort";
  /**
   * The key under which the chosen PayPal account id is put into the order's parameter map.
   */
  private static final String JSON_PAY_PAL_ID = "paypalId";

  private PaymentMethodUtils() {
  }

  /**
   * Lowercasing with Locale.US keeps matching independent of the device locale, so PAYPAL and
   * PayPal both give the PayPal icon. A null name throws NullPointerException. An unknown name
   * gives -1, which is not a valid resource id.
   */
  @DrawableRes
  public static int drawableIdByPaymentMethod(final String paymentMethod) {
    switch (paymentMethod.toLowerCase(Locale.US)) {
      case BANK_TRANSFER:
        return R.drawable.payment_uberweisung;

      case ONLINE_UEBERWEISUNG:
        return R.drawable.payment_online_uberweisung;

      case IDEAL:
        return R.drawable.payment_ideal;

      case GIROPAY:
        return R.drawable.payment_giropay;

      case BANCONTACT:
      case BANCONTACT2:
        return R.drawable.payment_bancontact;

      case MASTER_PASS:
        return R.drawable.payment_masterpass;

      case PAYPAL:
        return R.drawable.payment_paypal;

      case SEPA:
        return R.drawable.payment_sepa;

      case SOFORT:
        return R.drawable.payment_sofort;

      case CREDITCARD:
      case CREDITCARD_DE:
      case CREDITCARD_CS2:
        return R.drawable.payment_creditcard;

      case MAESTRO:
        return R.drawable.payment_maestro;

      default:
        return -1;
    }
  }

  public static String getPaymentMethodTitle(
      @NonNull final Context context,
      @NonNull final PaymentMethodDto paymentMethod) {

    return getPaymentMethodTitle(context, paymentMethod.getName());
  }

  public static String getPaymentMethodTitle(
      @NonNull final Context context,
      @NonNull final String paymentMethod) {

    final int resId = getPaymentMethodTitleId(paymentMethod);

    // Unlike the icon lookup, this match is case-sensitive. paypal gets the translated title,
    // while PayPal or an unknown name such as xyz is shown as given, because the lookup returned
    // -1.
    return resId > 0
        ? context.getString(resId)
        : paymentMethod;
  }

  public static String getPaymentMethodTitleWithPrice(
      @NonNull final Context context,
      @NonNull final PaymentMethodDto paymentMethod) {

    // The cost is rounded half-up to two decimals before formatting, so 1.005 becomes 1.01 and 2
    // becomes 2.00; the result is the title followed by the formatted price in parentheses.
    return getPaymentMethodTitle(context, paymentMethod)
        + " ("
        + ValuesFormatter.formatMoney(
        context,
        paymentMethod
            .getCost()
            .setScale(2, RoundingMode.HALF_UP))
        + ")";
  }

  /**
   * Returns a new array on each call, holding three fixed methods that all cost zero.
   */
  @Deprecated
  public static PaymentMethodDto[] getAutoPopupPaymentMethods() {
    return new PaymentMethodDto[] {
        new PaymentMethodDto(true, BigDecimal.ZERO, CREDITCARD_CS2),
        new PaymentMethodDto(true, BigDecimal.ZERO, PAYPAL),
        new PaymentMethodDto(true, BigDecimal.ZERO, SEPA),
    };
  }

  @StringRes
  private static int getPaymentMethodTitleId(@NonNull final String paymentMethod) {
    // Switching on a null string throws NullPointerException; getPaymentMethodTitle checks for the
    // -1 default with resId > 0.
    switch (paymentMethod) {

      case BANK_TRANSFER:
        return R.string.payment_method_manual;

      case ONLINE_UEBERWEISUNG:
        return R.string.payment_method_onlineueberweisung;

      case IDEAL:
        return R.string.payment_method_ideal;

      case GIROPAY:
        return R.string.payment_method_giropay;

      case BANCONTACT:
      case BANCONTACT2:
        return R.string.payment_method_bancontact;

      case MASTER_PASS:
        return R.string.payment_method_masterpass;

      case PAYPAL:
        return R.string.payment_method_paypal;

      case SEPA:
        return R.string.payment_method_sepa;

      case CREDITCARD:
      case CREDITCARD_DE:
      case CREDITCARD_CS2:
        return R.string.payment_method_creditcard;

      case SOFORT:
        return R.string.payment_method_sofort;

      case MAESTRO:
        return R.string.payment_method_maestro;

      default:
        return -1;
    }
  }

  public static void paymentMethodSelected(
      @NonNull final BaseFragment baseFragment,
      @NonNull final Order order) {
    final PaymentMethodDto paymentMethod = order.getPaymentMethod();
    // Tracking runs before any branch, so the PayPal shortcut is tracked as well.
    baseFragment.trackEvent("payment_method", paymentMethod.getName());

    // Only authorized users get the PayPal shortcut; for anyone else, PayPal goes through the
    // field request below like every other method.
    if (Singletons.getAuthManager().isAuthorized()) {
      switch (paymentMethod.getName()) {
        case PAYPAL:
          PaymentSettingsUtils.getOrCreatePayPal(baseFragment,
              new OnPayPalSelectedListener() {
                @Override
                public void onSelected(final long payPalId) {
                  // The selection can complete after the user has left, and in that case no
                  // fragment is shown on the finishing activity.
                  if (baseFragment.isActivityFinishing()) {
                    return;
                  }

                  showOrderOverviewFragment(baseFragment, order, JSON_PAY_PAL_ID, payPalId);
                }
              });

          // Without this return, the field request below would also run and could open a second
          // screen.
          return;

        default: { /* Empty */ }
      }
    }

    baseFragment.executeRequest()
        .getFieldsForPaymentMethod(
            order.getPaymentMethod().getName(),
            new FragmentResultListener<PaymentMethodFields>(baseFragment) {
              @Override
              public void onSuccess(@NonNull final PaymentMethodFields paymentMethodFields) {
                // The response can arrive after the fragment has been detached, and nothing is
                // shown in that case.
                if (!baseFragment.isAdded()) {
                  return;
                }

                final String[] paymentMethodFieldsStrings = paymentMethodFields.getFields();

                // && binds tighter than ||, so this reads as no fields, or exactly one field equal
                // to msisdn. For example, [] or [msisdn] go straight to the details with an empty
                // map, while [msisdn, bank] does not.
                if (paymentMethodFieldsStrings.length == 0
                    || paymentMethodFieldsStrings.length == 1
                    && paymentMethodFieldsStrings[0].equals("msisdn")) {
                  final Map<String, String> map = new HashMap<>(1);
                  showOrderOverviewFragment(baseFragment, map, order);
                } else if (paymentMethodFieldsStrings.length == 1
                    && paymentMethodFieldsStrings[0].equals("aliasId")) {

                  // A single aliasId field leads to getOrCreateCreditCard, and the returned id
                  // goes into the map under the key aliasId.
                  PaymentSettingsUtils.getOrCreateCreditCard(baseFragment,
                      new OnCreditCardSelectedListener() {
                        @Override
                        public void onSelected(final long creditCardId) {
                          if (baseFragment.isActivityFinishing()) {
                            return;
                          }

                          showOrderOverviewFragment(baseFragment, order,
                              paymentMethodFieldsStrings[0], creditCardId);
                        }
                      });
                } else if (Arrays.asList(paymentMethodFieldsStrings).indexOf("bank") >= 0 &&
                    order.getPaymentMethod().getName().equalsIgnoreCase(PaymentMethodUtils.IDEAL)) {
                  // For iDEAL with a bank field (the name is compared ignoring case), the bank
                  // list is fetched first and passed to the form.
                  Singletons.getRestApi().getIdealbanks(new FragmentResultListener<BanksDto>(
                      baseFragment) {
                    @Override
                    public void onSuccess(@NonNull final BanksDto banksDto) {
                      PaymentMethodFieldsFragment paymentMethodFieldsFragment =
                          PaymentMethodFieldsFragment.newInstance(
                              order,
                              paymentMethodFields.getFields(),
                              banksDto.getBanks());
                      baseFragment.showFragmentIfPossible(paymentMethodFieldsFragment);
                    }
                  });
                } else {
                  // Any other field list gets the form without a bank list.
                  final PaymentMethodFieldsFragment paymentMethodFieldsFragment =
                      PaymentMethodFieldsFragment.newInstance(
                          order,
                          paymentMethodFields.getFields(),
                          null);
                  baseFragment.showFragmentIfPossible(paymentMethodFieldsFragment);
                }
              }

              @Override
              public void onFailure(@NonNull final ErrorInfo errorInfo) {
                if (!baseFragment.isAdded()) {
                  return;
                }

                // The base listener handles the error only while the fragment is still attached.
                super.onFailure(errorInfo);
              }
            });
  }

  /**
   * The map is set on the order before OrderDetailsFragment.newInstance runs, so the details
   * screen is built from an order that already carries the payment parameters.
   */
  static void showOrderOverviewFragment(
      final BaseFragment baseFragment,
      final Map<String, String> map,
      @NonNull final Order order) {

    order.setPaymentMethodParams(map);

    baseFragment.showFragmentIfPossible(OrderDetailsFragment.newInstance(order));
  }

  static void showOrderOverviewFragment(
      final BaseFragment baseFragment,
      @NonNull final Order order,
      final String key,
      final long value) {

    // Wraps one id as a string; for example, key paypalId with value 42 gives the map
    // {paypalId=42}.
    final Map<String, String> map = new HashMap<>();
    map.put(key, Long.toString(value));

    showOrderOverviewFragment(baseFragment, map, order);
  }
}

/*
 * Runs the flows that add a credit card, PayPal or SEPA payment method, plus the get-or-create
 * lookups built on them. An add call asks the server for a checkout URL, then opens that URL in a
 * WebViewFragment. The WebViewFragment watches for the success and failure URLs and reports back
 * through a ResultReceiver, which maps the outcome to onResult with the final URL or to onFailure.
 * The getOrCreate methods first fetch the existing accounts and report the first id. When there
 * are none, they run the add flow, take the new id from a query parameter of the final URL, and
 * fetch the list again only if that parameter is missing. All methods are static and use the given
 * BaseFragment for requests, strings and navigation.
 */
package net.cytenix.alphacomm.settings.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentSettingsUtils {
    private static final String TAG = "PaymentSettingsUtils";

    /**
     * These are the query parameter names read from the final web view URL: aliasId carries the
     * new credit card or SEPA id, and paypalId carries the new PayPal id.
     */
    private static final String URL_ALIAS_ID = "aliasId";
    private static final String PAYPAL_ID = "paypalId";

    public static void addPayPalPaymentMethod(@NonNull BaseFragment baseFragment,
                                              @NonNull OnResultListener<String> onResultListener) {
        // On a detached fragment nothing is requested, and onResultListener is never called.
        if (!baseFragment.isAdded()) {
            return;
        }

        // The success URL sent with the server request is also the one the web view treats as
        // success; the error URL goes only to the web view.
        FragmentResultListener<UrlDto> listener = createFragmentResultListener(baseFragment,
                R.string.add_paypal, "net.cytenix.alphacomm.telekom://checkout/success",
                "net.cytenix.alphacomm.telekom://checkout/error", onResultListener);

        baseFragment.executeRequest().createPayPal("net.cytenix.alphacomm.telekom://checkout/success", listener);
    }

    /**
     * Same flow as addPayPalPaymentMethod, using the credit card screen title and the credit card
     * creation request.
     */
    public static void addCreditCardPaymentMethod(@NonNull BaseFragment baseFragment,
                                                  @NonNull OnResultListener<String> onResultListener) {
        if (!baseFragment.isAdded()) {
            return;
        }

        FragmentResultListener<UrlDto> listener = createFragmentResultListener(baseFragment,
                R.string.add_credit_card, "net.cytenix.alphacomm.telekom://checkout/success",
                "net.cytenix.alphacomm.telekom://checkout/error", onResultListener);

        baseFragment.executeRequest().createCreditCard("net.cytenix.alphacomm.telekom://checkout/success", listener);
    }

    /**
     * Same flow as addPayPalPaymentMethod, using the SEPA screen title and the SEPA creation
     * request.
     */
    public static void addSepaPaymentMethod(@NonNull BaseFragment baseFragment,
                                            @NonNull OnResultListener<String> onResultListener) {
        if (!baseFragment.isAdded()) {
            return;
        }

        FragmentResultListener<UrlDto> listener = createFragmentResultListener(baseFragment,
                R.string.add_sepa, "net.cytenix.alphacomm.telekom://checkout/success",
                "net.cytenix.alphacomm.telekom://checkout/error", onResultListener);

        baseFragment.executeRequest().createSepa("net.cytenix.alphacomm.telekom://checkout/success", listener);
    }


    /**
     * The class holds only static helpers and is never instantiated.
     */
    private PaymentSettingsUtils() {
    }

    /**
     * Reports the id of the user's first credit card, creating a card through the add flow when
     * none exists. The listener is not called on failure, when the data holds no cards, or when
     * the fragment is detached at the guarded steps.
     */
    public static void getOrCreateCreditCard(@NonNull final BaseFragment baseFragment,
                                             @NonNull final OnCreditCardSelectedListener listener) {
        baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull CreditCardsDto result) {
                if (!baseFragment.isAdded()) {
                    return;
                }
                notifyCreditCardSelected(listener, result);
            }

            @Override
            protected void onNoCreditCard() {
                if (!baseFragment.isAdded()) {
                    return;
                }
                addCreditCardPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onResult(@NonNull String url) {
                        // Once the web view has been shown the fragment may not be added, so here
                        // only a finishing activity stops the flow.
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        // Fast path: a final URL carrying aliasId=42 reports 42 directly, with no
                        // second request. When the parameter is absent, the null result leads to
                        // fetching the card list again.
                        Long cardId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                        if (cardId != null) {
                            listener.onSelected(cardId);
                            return;
                        }
                        baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
                            @Override
                            public void onSuccess(@NonNull CreditCardsDto result) {
                                if (baseFragment.isActivityFinishing()) {
                                    return;
                                }
                                notifyCreditCardSelected(listener, result);
                            }

                            @Override
                            protected void onNoCreditCard() {
                                // This is reached only if the refetch still finds no card; it only
                                // logs, so the listener is not called.
                                CLogger.wtf(TAG, "How it is possible? Credit card unavailable after creation");
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        // Any failure of the add flow ends in an error dialog, including a web
                        // view result other than RESULT_OK.
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }
                });
            }

            protected void notifyCreditCardSelected(@NonNull OnCreditCardSelectedListener listener,
                                                    @NonNull CreditCardsDto data) {
                // Picks the first card in the response; when the cards are null or empty, an error
                // is logged and the listener is not called.
                if (data.getCards() == null || data.getCards().length < 1) {
                    CLogger.e(TAG, "Creditcard info doesn't have credit cards");
                    return;
                }
                listener.onSelected(data.getCards()[0].getCardId());
            }
        });
    }

    /**
     * Same get-or-create flow as getOrCreateCreditCard, applied to PayPal billing agreements and
     * reading the paypalId parameter instead of aliasId.
     */
    public static void getOrCreatePayPal(@NonNull final BaseFragment baseFragment,
                                         @NonNull final OnPayPalSelectedListener listener) {
        baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull PayPalAgreementsDto result) {
                if (!baseFragment.isAdded()) {
                    return;
                }
                notifyPayPalSelected(listener, result);
            }

            @Override
            protected void onNoPayPalAccount() {
                if (!baseFragment.isAdded()) {
                    return;
                }
                addPayPalPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onResult(@NonNull String url) {
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        // The new PayPal id is read from the paypalId parameter; only when that
                        // parameter is absent is the agreement list fetched again.
                        Long paypalId = Utils.getUrlParameterLong(url, PAYPAL_ID);
                        if (paypalId != null) {
                            listener.onSelected(paypalId);
                            return;
                        }
                        baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
                            @Override
                            public void onSuccess(@NonNull PayPalAgreementsDto result) {
                                if (baseFragment.isActivityFinishing()) {
                                    return;
                                }
                                notifyPayPalSelected(listener, result);
                            }

                            @Override
                            protected void onNoPayPalAccount() {
                                CLogger.wtf(TAG, "How it is possible? PayPal account unavailable after creation");
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }
                });
            }

            protected void notifyPayPalSelected(@NonNull OnPayPalSelectedListener listener, @NonNull PayPalAgreementsDto data) {
                // Takes the first billing agreement; when there is none, an error is logged and
                // the listener is skipped.
                if (data.getBillingAgreements() == null || data.getBillingAgreements().length < 1) {
                    CLogger.e(TAG, "PayPals info doesn't have any payPal account");
                    return;
                }
                listener.onSelected(data.getBillingAgreements()[0].getPaypalId());
            }
        });
    }

    /**
     * Same get-or-create flow for SEPA direct debits; like the card flow, it reads aliasId from
     * the final URL.
     */
    public static void getOrCreateSepa(@NonNull final BaseFragment baseFragment,
                                       @NonNull final OnSepaSelectedListener listener) {
        baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
            @Override
            public void onSuccess(@NonNull SepasDto result) {
                if (!baseFragment.isAdded()) {
                    return;
                }
                notifySepaSelected(listener, result);
            }

            @Override
            protected void onNoSepaAccount() {
                if (!baseFragment.isAdded()) {
                    return;
                }
                addSepaPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onResult(@NonNull String url) {
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        // SEPA shares the aliasId parameter with credit cards, so the same query
                        // key yields the new SEPA id.
                        Long sepaId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                        if (sepaId != null) {
                            listener.onSelected(sepaId);
                            return;
                        }
                        baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
                            @Override
                            public void onSuccess(@NonNull SepasDto result) {
                                if (baseFragment.isActivityFinishing()) {
                                    return;
                                }
                                notifySepaSelected(listener, result);
                            }

                            @Override
                            protected void onNoSepaAccount() {
                                CLogger.wtf(TAG, "How it is possible? Credit card unavailable after creation");
                            }
                        });
                    }

                    @Override
                    public void onFailure(@NonNull ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) {
                            return;
                        }
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }
                });
            }

            protected void notifySepaSelected(@NonNull OnSepaSelectedListener listener, @NonNull SepasDto data) {
                // Takes the first direct debit in the response; when there is none, an error is
                // logged and the listener is not called.
                if (data.getSepaDirectDebits() == null || data.getSepaDirectDebits().length < 1) {
                    CLogger.e(TAG, "Creditcard info doesn't have credit cards");
                    return;
                }
                listener.onSelected(data.getSepaDirectDebits()[0].getSepaId());
            }
        });
    }

    /**
     * Builds the request listener shared by the three add methods. When the server returns the
     * checkout URL, it opens a WebViewFragment titled with screenTitleId and forwards the web
     * view's outcome to onResultListener.
     */
    private static FragmentResultListener<UrlDto> createFragmentResultListener(
            @NonNull final BaseFragment baseFragment,
            @StringRes final int screenTitleId, @NonNull final String successUrl,
            @Nullable final String failureUrl, @NonNull final OnResultListener<String> onResultListener) {
        return new FragmentResultListener<UrlDto>(baseFragment) {
            @Override
            public void onSuccess(@NonNull UrlDto result) {
                // If the fragment was detached while the request ran, no web view is shown and
                // onResultListener is never called.
                if (!baseFragment.isAdded()) {
                    return;
                }

                // new Handler() binds to the looper of the thread running onSuccess, so the web
                // view's result is delivered on that thread.
                ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // RESULT_OK with a non-empty data URL becomes onResult, while RESULT_OK
                        // with an empty or missing URL calls neither callback. Any other result
                        // code becomes onFailure with the unable-to-add-payment-account error.
                        if (resultCode == Activity.RESULT_OK) {
                            String url = resultData.getString("data");
                            if (!TextUtils.isEmpty(url)) {
                                onResultListener.onResult(url);
                            }
                        } else {
                            onResultListener.onFailure(ErrorInfo.unableToAddPaymentAccount());
                        }
                    }
                };

                String url = result.getUrl();
                String screenTitle = baseFragment.getString(screenTitleId);

                // failureUrl may be null, as its annotation allows; the three add methods always
                // pass the error URL.
                WebViewFragment.Builder builder = new WebViewFragment.Builder(url)
                        .successfulUrl(successUrl)
                        .failureUrl(failureUrl)
                        .resultReceiver(resultReceiver)
                        .title(screenTitle);

                WebViewFragment fragment = builder.build();
                // The fragment is asked to show the web view; the outcome arrives later through
                // resultReceiver, not through this listener.
                baseFragment.showFragmentIfPossible(fragment);
            }
        };
    }
}

/*
 * Declares every server operation the app calls. Each one takes a listener that receives the
 * parsed result or an error instead of returning it. Only discountValidate and getIdealbanks
 * return a UUID identifying the request, which cancel accepts to stop it. The two login overloads
 * require a FragmentResultListener, so the implementation can reach the calling fragment after a
 * successful login; all other calls take a plain ResultListener.
 */
package net.cytenix.alphacomm.network.api;

import java.util.UUID;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.executor.ResultListener;

public interface IRestApi {
    /**
     * Takes the UUID returned by discountValidate or getIdealbanks; the other methods return
     * nothing that could be passed here.
     */
    void cancel(UUID requestUuid);

    /**
     * Login without a password; the implementation builds it as a guest login.
     */
    void login(String deviceId, String login, FragmentResultListener<LoginResult> listener);

    /**
     * Password login; the implementation hands isRememberPassword to the auth manager as its
     * save-for-90-days flag.
     */
    void login(String deviceId, String login, String password, boolean isRememberPassword, FragmentResultListener<LoginResult> listener);

    void register(String deviceId, String email, String password, ResultListener<RegistrationInfo> listener);

    void getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> listener);

    void getPaymentMethods(ResultListener<PaymentMethods> listener);

    void getFieldsForPaymentMethod(String methodName, ResultListener<PaymentMethodFields> listener);

    void createOrder(Order order, long termsAcceptedTimestamp, ResultListener<UrlDto> listener);

    void recentMsisdns(ResultListener<Msisdns> responseResultListener);

    void confirmIdentity(String password, ResultListener<Boolean> responseResultListener);

    /**
     * Both paging values are forwarded to the server; the implementation builds its request with
     * page before limit.
     */
    void getOrders(int limit, int page, ResultListener<OrdersDto> responseResultListener);

    /**
     * Results arrive as a plain array rather than a wrapper DTO.
     */
    void getProviders(ResultListener<ProviderDto[]> responseResultListener);

    void deleteAccount(String password, ResultListener<Boolean> responseResultListener);

    void changePassword(String oldPassword, String newPassword, ResultListener<WrappedResultDto<String>> resultListener);

    void forgotPassword(String email, ResultListener<WrappedResultDto<String>> resultListener);

    void resetPassword(String email, String code, String newPassword, ResultListener<WrappedResultDto<String>> resultListener);

    void getReceipt(long orderId, ResultListener<WrappedResultDto<String>> resultListener);

    void getCreditCard(ResultListener<CreditCardsDto> listener);

    void getPayPal(ResultListener<PayPalAgreementsDto> listener);

    void getSepa(ResultListener<SepasDto> listener);

    void createCreditCard(String returnUrl, ResultListener<UrlDto> listener);

    void createPayPal(String returnUrl, ResultListener<UrlDto> listener);

    void createSepa(String returnUrl, ResultListener<UrlDto> listener);

    void deletePaypal(long paypalId, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteCreditCard(long creditCardId, ResultListener<WrappedResultDto<Boolean>> listener);

    void deleteSepa(long sepaId, ResultListener<WrappedResultDto<Boolean>> listener);

    void getBannersInfo(ResultListener<BannerInfoDto[]> listener);

    void getAutoTopUpList(ResultListener<Msisdns> listener);

    void createAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    void getAutoTopUp(String msisdn, ResultListener<AutoTopUpDto> listener);

    void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener);

    void updateAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    /**
     * Same response type as orderStatus; the implementation calls orderStatus with -1 instead of a
     * real order id.
     */
    void lastOrderStatus(ResultListener<OrderDto> listener);

    void orderStatus(long orderId, ResultListener<OrderDto> listener);

    void getPaymentList(ResultListener<PaymentListDto> listener);

    /**
     * Returns the request's UUID so the caller can cancel a pending validation through cancel.
     */
    UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> resultListener);

    /**
     * Also returns a UUID for cancel, unlike the void methods above.
     */
    UUID getIdealbanks(ResultListener<BanksDto> resultListener);

    /**
     * phone and voucher are passed in this order; the voucher screen sends a trimmed 13-character
     * code.
     */
    void checkoutVoucher(String phone, String voucher, ResultListener<VoucherDto> listener);

    void sendFeedback(String session, int rating, String message, ResultListener<WrappedResultDto<Boolean>> resultListener);
}

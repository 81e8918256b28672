/*
 * Implements the server API by wrapping each call's arguments in one request object. That object
 * and the caller's listener are handed to a single shared executor, which does the sending and
 * delivers the result. Most methods discard the UUID the executor returns; only discountValidate
 * and getIdealbanks pass it back so callers can cancel. The Gson instance is used only by the auto
 * top-up create and update requests. Both login paths wrap the listener, so a successful login is
 * also recorded in the auth manager and announced to a parent RegisteredFragment.
 */
package net.cytenix.alphacomm.network.api;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.UUID;

import net.cytenix.alphacomm.basic.RegisteredFragment;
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
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.requests.AddAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.ChangePasswordRequest;
import net.cytenix.alphacomm.network.requests.CheckoutVoucherRequest;
import net.cytenix.alphacomm.network.requests.ConfirmIdentityRequest;
import net.cytenix.alphacomm.network.requests.CreateOrderRequest;
import net.cytenix.alphacomm.network.requests.CreateSepaRequest;
import net.cytenix.alphacomm.network.requests.CreditCardCreateRequest;
import net.cytenix.alphacomm.network.requests.DeleteAccountRequest;
import net.cytenix.alphacomm.network.requests.DeleteAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.DeleteCreditCardRequest;
import net.cytenix.alphacomm.network.requests.DeletePayPalRequest;
import net.cytenix.alphacomm.network.requests.DeleteSepaRequest;
import net.cytenix.alphacomm.network.requests.DiscountValidateRequest;
import net.cytenix.alphacomm.network.requests.ForgotPasswordRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpListRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetBannersInfoRequest;
import net.cytenix.alphacomm.network.requests.GetCreditCardRequest;
import net.cytenix.alphacomm.network.requests.GetFieldsForPaymentMethodRequest;
import net.cytenix.alphacomm.network.requests.GetIdealBanksRequest;
import net.cytenix.alphacomm.network.requests.GetOrdersRequest;
import net.cytenix.alphacomm.network.requests.GetPayPalRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentListRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetProductsRequest;
import net.cytenix.alphacomm.network.requests.GetReceiptRequest;
import net.cytenix.alphacomm.network.requests.GetRecentMsisdns;
import net.cytenix.alphacomm.network.requests.GetSepaRequest;
import net.cytenix.alphacomm.network.requests.LoginRequest;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.requests.PayPalCreateRequest;
import net.cytenix.alphacomm.network.requests.RegistrationRequest;
import net.cytenix.alphacomm.network.requests.ResetPasswordRequest;
import net.cytenix.alphacomm.network.requests.SendFeedbackRequest;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

public class RestApi implements IRestApi {

    /**
     * Runs every request built here and routes results to the given listener; its execute returns
     * a UUID that cancel accepts.
     */
    private final IRequestExecutor mExecutor;
    /**
     * Passed only into AddAutoTopUpRequest and UpdateAutoTopUpRequest, together with the AutoTopUp
     * object.
     */
    private final Gson mGson;

    /**
     * Both collaborators are required and kept for the object's lifetime; nothing is sent until a
     * method is called.
     */
    public RestApi(@NonNull IRequestExecutor executor, @NonNull Gson gson) {
        mExecutor = executor;
        mGson = gson;
    }

    @Override
    public void cancel(UUID requestUuid) {
        // Forwards to the executor; only the UUIDs from discountValidate and getIdealbanks reach
        // callers, so those are the requests that can be cancelled through here.
        mExecutor.cancel(requestUuid);
    }

    @Override
    public void login(String deviceId, String login, FragmentResultListener<LoginResult> listener) {
        // Password-less login: the wrapper is built with isGuest true and the save flag fixed to
        // true.
        mExecutor.execute(new LoginRequest(deviceId, login), new LoginResultListenerWrapper(login, true, true, listener));
    }

    @Override
    public void login(String deviceId, String login, String password, boolean isRememberPassword, FragmentResultListener<LoginResult> listener) {
        // Password login is never a guest login; the user's remember choice becomes the wrapper's
        // save-for-90-days flag.
        mExecutor.execute(new LoginRequest(deviceId, login, password), new LoginResultListenerWrapper(login, false, isRememberPassword, listener));
    }

    @Override
    public void register(String deviceId, String email, String password, ResultListener<RegistrationInfo> listener) {
        // Registration uses the caller's listener directly, so unlike login nothing is recorded in
        // the auth manager here.
        mExecutor.execute(new RegistrationRequest(deviceId, email, password), listener);
    }

    @Override
    public void getPaymentMethods(ResultListener<PaymentMethods> listener) {
        mExecutor.execute(new GetPaymentMethodsRequest(), listener);
    }

    @Override
    public void getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> listener) {
        mExecutor.execute(new GetAutoTopUpPaymentMethodsRequest(), listener);
    }

    @Override
    public void getFieldsForPaymentMethod(String type, ResultListener<PaymentMethodFields> listener) {
        // The interface names this parameter methodName; it is passed unchanged into the request.
        mExecutor.execute(new GetFieldsForPaymentMethodRequest(type), listener);
    }

    @Override
    public void createOrder(Order order, long termsAcceptedTimestamp, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreateOrderRequest(order, termsAcceptedTimestamp), listener);
    }

    @Override
    public void recentMsisdns(ResultListener<Msisdns> listener) {
        mExecutor.execute(new GetRecentMsisdns(), listener);
    }

    @Override
    public void confirmIdentity(String password, ResultListener<Boolean> listener) {
        mExecutor.execute(new ConfirmIdentityRequest(password), listener);
    }

    @Override
    public void getOrders(int limit, int page, ResultListener<OrdersDto> listener) {
        // GetOrdersRequest takes page first: getOrders(20, 2) builds GetOrdersRequest(2, 20).
        mExecutor.execute(new GetOrdersRequest(page, limit), listener);
    }

    @Override
    public void getProviders(ResultListener<ProviderDto[]> listener) {
        // Providers are fetched with GetProductsRequest; the listener still receives a ProviderDto
        // array.
        mExecutor.execute(new GetProductsRequest(), listener);
    }

    @Override
    public void deleteAccount(String password, ResultListener<Boolean> listener) {
        mExecutor.execute(new DeleteAccountRequest(password), listener);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ChangePasswordRequest(oldPassword, newPassword), listener);
    }

    @Override
    public void forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ForgotPasswordRequest(email), listener);
    }

    @Override
    public void resetPassword(String email, String code, String newPassword, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new ResetPasswordRequest(email, code, newPassword), listener);
    }

    @Override
    public void getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener) {
        mExecutor.execute(new GetReceiptRequest(orderId), listener);
    }

    @Override
    public void getCreditCard(ResultListener<CreditCardsDto> listener) {
        mExecutor.execute(new GetCreditCardRequest(), listener);
    }

    @Override
    public void getPayPal(ResultListener<PayPalAgreementsDto> listener) {
        mExecutor.execute(new GetPayPalRequest(), listener);
    }

    @Override
    public void getSepa(ResultListener<SepasDto> listener) {
        mExecutor.execute(new GetSepaRequest(), listener);
    }

    @Override
    public void createCreditCard(String returnUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreditCardCreateRequest(returnUrl), listener);
    }

    @Override
    public void createPayPal(String returnUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new PayPalCreateRequest(returnUrl), listener);
    }

    @Override
    public void createSepa(String returnUrl, ResultListener<UrlDto> listener) {
        mExecutor.execute(new CreateSepaRequest(returnUrl), listener);
    }

    @Override
    public void deletePaypal(long paypalId, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeletePayPalRequest(paypalId), listener);
    }

    @Override
    public void deleteCreditCard(long creditCardId, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteCreditCardRequest(creditCardId), listener);
    }

    @Override
    public void deleteSepa(long sepaId, ResultListener<WrappedResultDto<Boolean>> listener) {
        mExecutor.execute(new DeleteSepaRequest(sepaId), listener);
    }

    @Override
    public void getBannersInfo(ResultListener<BannerInfoDto[]> listener) {
        mExecutor.execute(new GetBannersInfoRequest(), listener);
    }

    @Override
    public void getAutoTopUpList(ResultListener<Msisdns> listener) {
        mExecutor.execute(new GetAutoTopUpListRequest(), listener);
    }

    @Override
    public void createAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener) {
        // Gson travels with the AutoTopUp into the request; updateAutoTopUp is the only other call
        // that needs it.
        mExecutor.execute(new AddAutoTopUpRequest(autoTopUp, mGson), listener);
    }

    @Override
    public void getAutoTopUp(String msisdn, ResultListener<AutoTopUpDto> resultListener) {
        mExecutor.execute(new GetAutoTopUpRequest(msisdn), resultListener);
    }

    @Override
    public void deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> resultListener) {
        mExecutor.execute(new DeleteAutoTopUpRequest(msisdn), resultListener);
    }

    @Override
    public void updateAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener) {
        // Same shape as createAutoTopUp, differing only in the request type sent.
        mExecutor.execute(new UpdateAutoTopUpRequest(autoTopUp, mGson), listener);
    }

    @Override
    public void lastOrderStatus(ResultListener<OrderDto> listener) {
        // Reuses orderStatus with -1 in place of an order id, so both calls share
        // OrderStatusRequest and the OrderDto listener.
        orderStatus(-1, listener);
    }

    @Override
    public void orderStatus(long orderId, ResultListener<OrderDto> listener) {
        mExecutor.execute(new OrderStatusRequest(orderId), listener);
    }

    @Override
    public void getPaymentList(ResultListener<PaymentListDto> listener) {
        mExecutor.execute(new GetPaymentListRequest(), listener);
    }

    @Override
    public UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> resultListener) {
        // Returns the executor's UUID so the caller can later pass it to cancel.
        return mExecutor.execute(new DiscountValidateRequest(discountCode), resultListener);
    }

    @Override
    public UUID getIdealbanks(ResultListener<BanksDto> resultListener) {
        return mExecutor.execute(new GetIdealBanksRequest(), resultListener);
    }

    @Override
    public void checkoutVoucher(String phone, String voucher, ResultListener<VoucherDto> listener) {
        // Arguments go into CheckoutVoucherRequest in the same order, phone then voucher.
        mExecutor.execute(new CheckoutVoucherRequest(phone, voucher), listener);
    }

    @Override
    public void sendFeedback(String session, int rating, String message, ResultListener<WrappedResultDto<Boolean>> resultListener) {
        mExecutor.execute(new SendFeedbackRequest(session, rating, message), resultListener);
    }

    /**
     * Sits between the executor and the login caller and adds the auth-manager update and parent
     * notification to a successful login. Completion and failure are forwarded unchanged.
     */
    class LoginResultListenerWrapper implements ResultListener<LoginResult> {

        private final FragmentResultListener<LoginResult> mLoginResultListener;
        /**
         * True for the password-less login overload, false for the password one.
         */
        private final boolean mIsGuest;
        /**
         * Always true for guest login; otherwise the user's remember choice.
         */
        private final boolean mIsSaveFor90Days;
        private final String mLogin;

        LoginResultListenerWrapper(@NonNull String login, boolean isGuest, boolean isSaveFor90Days, @NonNull FragmentResultListener<LoginResult> loginResultListener) {
            mLogin = login;
            mLoginResultListener = loginResultListener;
            mIsGuest = isGuest;
            mIsSaveFor90Days = isSaveFor90Days;
        }

        @Override
        public void onExecutionFinished() {
            mLoginResultListener.onExecutionFinished();
        }

        @Override
        public void onSuccess(@NonNull LoginResult result) {
            // The caller's onSuccess runs before AuthManager.login, so code inside it sees the
            // auth manager before this login is recorded.
            mLoginResultListener.onSuccess(result);
            Singletons.getAuthManager().login(mLogin, mIsGuest, mIsSaveFor90Days, result);

            // Checked for null before use; the parent is notified only when the caller's fragment
            // has a RegisteredFragment parent.
            Fragment fragment = mLoginResultListener.getFragment();
            if (fragment != null && fragment.getParentFragment() != null &&
                    fragment.getParentFragment() instanceof RegisteredFragment) {
                ((RegisteredFragment) fragment.getParentFragment()).onLoginSuccess();
            }
        }

        @Override
        public void onFailure(@NonNull ErrorInfo respondError) {
            // A failed login leaves the auth manager untouched and notifies no parent fragment.
            mLoginResultListener.onFailure(respondError);
        }
    }
}

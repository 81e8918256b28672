/*
 * Concrete response class that binds the shared base to a PaymentMethods payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PaymentMethodsResponse extends BaseResponse<PaymentMethods> {}

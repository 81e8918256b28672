/*
 * Concrete response class that binds the shared base to a PaymentMethodFields payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class GetFieldsForPaymentMethodResponse extends BaseResponse<PaymentMethodFields> {}

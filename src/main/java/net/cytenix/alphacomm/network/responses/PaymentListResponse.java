/*
 * Concrete response class that binds the shared base to a PaymentListDto payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PaymentListResponse extends BaseResponse<PaymentListDto> {}

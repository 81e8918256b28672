/*
 * Concrete response class that binds the shared base to PayPalAgreementsDto payloads.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class PayPalResponse extends BaseResponse<PayPalAgreementsDto> {}

/*
 * Concrete response class whose payload is a DiscountValidationResultDto from discount validation
 * calls.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class DiscountValidateResponse extends BaseResponse<DiscountValidationResultDto> {}

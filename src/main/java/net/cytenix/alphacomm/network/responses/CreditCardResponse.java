/*
 * Concrete response class that binds the shared base to CreditCardsDto payloads.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class CreditCardResponse extends BaseResponse<CreditCardsDto> {
}

/*
 * Concrete response class that binds the shared base to a single OrderDto payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class GetOrderResponse extends BaseResponse<OrderDto> {}

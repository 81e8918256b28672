/*
 * Concrete response class that binds the shared base to an OrdersDto list payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class GetOrdersResponse extends BaseResponse<OrdersDto> {}

/*
 * Plain class for a WrappedResultDto<Boolean> payload, so getGenericClass resolves a Class.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class BooleanWrappedResponse extends BaseResponse<WrappedResultDto<Boolean>> {}

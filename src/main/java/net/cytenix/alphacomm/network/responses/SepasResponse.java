/*
 * Gives requests a plain class to name for SepasDto payloads.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class SepasResponse extends BaseResponse<SepasDto> {
}

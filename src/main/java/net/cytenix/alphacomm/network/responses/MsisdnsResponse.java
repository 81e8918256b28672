/*
 * Gives requests a plain class to name for Msisdns payloads.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class MsisdnsResponse extends BaseResponse<Msisdns> {}

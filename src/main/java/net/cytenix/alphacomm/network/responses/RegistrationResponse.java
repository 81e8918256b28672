/*
 * Concrete response class that binds the shared base to a RegistrationInfo payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class RegistrationResponse extends BaseResponse<RegistrationInfo> {}

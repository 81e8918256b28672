/*
 * Concrete response class that binds the shared base to a LoginResult payload.
 */
package net.cytenix.alphacomm.network.responses;

import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.responses.basic.BaseResponse;

public class LoginResponse extends BaseResponse<LoginResult> {}

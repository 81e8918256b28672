/*
 * Fixes BaseResponse's payload type to Boolean and adds no members.
 */
package net.cytenix.alphacomm.network.responses.basic;

public class BooleanResponse extends BaseResponse<Boolean> {
}

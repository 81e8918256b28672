// A stand-in for the app's backend server, which can't be had here: an RPC error answer
// ({"code","message","data"} in the envelope's "error").
package stubs.backend;

import com.google.gson.JsonElement;

final class RpcException extends Exception {
    private static final long serialVersionUID = 1L;

    final int code;
    final JsonElement data;

    RpcException(int code, String message) {
        this(code, message, null);
    }

    RpcException(int code, String message, JsonElement data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}

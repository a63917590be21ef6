// The backend replacement: the app's server can't be had here, so this small server stands in for
// the parts the app calls. It is written from the app's callers, not from the real server.
package stubs.server;

/**
 * Thrown by a handler to answer a refusal envelope: {"result": code, "reason": text}.
 */
final class Refusal extends Exception {

    final String code;
    final String reason;
    final int httpStatus;
    /** Answered beside result and reason when set (a refusal that carries data). */
    com.google.gson.JsonObject payload;

    Refusal(String code, String reason) {
        this(code, reason, 200);
    }

    Refusal(String code, String reason, int httpStatus) {
        super(code + " " + reason);
        this.code = code;
        this.reason = reason;
        this.httpStatus = httpStatus;
    }

    static Refusal badParameter(String key) {
        return new Refusal(Codes.BAD_PARAMETERS, "參數錯誤：" + key);
    }
}

package com.prineto.project.talkwoo.errorhandle;

/**
 * A refusal from the server: its result code and reason. Unchecked, so that Retrofit's converter
 * can throw it through the Rx chain.
 */
public class ServerException extends RuntimeException {
    private final int errorCode;
    private final String reason;

    public ServerException(int errorCode, String reason) {
        super(reason);
        this.errorCode = errorCode;
        this.reason = reason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return reason;
    }

    public String getReason() {
        return reason;
    }
}

package com.sixth.adwoad;

/**
 * Plain stand-in for the interstitial network's error.
 */
public class ErrorCode {
    private final int code;
    private final String message;

    public ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorString() {
        return message;
    }
}

// Stand-in for the speech SDK's error type (a plain stand-in for the speech SDK's internals).
package com.iflytek.cloud;

/**
 * A failure with an error code. The code values are the stand-ins' own choice, except 20999,
 * which the given callers use for any failure that is not a SpeechError.
 */
public class SpeechError extends Exception {
    public static final int NO_DATA = 20001;
    public static final int NOT_FOUND = 20002;
    public static final int INVALID_PARAM = 20003;
    public static final int NOT_INIT = 20004;
    public static final int UNKNOWN = 20999;

    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech error " + errorCode);
        this.errorCode = errorCode;
    }

    /** Wraps any other failure as UNKNOWN. */
    public SpeechError(Throwable cause) {
        super("speech error " + UNKNOWN, cause);
        this.errorCode = UNKNOWN;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

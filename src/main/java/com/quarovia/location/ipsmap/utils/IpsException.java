package com.quarovia.location.ipsmap.utils;

/**
 * A failure reported by a presenter to its view (handleThrowable).
 */
public class IpsException extends Exception {

    public IpsException(String message) {
        super(message);
    }

    /** Keeps the cause's own message, e.g. a ParseException's server text. */
    public IpsException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

package com.ixvotec.sign;

/** A request could not be signed. */
public class SignException extends Exception {
    public SignException(Throwable cause) {
        super(cause);
    }
}

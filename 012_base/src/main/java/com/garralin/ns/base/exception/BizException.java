/*
 * Checked exception that carries a message and a fixed error code, 10001.
 */
package com.garralin.ns.base.exception;

public class BizException extends Exception {
    private int errorCode=10001;
    public BizException(String errorMessage) {
        super(errorMessage);
    }
    public int getErrorCode() {
        return errorCode;
    }

}

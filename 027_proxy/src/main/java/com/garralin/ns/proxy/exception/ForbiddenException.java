/*
 * Unchecked exception whose code is fixed at 403, since no constructor or setter changes it.
 */
package com.garralin.ns.proxy.exception;

/**
 * 禁止访问异常
 */
public class ForbiddenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Integer code = 403;

    public ForbiddenException(String message) {
        super(message);
    }

    public Integer getCode() {
        return code;
    }
}

/*
 * Unchecked exception whose code is fixed at 401, since no constructor or setter changes it.
 */
package com.garralin.ns.proxy.exception;

/**
 * 未授权异常
 */
public class UnauthorizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private Integer code = 401;

    public UnauthorizedException(String message) {
        super(message);
    }

    public Integer getCode() {
        return code;
    }
}

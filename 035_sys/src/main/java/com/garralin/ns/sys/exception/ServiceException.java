/*
 * Unchecked, message-only exception, so callers need no throws clause to raise it.
 */
package com.garralin.ns.sys.exception;

/**
 * 业务异常：由全局异常处理转为 code 2000 与异常消息
 */
public class ServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}

/*
 * Subclass of the sys-package exception of the same name, so callers of either type catch it; both
 * constructors delegate unchanged.
 */
package com.garralin.ns.common.exception;

/**
 * 无效token（同 sys.exception.TokenInvalidException）
 */
public class TokenInvalidException extends com.garralin.ns.sys.exception.TokenInvalidException {

    public TokenInvalidException() {
        super();
    }

    public TokenInvalidException(String message) {
        super(message);
    }
}

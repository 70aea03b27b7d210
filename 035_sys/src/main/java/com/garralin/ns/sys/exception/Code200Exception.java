/*
 * Runtime exception that keeps its message, an optional numeric code and detail text in its own
 * fields rather than the superclass's; getMessage is overridden to return the field.
 */
package com.garralin.ns.sys.exception;

/**
 * 自定义异常
 *
 */
public final class Code200Exception extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * Stays null unless the two-argument constructor is used, since no setter exists for it.
     */
    private Integer code;
    private String message;
    private String detailMessage;

    public Code200Exception() {
    }

    public Code200Exception(String message) {
        this.message = message;
    }

    public Code200Exception(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    /**
     * Returns this so calls can chain, for example new
     * Code200Exception(msg).setDetailMessage(detail).
     */
    public Code200Exception setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Code200Exception setMessage(String message) {
        this.message = message;
        return this;
    }

    public Integer getCode() {
        return code;
    }
}

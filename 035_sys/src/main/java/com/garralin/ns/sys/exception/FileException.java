/*
 * Unchecked exception that carries only a message and has no constructor for a cause.
 */
package com.garralin.ns.sys.exception;

/**
 * 文件异常
 */
public class FileException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FileException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception that always carries the fixed no-permission message.
 */
package com.garralin.ns.common.exception;

/**
 * 无权限
 */
public class PermissionException extends RuntimeException {

    public PermissionException() {
        super("无权限");
    }
}

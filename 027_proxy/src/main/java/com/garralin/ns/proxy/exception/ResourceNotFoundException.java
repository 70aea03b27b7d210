/*
 * Unchecked not-found error that carries a numeric code: 404 unless set through the
 * message-and-code constructor.
 */
package com.garralin.ns.proxy.exception;

public class ResourceNotFoundException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    private Integer code = 404;
    
    public ResourceNotFoundException(String message) {
        super(message);
    }
    
    public ResourceNotFoundException(String message, Integer code) {
        super(message);
        this.code = code;
    }


    /**
     * Passing an Integer as the second argument selects the (String, Integer) constructor instead,
     * which makes it the code.
     */
    public ResourceNotFoundException(String resourceName, Object resourceId) {
        super(String.format("%s 不存在: %s", resourceName, resourceId));
    }
    
    public Integer getCode() {
        return code;
    }
}

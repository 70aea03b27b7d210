/*
 * Two-state flag telling whether a response had an exception, 0 for none and 1 for an exception.
 */
package com.garralin.ns.monitor.constants.enums;

public enum ResponseExceptionType {

    NotException("无异常",0),
    Exception("异常",1);

    public final String name;
    public final Integer value;

    ResponseExceptionType(String name, Integer value) {
        this.name = name;
        this.value = value;
    }
}

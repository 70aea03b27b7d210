/*
 * Cloud query states, each with a fixed integer code 0 to 3 that equals its declaration position.
 */
package com.garralin.ns.smart.znts.enums;

public enum  CloudQueryState{
    REQUESTED(0),
    PROCESSED(1),
    RESULT_PARSED(2),
    PROCESSING(3);

    public final Integer code;

    CloudQueryState(Integer code) {
        this.code = code;
    }
}

/*
 * Lists cloud query states, each tied to a fixed integer code from 0 to 3.
 */
package com.garralin.ns.znts.enums;

public enum CloudQueryState {
    REQUESTED(0),PROCESSED(1),RESULT_PARSED(2),PROCESSING(3);
    public final Integer code;
    CloudQueryState(Integer code) {
        this.code = code;
    }
}

/*
 * Siting filter kinds, each paired with a fixed int code from 0 to 5 that matches its declaration
 * order.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

public enum SitingFilterType {

    Unknown(0),
    Attribute(1),
    BufferIn(2),
    BufferOut(3),
    IntersectIn(4),
    IntersectOut(5);

    private int value;

    SitingFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

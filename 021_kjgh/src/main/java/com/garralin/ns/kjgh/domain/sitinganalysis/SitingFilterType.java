/*
 * Lists the siting filter kinds, each tied to a fixed integer code from 0 (Unknown) to 5.
 */
package com.garralin.ns.kjgh.domain.sitinganalysis;

public enum SitingFilterType {
    Unknown(0),
    Attribute(1), //属性
    BufferIn(2),//范围内
    BufferOut(3), //范围外
    IntersectIn(4), //经过
    IntersectOut(5); //不经过

    private int value;

    private SitingFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}

/*
 * Names the coordinate layouts a geometry can carry, each with an int code for storage.
 */
package com.garralin.adf.gis.basic.geometry;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 坐标维度类型
 */
public enum CoordinateType implements IEnum {
    XY(2),
    Z(3),
    ZM(4),
    M(5);

    private final int value;

    CoordinateType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * An unknown or null code falls back to XY instead of failing.
     */
    public static CoordinateType getByValue(Integer value) {
        return IEnum.getByValue(CoordinateType.class, value).orElse(XY);
    }
}

/*
 * Pixel data types, each with an explicit stored integer code from 0 to 7; getByValue maps a code
 * back through IEnum and falls back to Unknown when no constant matches.
 */
package com.garralin.adf.gis.raster.info;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 像素类型
 */
public enum PixelDataType implements IEnum {
    Unknown(0),
    Byte(1),
    UInt16(2),
    Int16(3),
    UInt32(4),
    Int32(5),
    Float32(6),
    Float64(7);

    private final int value;

    PixelDataType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static PixelDataType getByValue(Integer value) {
        return IEnum.getByValue(PixelDataType.class, value).orElse(Unknown);
    }
}

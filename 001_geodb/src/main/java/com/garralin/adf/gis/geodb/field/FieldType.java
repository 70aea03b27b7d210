/*
 * Lists field types with the integer codes they are stored under, and maps a code back to its
 * constant.
 */
package com.garralin.adf.gis.geodb.field;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 字段类型（Shape=14、OID=4097与数据目录中保存的字段类型一致）
 */
public enum FieldType implements IEnum {
    Unknown(0),
    Byte(1),
    Short(2),
    Int(3),
    Long(4),
    Float(5),
    Double(6),
    Decimal(7),
    Boolean(8),
    String(9),
    Text(10),
    DateTime(11),
    Blob(12),
    Shape(14),
    OID(4097);

    private final int value;

    FieldType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Any code that IEnum.getByValue does not resolve gives Unknown. For example 13, which no
     * constant uses, maps to Unknown.
     */
    public static FieldType getByValue(Integer value) {
        return IEnum.getByValue(FieldType.class, value).orElse(Unknown);
    }
}

/*
 * Declares a mutable field description: name, alias, database column name, type, nullability,
 * default value, length and scale.
 */
package com.garralin.adf.gis.geodb.field;

/**
 * 字段
 */
public interface IField {

    String getName();

    void setName(String name);

    String getAliasName();

    void setAliasName(String aliasName);

    /**
     * 数据库中的实际列名（需加引号的列名），为空时与name相同
     */
    String getPhysicalName();

    void setPhysicalName(String physicalName);

    FieldType getFieldType();

    void setFieldType(FieldType fieldType);

    Boolean getNullable();

    void setNullable(Boolean nullable);

    Object getDefaultValue();

    void setDefaultValue(Object defaultValue);

    Integer getLength();

    void setLength(Integer length);

    Integer getScale();

    void setScale(Integer scale);
}

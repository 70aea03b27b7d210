/*
 * Plain field description whose accessors Lombok generates; the type defaults to Unknown and
 * nullable defaults to true.
 */
package com.garralin.adf.gis.geodb.field;

import lombok.Data;

/**
 * 字段
 */
@Data
public class Field implements IField {
    private String name;
    private String aliasName;
    private String physicalName;
    private FieldType fieldType = FieldType.Unknown;
    private Boolean nullable = true;
    private Object defaultValue;
    /**
     * Length and scale stay null unless set; the four-argument constructor fills only length.
     */
    private Integer length;
    private Integer scale;

    public Field() {
    }

    public Field(String name, String aliasName, FieldType fieldType) {
        this.name = name;
        this.aliasName = aliasName;
        this.fieldType = fieldType;
    }

    public Field(String name, String aliasName, FieldType fieldType, Integer length) {
        this(name, aliasName, fieldType);
        this.length = length;
    }
}

/*
 * Declares a row bound to a table and its field set, with values reached by field index or name,
 * plus an object-id accessor.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 行
 */
public interface IRow {

    ITable getTable();

    IFields getFields();

    Object getValue(int index);

    Object getValue(String fieldName);

    void setValue(int index, Object value);

    void setValue(String fieldName, Object value);

    Object getObjectId();

    void setObjectId(Object oid);
}

/*
 * Holds one record as an Object array sized to its field set, so value i belongs to field i.
 * Access by name goes through the field set's name lookup. The object id is simply the value of
 * the field named by oidFieldName.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 行，值与字段集合按序号对应
 */
public class Row implements IRow {

    protected final ITable table;
    protected final String oidFieldName;
    protected final IFields fields;
    protected final Object[] values;

    public Row(ITable table, String oidFieldName, IFields fields) {
        this.table = table;
        this.oidFieldName = oidFieldName;
        // A null field set becomes an empty Fields, which gives a zero-length values array: every
        // index access then throws and every name lookup misses.
        this.fields = fields == null ? new Fields() : fields;
        // The array is sized once from the shared field set. A field added to that set later has
        // no slot, so its index falls past the end of the array.
        this.values = new Object[this.fields.getFieldCount()];
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public Object getValue(int index) {
        return values[index];
    }

    @Override
    public Object getValue(String fieldName) {
        // An unknown name reads as null instead of throwing; setValue by name likewise ignores
        // unknown names.
        int index = fields.findFieldIndex(fieldName);
        return index < 0 ? null : values[index];
    }

    @Override
    public void setValue(int index, Object value) {
        values[index] = value;
    }

    @Override
    public void setValue(String fieldName, Object value) {
        int index = fields.findFieldIndex(fieldName);
        if (index >= 0) {
            values[index] = value;
        }
    }

    @Override
    public Object getObjectId() {
        // Without an oid field name the row has no object id: reads return null and setObjectId
        // does nothing.
        return oidFieldName == null ? null : getValue(oidFieldName);
    }

    @Override
    public void setObjectId(Object oid) {
        if (oidFieldName != null) {
            setValue(oidFieldName, oid);
        }
    }
}

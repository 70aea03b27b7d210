/*
 * Extends a row with a geometry slot. The constructor works out which field index holds the shape,
 * and getGeometry and setGeometry read and write that slot in the inherited values array.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 要素，几何值保存在几何字段中（未指定几何字段名时取第一个Shape字段）
 */
public class Feature extends Row implements IFeature {

    protected final int shapeIndex;

    public Feature(IFeatureClass featureClass, String oidFieldName, String shapeFieldName, IFields fields) {
        super(featureClass, oidFieldName, fields);
        // When no name is given or the name is not found, the first field typed Shape is used. If
        // neither exists, the index stays -1, so getGeometry returns null and setGeometry does
        // nothing.
        int index = shapeFieldName == null ? -1 : this.fields.findFieldIndex(shapeFieldName);
        for (int i = 0; index < 0 && i < this.fields.getFieldCount(); i++) {
            if (this.fields.getField(i).getFieldType() == FieldType.Shape) {
                index = i;
            }
        }
        this.shapeIndex = index;
    }

    @Override
    public IGeometry getGeometry() {
        return shapeIndex < 0 ? null : (IGeometry) values[shapeIndex];
    }

    @Override
    public void setGeometry(IGeometry geometry) {
        if (shapeIndex >= 0) {
            values[shapeIndex] = geometry;
        }
    }
}

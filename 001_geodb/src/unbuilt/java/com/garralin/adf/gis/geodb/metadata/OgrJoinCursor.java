/*
 * Extends the OGR cursor so that reads return only features whose geometry type matches the
 * feature class, plus features with no geometry. On the DSID layer, a feature without geometry
 * gets a rectangle built from the envelope of the next M_NSYS feature, so the two layers are read
 * in step. Attribute values are copied by fillRowFromFeature, and coded fields are translated
 * through CodeDomains into companion fields whose names end in _M. release rewinds both layers.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.RefObject;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;

/**
 * 只返回与要素类几何类型一致的要素；DSID 层无几何时使用 M_NSYS 中的图幅外包。
 */
class OgrJoinCursor extends OgrCursor {
    /**
     * Set only by the filter constructor when the main layer is DSID. Each DSID feature without
     * geometry uses up one M_NSYS feature.
     */
    private org.gdal.ogr.Layer domainLayer = null;

    OgrJoinCursor(org.gdal.ogr.DataSource ogrDataSource, OgrTable geoTable) {
        super(ogrDataSource, geoTable);
    }

    OgrJoinCursor(org.gdal.ogr.DataSource ogrDataSource, OgrTable geoTable, IQueryFilter filter) {
        super(ogrDataSource, geoTable, filter);
        if (super.layer.GetName().equalsIgnoreCase("DSID")) {
            // Rewound so the pairing starts with the first M_NSYS feature.
            domainLayer = ogrDataSource.GetLayerByName("M_NSYS");
            domainLayer.ResetReading();
        }
    }

    OgrJoinCursor(org.gdal.ogr.DataSource ogrDataSource, String sql) {
        super(ogrDataSource, sql);
    }

    @Override
    public void release() {
        super.release();
        try {
            if (domainLayer != null) {
                // Rewound after the base release so a later cursor pairs features from the start
                // of M_NSYS again.
                domainLayer.ResetReading();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public IRow nextRow() {
        // Rows pass through the same geometry-type filter as features.
        return nextFeature();
    }

    @Override
    public IFeature nextFeature() {
        Geometry shape;
        // Skips features whose parsed feature type differs from the feature class's type. A
        // feature with no geometry ends the loop and is returned as it is, and the loop returns
        // null when the layer runs out.
        while (true) {
            currentFeature = layer.GetNextFeature();
            if (currentFeature == null) {
                return null;
            }

            shape = currentFeature.GetGeometryRef();
            if (shape == null) {
                break;
            }
            int dims = shape.GetGeometryType();
            RefObject<FeatureType> featureType1 = new RefObject();
            OgrUtil.parseGeometryType(dims, featureType1, new RefObject<GeometryType>(), new RefObject<CoordinateType>());
            if (featureType1.get() == featureClass.getFeatureType()) {
                break;
            }
        }
        if (shape == null && super.layer.GetName().equalsIgnoreCase("DSID")) {
            //缺省如果为无图验证，则使用M_NSYS中的图幅外包
            Feature domainFeature = domainLayer.GetNextFeature();
            if (domainFeature != null) {
                Geometry tmpGeo = domainFeature.GetGeometryRef();
                if (tmpGeo != null) {

                    // GDAL fills the envelope as minX, maxX, minY, maxY, and the WKT runs from
                    // (minX minY) to (minX maxY), (maxX maxY), (maxX minY) and back. Example: an
                    // envelope from 100 to 110 by 30 to 40 gives POLYGON((100.0 30.0,100.0
                    // 40.0,110.0 40.0,110.0 30.0,100.0 30.0)). String.valueOf keeps MessageFormat
                    // from applying locale number formatting such as grouping separators.
                    double[] evn = new double[4];
                    tmpGeo.GetEnvelope(evn);

                    shape = Geometry.CreateFromWkt(MessageFormat.format("POLYGON(({0} {1},{0} {2},{3} {2},{3} {1},{0} {1}))",
                            String.valueOf(evn[0]),
                            String.valueOf(evn[2]),
                            String.valueOf(evn[3]),
                            String.valueOf(evn[1])));
                }
            }
        }

        //构造搜索的Feature对象
        String oidFieldName = OgrUtil.getOidFieldName(layer);
        IFeature outpuFeature = new com.garralin.adf.gis.geodb.cursor.Feature(
                (IFeatureClass) table, oidFieldName, OgrUtil.getShapeFieldName(layer), fields);
        outpuFeature.setObjectId(currentFeature.GetFID());
        // shape holds the matched geometry, the DSID rectangle, or null.
        outpuFeature.setGeometry(GeometryFunc.createGeometryByObject(shape));
        // Filled by this class's own method, which also writes the code-domain descriptions.
        fillRowFromFeature(oidFieldName, currentFeature, outpuFeature);
        return outpuFeature;
    }

    /**
     * Copies each OGR field into the row field found by name and skips the OID field. Integer,
     * 64-bit integer and some string types also set their _M description. List fields have each
     * element mapped, then are joined with commas, so [1, 2] becomes "1,2". Double, binary and the
     * other string-read type copy only the value, and dates are set only when OgrUtil returns a
     * non-null date.
     */
    void fillRowFromFeature(String oidFieldName, Feature ogrFeature, IRow row) {
        for (int i = 0; i < ogrFeature.GetFieldCount(); i++) {
            String fieldName = ogrFeature.GetFieldDefnRef(i).GetName();
            //找到匹配的输入值
            IField findField = row.getFields().findField(fieldName);
            if (findField.getName().equalsIgnoreCase(oidFieldName)) {
                continue;
            }

            FieldDefn fieldDefn = ogrFeature.GetFieldDefnRef(i);
            switch (fieldDefn.GetFieldType()) {
                case 0:
                    row.setValue(findField.getName(), Integer.valueOf(ogrFeature.GetFieldAsInteger(i)));
                    mapCodeValue(findField.getName(), row);
                    break;
                case 12:
                    row.setValue(findField.getName(), Long.valueOf((ogrFeature.GetFieldAsInteger64(i))));
                    mapCodeValue(findField.getName(), row);
                    break;
                case 1:
                case 13:
                    int[] ints = ogrFeature.GetFieldAsIntegerList(i);
                    if (ints != null) {
                        String[] values = new String[ints.length];
                        for (int j = 0; j < ints.length; j++)
                            values[j] = String.valueOf(ints[j]);
                        mapCodeValues(findField.getName(), row, values);
                        row.setValue(findField.getName(), String.join(",", values));
                    }
                    break;
                case 2:
                    row.setValue(findField.getName(), Double.valueOf(ogrFeature.GetFieldAsDouble(i)));
                    break;
                case 3:
                    row.setValue(findField.getName(), ogrFeature.GetFieldAsString(i));
                    break;
                case 4:
                    row.setValue(findField.getName(), ogrFeature.GetFieldAsString(i));
                    mapCodeValue(findField.getName(), row);
                    break;
                case 6:
                    row.setValue(findField.getName(), ogrFeature.GetFieldAsString(i));
                    mapCodeValue(findField.getName(), row);
                    break;
                case 5:
                    //OFTStringList
                case 7:
                    String[] strs = ogrFeature.GetFieldAsStringList(i);
                    if (strs != null) {
                        mapCodeValues(findField.getName(), row, strs);
                        row.setValue(findField.getName(), String.join(",", strs));
                    }
                    break;
                case 8:
                    row.setValue(findField.getName(), ogrFeature.GetFieldAsBinary(i));
                    break;
                case 9:
                    //OFTDate
                case 10:
                    //OFTTime
                case 11:
                    //OFTDateTime
                    Date date = OgrUtil.getFieldAsDate(ogrFeature, findField.getName());
                    if (date != null) {
                        row.setValue(findField.getName(), date);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the upper-cased field name in CodeDomains.codeValueMaps. When the row has a NAME_M
     * field and the value is not null, it stores the description keyed by the value's string form.
     * Example: field lx holding 3 writes the entry for "3" from map LX into LX_M.
     */
    void mapCodeValue(String fieldName, IRow row) {
        String upper = fieldName.toUpperCase();
        if (CodeDomains.codeValueMaps.containsKey(upper)) {
            String mName = upper + "_M";
            Object value = row.getValue(upper);
            if (row.getFields().contains(mName)
                    && value != null) {

                row.setValue(mName, CodeDomains.codeValueMaps.get(upper).get(value.toString()));
            }
        }
    }

    /**
     * Maps each element on its own and joins the results with commas. Codes missing from the map
     * become empty strings so the positions stay aligned: ["1","9"] with only "1" mapped to "A"
     * gives "A,".
     */
    void mapCodeValues(String fieldName, IRow row, String[] values) {
        String upper = fieldName.toUpperCase();
        if (CodeDomains.codeValueMaps.containsKey(upper)) {
            String mName = upper + "_M";
            if (row.getFields().contains(mName)
                    && values != null) {
                List<String> mv = new ArrayList<String>();
                for (String v : values) {
                    String name = CodeDomains.codeValueMaps.get(upper).get(v);
                    mv.add(name == null ? "" : name);
                }
                row.setValue(mName, String.join(",", mv));
            }
        }
    }
}

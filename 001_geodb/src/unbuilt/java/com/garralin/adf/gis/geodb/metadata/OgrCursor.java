/*
 * Wraps a GDAL OGR layer as a row and feature cursor over a table, a filtered table or an SQL
 * result set. Reads go through nextRow or nextFeature, which pull OGR features in order, apply the
 * offset and limit taken from the query filter, and copy the values into Row or Feature objects.
 * Writes turn rows back into OGR features through setFieldValues. Updates and deletes act on
 * currentFeature, the feature read last, so a read must come first. release must be called at the
 * end: it commits any transaction this cursor opened, syncs to disk for cursors made by the
 * two-argument table constructor, and rewinds the layer or hands it back.
 */
package com.garralin.adf.gis.geodb.metadata;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.util.HexStrUtil;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.cursor.Row;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OgrCursor implements ICursor, IFeatureCursor {
    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected ITable table;
    protected IFeatureClass featureClass;
    protected DataSource dataSource;
    protected Layer layer;
    protected IFields fields;
    /**
     * True only for the SQL constructor; in release it sends the layer back through
     * ReleaseResultSet instead of rewinding it.
     */
    private boolean isSqlResult = false;
    /**
     * Set only by the two-argument table constructor; release commits and syncs to disk only when
     * it is true.
     */
    private boolean needsSync = false;
    /**
     * True when this cursor started a layer-level transaction, so release commits only a
     * transaction it opened itself.
     */
    private boolean ownsTransaction = false;

    /**
     * The OGR feature last returned by GetNextFeature. updateRow, updateFeature and deleteFeature
     * all work on it, so it is null before the first read and again after updateFeature.
     */
    protected Feature currentFeature = null;

    /**
     * offset features are skipped before the first result, a limit of -1 means no cap, and
     * rowsRead counts both skipped and returned features. Example: offset 2 and limit 3 over
     * features A to F return C, D and E, then null.
     */
    private int offset = 0;
    private int limit = -1;
    private int rowsRead = 0;

    OgrCursor(DataSource ogrDataSource, OgrTable geoTable) {
        table = geoTable;
        if (geoTable instanceof IFeatureClass) {
            featureClass = (IFeatureClass) geoTable;
        }
        dataSource = ogrDataSource;
        layer = geoTable.ogrLayer;
        // Rewinds the shared layer so this cursor starts at the first feature even if an earlier
        // reader stopped partway through.
        layer.ResetReading();
        fields = geoTable.getFields();
        // initialize transaction and syncing status
        if (!ogrDataSource.TestCapability("Transactions")) {
            // Reached only when the data source does not report Transactions support; a
            // layer-level transaction is then started if the layer supports one.
            if (layer.TestCapability("Transactions")) {
                layer.StartTransaction();
                ownsTransaction = true;
            }
        }
        // Marks this cursor for commit and SyncToDisk in release.
        needsSync = true;
    }

    OgrCursor(DataSource ogrDataSource, OgrTable geoTable, IQueryFilter filter) {
        table = geoTable;
        if (geoTable instanceof IFeatureClass) {
            featureClass = (IFeatureClass) geoTable;
        }
        dataSource = ogrDataSource;
        layer = geoTable.ogrLayer;
        layer.ResetReading();
        if (filter != null) {
            // The filter is set on the layer itself, so it stays in force until release clears the
            // attribute and spatial filters.
            OgrUtil.applyFilter(layer, filter);
            // A null or "*" sub-field list keeps the table's full field set. Any other list
            // rebuilds the fields from the layer definition as it stands once the filter has been
            // applied.
            if (filter.getSubFields() == null || filter.getSubFields().trim().equals("*")) {
                fields = geoTable.getFields();
            } else {
                fields = new Fields();
                FeatureDefn layerDefn = layer.GetLayerDefn();
                int n = layerDefn.GetFieldCount();
                for (int i = 0; i < n; i++) {
                    IField fieldDefn = OgrUtil.toField(layerDefn.GetFieldDefn(i));
                    fields.addField(fieldDefn);
                }
            }

            // A null offset or one of zero or less is ignored. A limit of 0 is kept, so the first
            // read returns null because 0 - 0 >= 0.
            if (filter.getOffset() != null && filter.getOffset() > 0) {
                offset = filter.getOffset();
            }
            if (filter.getLimit() != null && filter.getLimit() >= 0) {
                limit = filter.getLimit();
            }
        } else {
            fields = geoTable.getFields();
        }
    }

    /**
     * table and featureClass stay null here, so getTable returns null and the field set comes only
     * from the result layer's definition.
     */
    OgrCursor(DataSource ogrDataSource, String sql) {
        dataSource = ogrDataSource;
        isSqlResult = true;
        // The data source owns the result layer, and release must hand it back through
        // ReleaseResultSet.
        layer = ogrDataSource.ExecuteSQL(sql);
        fields = new Fields();
        FeatureDefn layerDefn = layer.GetLayerDefn();
        int n = layerDefn.GetFieldCount();
        for (int i = 0; i < n; i++) {
            IField fieldDefn = OgrUtil.toField(layerDefn.GetFieldDefn(i));
            fields.addField(fieldDefn);
        }
    }

    @Override
    public ITable getTable() {
        return table;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    /**
     * The skip loop runs only while rowsRead is below offset, which happens only on the first
     * call. With offset 2, A is read, rowsRead becomes 1 and B is read, then rowsRead becomes 2
     * and C is read, so C is the first row returned.
     */
    @Override
    public IRow nextRow() {
        currentFeature = layer.GetNextFeature();
        if (currentFeature == null) {
            return null;
        }
        while (offset > 0 && rowsRead < offset) {
            rowsRead++;
            currentFeature = layer.GetNextFeature();
            if (currentFeature == null) {
                return null;
            }
        }
        // rowsRead - offset is the number of rows already handed out. Once it reaches limit, null
        // is returned even though a feature has already been taken from the layer.
        if (limit >= 0 && rowsRead - offset >= limit) {
            return null;
        }
        // The object id comes from the OGR FID, and the OID field name is passed to fillRow
        // together with the feature.
        String oidFieldName = OgrUtil.getOidFieldName(layer);
        IRow outputRow = new Row(table, oidFieldName, fields);
        outputRow.setObjectId(currentFeature.GetFID());
        OgrUtil.fillRow(oidFieldName, currentFeature, outputRow);
        // Counted only when a row is actually returned, which keeps rowsRead - offset equal to the
        // rows handed out.
        rowsRead++;
        return outputRow;
    }

    @Override
    public boolean insertRow(IRow buffer) {
        // Builds a new feature from the layer definition and copies only attributes, with no
        // geometry. GDAL's CreateFeature returns 0 on success, which becomes true.
        Feature newRow = new Feature(layer.GetLayerDefn());
        setFieldValues(newRow, buffer);
        return layer.CreateFeature(newRow) == 0;
    }

    @Override
    public boolean updateRow(IRow row) {
        // Overwrites the attributes of the feature read last and writes it back by its FID through
        // SetFeature.
        setFieldValues(currentFeature, row);
        return (layer.SetFeature(currentFeature) == 0);
    }

    @Override
    public boolean deleteRow() {
        // Deletes by the FID of currentFeature, so a row must have been read first.
        return this.deleteFeature();
    }

    @Override
    public void release() {
        // Paging state is reset, so a reused cursor starts again with no offset or limit.
        offset = 0;
        limit = -1;
        rowsRead = 0;
        // sync the transaction
        if (needsSync) {
            // The commit comes before the flush and sync, so committed edits are what get written
            // to disk.
            if (ownsTransaction) {
                layer.CommitTransaction();
            }
            try {
                // Flush and sync errors are logged, not thrown, so the cleanup of the result set
                // below still runs.
                OgrUtil.flush(layer);
                layer.SyncToDisk();
            } catch (Exception ex) {
                log.error("ogrLayer SyncToDisk error", ex);
            }
        }

        // let go of the resultset
        try {
            // SQL result layers are handed back to the data source; table layers have their
            // filters cleared and are rewound so the shared layer can be read again.
            if (this.isSqlResult) {
                dataSource.ReleaseResultSet(layer);
            } else {
                layer.SetAttributeFilter(null);
                layer.SetSpatialFilter(null);
                layer.ResetReading();
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public IFeature nextFeature() {
        // Reads in the same order as nextRow, with the same offset and limit arithmetic.
        currentFeature = layer.GetNextFeature();
        if (currentFeature == null) {
            return null;
        }
        while (offset > 0 && rowsRead < offset) {
            rowsRead++;
            currentFeature = layer.GetNextFeature();
            if (currentFeature == null) {
                return null;
            }
        }
        if (limit >= 0 && (rowsRead - offset >= limit)) {
            return null;
        }
        // Besides the attributes, the geometry is wrapped from the OGR geometry reference through
        // GeometryFunc. The table is cast to IFeatureClass for the feature constructor.
        String oidFieldName = OgrUtil.getOidFieldName(layer);
        IFeature outpuFeature = new com.garralin.adf.gis.geodb.cursor.Feature(
                (IFeatureClass) table, oidFieldName, OgrUtil.getShapeFieldName(layer), fields);
        outpuFeature.setObjectId(currentFeature.GetFID());
        outpuFeature.setGeometry(GeometryFunc.createGeometryByObject(currentFeature.GetGeometryRef()));
        OgrUtil.fillRow(oidFieldName, currentFeature, outpuFeature);
        rowsRead++;
        return outpuFeature;
    }

    @Override
    public boolean insertFeature(IFeature feature) {
        Feature newFeature = new Feature(layer.GetLayerDefn());
        setFieldValues(newFeature, feature);

        if (feature.getGeometry() != null) {
            // If the geometry type does not match the feature class's type, only a warning is
            // logged; the feature is still written.
            if (FeatureType.getByGeometryType(feature.getGeometry().getType()) != featureClass.getFeatureType()) {
                log.warn("几何类型不一致：" + feature.getGeometry().getType() + "->" + featureClass.getFeatureType());
            }
            // Cloned because SetGeometryDirectly hands ownership of the geometry to the OGR
            // feature; the clone leaves the caller's geometry as it was.
            org.gdal.ogr.Geometry g = ((org.gdal.ogr.Geometry) (feature.getGeometry().getObject())).Clone();
            // The copy is forced to the feature class's coordinate dimension. For example, a 3D
            // geometry written to an XY class is set to dimension 2.
            int dimension = getCoordinateDimension(featureClass.getCoordinateType());
            if (g.GetCoordinateDimension() != dimension) {
                g.SetCoordinateDimension(dimension);
            }
            newFeature.SetGeometryDirectly(g);
        }

        boolean result = layer.CreateFeature(newFeature) == 0;
        // The result is kept before the native feature is freed, so the return value survives the
        // delete.
        newFeature.delete();
        return result;
    }

    @Override
    public boolean updateFeature(IFeature feature) {
        // Replaces the attributes of the feature read last, and its geometry too when one is
        // given; a null geometry leaves the stored geometry as it is.
        setFieldValues(currentFeature, feature);

        if (feature.getGeometry() != null) {
            org.gdal.ogr.Geometry g = ((org.gdal.ogr.Geometry) (feature.getGeometry().getObject())).Clone();
            int dimension = getCoordinateDimension(featureClass.getCoordinateType());
            if (g.GetCoordinateDimension() != dimension) {
                g.SetCoordinateDimension(dimension);
            }
            currentFeature.SetGeometryDirectly(g);
        }
        int result = layer.SetFeature(currentFeature);
        // After the write, the native feature is freed and currentFeature is cleared, so another
        // update or delete needs a new read.
        currentFeature.delete();
        currentFeature = null;
        return result == 0;
    }

    @Override
    public boolean deleteFeature() {
        return layer.DeleteFeature(currentFeature.GetFID()) == 0;
    }


    /**
     * Maps the coordinate type to an OGR coordinate dimension: XY gives 2, Z and M give 3, ZM
     * gives 4, and any other value falls back to 2.
     */
    private int getCoordinateDimension(CoordinateType coordinateType) {
        int dimension = 2;
        switch (coordinateType) {
            case XY:
                dimension = 2;
                break;
            case Z:
                dimension = 3;
                break;
            case M:
                dimension = 3;
                break;
            case ZM:
                dimension = 4;
                break;
            default:
                break;
        }
        return dimension;
    }

    /**
     * Walks the OGR feature's fields and fills each one by name from the input row, converting the
     * value to the OGR field type. Field types that the switch does not list keep their earlier
     * value.
     */
    private void setFieldValues(org.gdal.ogr.Feature ogrFeature, IRow inputFeature) {
        for (int i = 0; i < ogrFeature.GetFieldCount(); i++) {
            FieldDefn fieldDefn = ogrFeature.GetFieldDefnRef(i);
            String fieldName = fieldDefn.GetName();

            //找到匹配的输入值
            Object matchValue = inputFeature.getValue(fieldName);
            // A missing or null input value sets the field null rather than leaving it unchanged.
            if (matchValue == null) {
                ogrFeature.SetFieldNull(i);
                continue;
            }
            //类型必须兼容
            switch (ogrFeature.GetFieldType(i)) {
                // Integer fields accept any numeric type and narrow Long, Double, Float and
                // BigDecimal with intValue, so 3.9 is stored as 3; any other object is passed in
                // its string form.
                case 0:
                    //OFTInteger
                    if (matchValue instanceof Integer) {
                        ogrFeature.SetField(i, (Integer) matchValue);
                    } else if (matchValue instanceof Short) {
                        ogrFeature.SetField(i, (Short) matchValue);
                    } else if (matchValue instanceof Long) {
                        ogrFeature.SetField(i, ((Long) matchValue).intValue());
                    } else if (matchValue instanceof Double) {
                        ogrFeature.SetField(i, ((Double) matchValue).intValue());
                    } else if (matchValue instanceof Float) {
                        ogrFeature.SetField(i, ((Float) matchValue).intValue());
                    } else if (matchValue instanceof BigDecimal) {
                        ogrFeature.SetField(i, ((BigDecimal) matchValue).intValue());
                    } else {
                        ogrFeature.SetField(i, matchValue.toString());
                    }
                    break;
                // Objects that are not numbers go through Double.parseDouble, which throws
                // NumberFormatException for text such as "abc".
                case 2:
                    //OFTReal
                    if (matchValue instanceof Double) {
                        ogrFeature.SetField(i, (Double) matchValue);
                    } else if (matchValue instanceof Float) {
                        ogrFeature.SetField(i, (Float) matchValue);
                    } else if (matchValue instanceof BigDecimal) {
                        ogrFeature.SetField(i, ((BigDecimal) matchValue).doubleValue());
                    } else {
                        ogrFeature.SetField(i, Double.parseDouble(matchValue.toString()));
                    }
                    break;
                case 4:
                    //OFTString
                case 6:
                    //OFTWideString
                    if (matchValue instanceof String) {
                        ogrFeature.SetField(i, (String) matchValue);
                    } else {
                        ogrFeature.SetField(i, matchValue.toString());
                    }
                    break;
                // Only Date values are written; other values leave the field unchanged. A Calendar
                // in the default time zone splits the date into parts, and because MONTH counts
                // from zero, 1 is added (January becomes 1).
                case 9:
                    //OFTDate
                case 10:
                    //OFTTime
                case 11:
                    //OFTDateTime
                    if (matchValue instanceof Date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime((Date) matchValue);
                        ogrFeature.SetField(i,
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH),
                                cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE),
                                cal.get(Calendar.SECOND),
                                1);
                    }
                    break;
                // 64-bit integer fields widen Integer and Short, truncate Double, Float and
                // BigDecimal with longValue, and pass any other object as a string.
                case 12:
                    //OFTInteger64
                    if (matchValue instanceof Integer) {
                        ogrFeature.SetField(i, ((Integer) matchValue).longValue());
                    } else if (matchValue instanceof Short) {
                        ogrFeature.SetField(i, ((Short) matchValue).longValue());
                    } else if (matchValue instanceof Long) {
                        ogrFeature.SetField(i, ((Long) matchValue).longValue());
                    } else if (matchValue instanceof Double) {
                        ogrFeature.SetField(i, ((Double) matchValue).longValue());
                    } else if (matchValue instanceof Float) {
                        ogrFeature.SetField(i, ((Float) matchValue).longValue());
                    } else if (matchValue instanceof BigDecimal) {
                        ogrFeature.SetField(i, ((BigDecimal) matchValue).longValue());
                    } else {
                        ogrFeature.SetField(i, matchValue.toString());
                    }
                    break;
                // Binary fields are set from a hex string. Values that are not byte arrays are
                // encoded from the bytes of their string form in the platform's default charset.
                case 8:
                    //OFTBinary
                    if (matchValue instanceof byte[]) {
                        ogrFeature.SetFieldBinaryFromHexString(i, HexStrUtil.bytesToHexStr((byte[]) matchValue));
                    } else {
                        ogrFeature.SetFieldBinaryFromHexString(i, HexStrUtil.bytesToHexStr(matchValue.toString().getBytes()));
                    }
                    break;
            }
        }
    }
}

// Stand-in for a feature class of the maker's local file geodatabase: one shapefile, read and written through the
// ShapefileDataStore stand-in. Reading all features, counting them and updating them through a cursor are served;
// the other members throw UnsupportedOperationException.
package com.garralin.adf.dms.common.gis;

import static com.garralin.adf.dms.common.gis.ShpWorkspace.unsupported;

import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.cursor.Feature;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

class ShpFeatureClass implements IFeatureClass {
    private final File shp;
    private final ShapefileDataStore store;
    private final List<SimpleFeature> features = new ArrayList<>();
    private final Fields fields = new Fields();
    private String shapeFieldName;
    private boolean changed;

    /** The .dbf text is read in the charset its .cpg names, GBK when there is none. */
    ShpFeatureClass(File shp) {
        this.shp = shp;
        try {
            store = new ShapefileDataStore(shp.toURI().toURL());
            File cpg = sidecar(".cpg");
            store.setCharset(Charset.forName(cpg.exists() ? new String(Files.readAllBytes(cpg.toPath()), StandardCharsets.ISO_8859_1).trim() : "GBK"));
            try (SimpleFeatureIterator it = store.getFeatureSource().getFeatures().features()) {
                while (it.hasNext()) {
                    features.add(it.next());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!features.isEmpty()) {
            SimpleFeatureType type = features.get(0).getFeatureType();
            for (int i = 0; i < type.getAttributeCount(); i++) {
                fields.addField(new Field(type.getAttributeName(i), type.getAttributeName(i), fieldType(type.getBinding(i))));
            }
            shapeFieldName = type.getGeometryIndex() < 0 ? null : type.getAttributeName(type.getGeometryIndex());
        }
    }

    private File sidecar(String extension) {
        String path = shp.getPath();
        return new File(path.substring(0, path.length() - 4) + extension);
    }

    private static FieldType fieldType(Class<?> binding) {
        if (Geometry.class.isAssignableFrom(binding)) return FieldType.Shape;
        if (binding == Integer.class) return FieldType.Int;
        if (binding == Long.class) return FieldType.Long;
        if (binding == Double.class) return FieldType.Double;
        if (binding == Boolean.class) return FieldType.Boolean;
        if (Date.class.isAssignableFrom(binding)) return FieldType.DateTime;
        return FieldType.String;
    }

    /** As the GIS engine reads shapefiles: a one-part polygon or line comes as a Polygon or LineString. */
    private IFeature toFeature(int index) {
        SimpleFeature source = features.get(index);
        ShpFeature feature = new ShpFeature(index);
        for (int i = 0; i < fields.getFieldCount(); i++) {
            Object value = source.getAttribute(i);
            if (value instanceof Geometry) {
                Geometry geometry = (Geometry) value;
                boolean onePart = (geometry instanceof MultiPolygon || geometry instanceof MultiLineString) && geometry.getNumGeometries() == 1;
                value = GeometryFunc.createGeometryByObject(onePart ? geometry.getGeometryN(0) : geometry);
            }
            feature.setValue(i, value);
        }
        return feature;
    }

    /** Stores the features changed through cursors into the shapefile. */
    void flush() {
        if (!changed) {
            return;
        }
        try (FeatureWriter<SimpleFeatureType, SimpleFeature> writer = store.getFeatureWriter(store.getTypeNames()[0], Transaction.AUTO_COMMIT)) {
            for (int i = 0; writer.hasNext(); i++) {
                SimpleFeature target = writer.next();
                for (int f = 0; f < fields.getFieldCount(); f++) {
                    target.setAttribute(fields.getField(f).getName(), features.get(i).getAttribute(f));
                }
                writer.write();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        changed = false;
    }

    @Override
    public IFields getFields() {
        return fields;
    }

    @Override
    public ISpatialReferenceSystem getSpatialReferenceSystem() {
        File prj = sidecar(".prj");
        try {
            return prj.exists() ? SpatialReferenceSystemFunc.createSpatialReference(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1)) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Only the whole layer (no filter) is counted and searched. */
    @Override
    public long featureCount(IQueryFilter queryFilter) {
        if (queryFilter != null) throw unsupported();
        return features.size();
    }

    @Override
    public Long getDataCount() {
        return featureCount(null);
    }

    @Override
    public IFeatureCursor searchFeature(IQueryFilter queryFilter) {
        if (queryFilter != null) throw unsupported();
        return new IFeatureCursor() {
            private int next;

            @Override
            public IFeature nextFeature() {
                return next < features.size() ? toFeature(next++) : null;
            }

            /** The feature's values replace the stored ones; they reach the file on release or when the workspace closes. */
            @Override
            public boolean updateFeature(IFeature feature) {
                SimpleFeature target = features.get(((ShpFeature) feature).index);
                for (int f = 0; f < fields.getFieldCount(); f++) {
                    Object value = feature.getValue(f);
                    target.setAttribute(fields.getField(f).getName(), value instanceof IGeometry ? ((IGeometry) value).getObject() : value);
                }
                changed = true;
                return true;
            }

            @Override
            public void release() {
                flush();
            }

            @Override public IFields getFields() { throw unsupported(); }
            @Override public boolean insertFeature(IFeature feature) { throw unsupported(); }
            @Override public boolean deleteFeature() { throw unsupported(); }
        };
    }

    /** A feature read from this class, knowing its record. */
    private class ShpFeature extends Feature {
        private final int index;

        ShpFeature(int index) {
            super(ShpFeatureClass.this, null, ShpFeatureClass.this.shapeFieldName, ShpFeatureClass.this.fields);
            this.index = index;
        }
    }

    @Override public IFeatureWorkspace getWorkspace() { throw unsupported(); }
    @Override public String getName() { throw unsupported(); }
    @Override public String getAliasName() { throw unsupported(); }
    @Override public String getFullName() { throw unsupported(); }
    @Override public GeoDatasetType getType() { throw unsupported(); }
    @Override public String getParentDatasetName() { throw unsupported(); }
    @Override public List<IGeoDataset> getSubsets() { throw unsupported(); }
    @Override public boolean canDelete() { throw unsupported(); }
    @Override public boolean delete() { throw unsupported(); }
    @Override public boolean alterAliasName(String newAliasName) { throw unsupported(); }
    @Override public Long getDataSize() { throw unsupported(); }
    @Override public String getOidFieldName() { throw unsupported(); }
    @Override public boolean addField(IField field) { throw unsupported(); }
    @Override public boolean alterField(String oldFieldName, IField newField) { throw unsupported(); }
    @Override public boolean alterFieldAliasName(String fieldName, String aliasName) { throw unsupported(); }
    @Override public boolean deleteField(String fieldName) { throw unsupported(); }
    @Override public IRow createRow() { throw unsupported(); }
    @Override public IRow getRow(Object oid) { throw unsupported(); }
    @Override public long count(IQueryFilter queryFilter) { throw unsupported(); }
    @Override public ICursor searchRow(IQueryFilter queryFilter) { throw unsupported(); }
    @Override public ICursor insertRow() { throw unsupported(); }
    @Override public ICursor batchInsertRow() { throw unsupported(); }
    @Override public ICursor updateRow(IQueryFilter queryFilter) { throw unsupported(); }
    @Override public boolean deleteRow(Object oid) { throw unsupported(); }
    @Override public long deleteRow(IQueryFilter queryFilter) { throw unsupported(); }
    @Override public IEnvelope getExtent() { throw unsupported(); }
    @Override public FeatureType getFeatureType() { throw unsupported(); }
    @Override public GeometryType getGeometryType() { throw unsupported(); }
    @Override public Double getTolerance() { throw unsupported(); }
    @Override public CoordinateType getCoordinateType() { throw unsupported(); }
    @Override public String getShapeFieldName() { throw unsupported(); }
    @Override public String getSubTypeFieldName() { throw unsupported(); }
    @Override public IEnvelope updateExtent() { throw unsupported(); }
    @Override public boolean changeExtent(IEnvelope extent) { throw unsupported(); }
    @Override public boolean createSpatialIndex() { throw unsupported(); }
    @Override public boolean deleteSpatialIndex() { throw unsupported(); }
    @Override public IFeature getFeature(Object oid) { throw unsupported(); }
    @Override public IFeature createFeature() { throw unsupported(); }
    @Override public IFeatureCursor insertFeature() { throw unsupported(); }
    @Override public IFeatureCursor batchInsertFeature() { throw unsupported(); }
    @Override public IFeatureCursor updateFeature(IQueryFilter queryFilter) { throw unsupported(); }
    @Override public boolean deleteFeature(Object oid) { throw unsupported(); }
    @Override public long deleteFeature(IQueryFilter queryFilter) { throw unsupported(); }
}

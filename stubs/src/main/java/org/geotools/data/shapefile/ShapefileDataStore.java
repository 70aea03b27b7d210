// Stand-in for GeoTools' ShapefileDataStore: reads and writes an ESRI shapefile (.shp/.shx geometry, .dbf attributes, .prj CRS).
package org.geotools.data.shapefile;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class ShapefileDataStore {
    private final File shp;
    private final String base;
    private final String typeName;
    private Charset charset = StandardCharsets.ISO_8859_1;
    private SimpleFeatureType schema;

    public ShapefileDataStore(URL url) throws IOException {
        try {
            shp = new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Not a file URL: " + url, e);
        }
        String path = shp.getPath();
        base = path.toLowerCase().endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
        typeName = new File(base).getName();
    }

    /** Charset of the .dbf text; ISO-8859-1 unless set. */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }

    public String[] getTypeNames() {
        return new String[] {typeName};
    }

    /** Writes an empty shapefile (.shp, .shx, .dbf, and .prj when the type has a CRS) for the type. */
    public void createSchema(SimpleFeatureType type) throws IOException {
        schema = type;
        store(new ArrayList<>(), type);
    }

    /**
     * Each call to the source reads every feature into memory at once, and every iterator taken
     * from the collection it returns draws from that one shared pass, so a second iterator goes on
     * where the first stopped. GeoTools instead reads records from the files as its iterator
     * advances and starts a fresh read for each iterator.
     */
    public SimpleFeatureSource getFeatureSource() {
        return () -> {
            Iterator<SimpleFeature> features = load().iterator();
            return () -> new SimpleFeatureIterator() {
                @Override
                public boolean hasNext() {
                    return features.hasNext();
                }

                @Override
                public SimpleFeature next() throws NoSuchElementException {
                    return features.next();
                }

                // Nothing is held open here, so close has nothing to release. GeoTools closes the
                // open file readers at this point.
                @Override
                public void close() {
                }
            };
        };
    }

    /** Hands out the stored features, then new ones; on close the kept ones replace the file's content. */
    public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriter(String typeName, Transaction transaction) throws IOException {
        if (!this.typeName.equals(typeName)) throw new IOException("No feature type " + typeName + " in " + shp);
        List<SimpleFeature> stored = shp.exists() ? load() : new ArrayList<>();
        SimpleFeatureType type = schema;
        if (type == null) throw new IOException("No schema for " + shp + ": createSchema first");
        Iterator<SimpleFeature> existing = stored.iterator();
        List<SimpleFeature> kept = new ArrayList<>();
        return new FeatureWriter<SimpleFeatureType, SimpleFeature>() {
            private SimpleFeature current;

            @Override
            public boolean hasNext() {
                return existing.hasNext();
            }

            @Override
            public SimpleFeature next() {
                write();
                current = existing.hasNext() ? existing.next() : new SimpleFeatureImpl(type, new Object[type.getAttributeCount()]);
                return current;
            }

            @Override
            public void write() {
                if (current != null) kept.add(current);
                current = null;
            }

            @Override
            public void close() throws IOException {
                existing.forEachRemaining(kept::add);
                store(kept, type);
            }
        };
    }

    /** Nothing stays open between calls, so there is nothing to release. */
    public void dispose() {
    }

    private File sidecar(String extension) {
        return new File(base + extension);
    }

    private void store(List<SimpleFeature> features, SimpleFeatureType type) throws IOException {
        int geometryIndex = type.getGeometryIndex();
        List<Geometry> geometries = new ArrayList<>();
        for (SimpleFeature feature : features) geometries.add((Geometry) feature.getDefaultGeometry());
        int shapeType = ShapeCodec.shapeType(geometryIndex < 0 ? null : type.getBinding(geometryIndex), geometries);
        ShapeCodec.write(shp, sidecar(".shx"), shapeType, geometries);

        List<DBFField> fields = new ArrayList<>();
        List<Integer> columns = new ArrayList<>();
        for (int i = 0; i < type.getAttributeCount(); i++) {
            if (i == geometryIndex) continue;
            fields.add(dbfField(type.getAttributeName(i), type.getBinding(i)));
            columns.add(i);
        }
        if (fields.isEmpty()) {
            // a .dbf without columns (JavaDBF refuses those): 32-byte header, terminator, one deletion flag per record, end mark
            ByteBuffer dbf = ByteBuffer.allocate(34 + features.size()).order(ByteOrder.LITTLE_ENDIAN);
            LocalDate today = LocalDate.now();
            dbf.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue()).put((byte) today.getDayOfMonth());
            dbf.putInt(features.size()).putShort((short) 33).putShort((short) 1).position(32);
            dbf.put((byte) 0x0D);
            for (int i = 0; i < features.size(); i++) dbf.put((byte) ' ');
            dbf.put((byte) 0x1A);
            Files.write(sidecar(".dbf").toPath(), dbf.array());
        } else try (FileOutputStream out = new FileOutputStream(sidecar(".dbf"))) {
            DBFWriter dbf = new DBFWriter(out, charset);
            dbf.setFields(fields.toArray(new DBFField[0]));
            for (SimpleFeature feature : features) {
                Object[] row = new Object[columns.size()];
                for (int c = 0; c < row.length; c++) {
                    Object value = feature.getAttribute(columns.get(c));
                    boolean text = fields.get(c).getType() == DBFDataType.CHARACTER;
                    row[c] = value != null && text ? value.toString() : value;
                }
                dbf.addRecord(row);
            }
            dbf.close();
        }
        CoordinateReferenceSystem crs = type.getCoordinateReferenceSystem();
        if (crs != null) Files.write(sidecar(".prj").toPath(), crs.toWKT().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static DBFField dbfField(String name, Class<?> binding) {
        if (binding == Integer.class || binding == Short.class || binding == Byte.class) return new DBFField(name, DBFDataType.NUMERIC, 9, 0);
        if (binding == Long.class) return new DBFField(name, DBFDataType.NUMERIC, 19, 0);
        if (Number.class.isAssignableFrom(binding)) return new DBFField(name, DBFDataType.NUMERIC, 24, 15);
        if (binding == Boolean.class) return new DBFField(name, DBFDataType.LOGICAL);
        if (Date.class.isAssignableFrom(binding)) return new DBFField(name, DBFDataType.DATE);
        return new DBFField(name, DBFDataType.CHARACTER, 254);
    }

    /** Reads every feature; the type is "the_geom" followed by the .dbf columns, with the .prj CRS. */
    private List<SimpleFeature> load() throws IOException {
        List<Geometry> geometries = ShapeCodec.read(shp, JTSFactoryFinder.getGeometryFactory());
        List<String> names = new ArrayList<>();
        List<Class<?>> bindings = new ArrayList<>();
        names.add("the_geom");
        bindings.add(geometryBinding(ShapeCodec.readType(shp)));
        List<Object[]> rows = new ArrayList<>();
        File dbfFile = sidecar(".dbf");
        byte[] dbfBytes = dbfFile.exists() ? Files.readAllBytes(dbfFile.toPath()) : new byte[0];
        if (dbfBytes.length > 10 && ((dbfBytes[8] & 0xFF) | (dbfBytes[9] & 0xFF) << 8) > 33) {
            try (InputStream in = new ByteArrayInputStream(dbfBytes)) {
                DBFReader dbf = new DBFReader(in, charset);
                for (int i = 0; i < dbf.getFieldCount(); i++) {
                    names.add(dbf.getField(i).getName());
                    bindings.add(attributeBinding(dbf.getField(i)));
                }
                Object[] row;
                while ((row = dbf.nextRecord()) != null) rows.add(row);
            }
        }
        CoordinateReferenceSystem crs = null;
        File prj = sidecar(".prj");
        if (prj.exists()) {
            try {
                crs = CRS.parseWKT(new String(Files.readAllBytes(prj.toPath()), StandardCharsets.ISO_8859_1).trim());
            } catch (FactoryException e) {
                crs = null;
            }
        }
        SimpleFeatureType type = new SimpleFeatureType(typeName, crs, names, bindings);
        if (schema == null) schema = type;
        List<SimpleFeature> features = new ArrayList<>();
        for (int f = 0; f < geometries.size(); f++) {
            Object[] values = new Object[names.size()];
            values[0] = geometries.get(f);
            Object[] row = f < rows.size() ? rows.get(f) : new Object[0];
            for (int c = 0; c < row.length && c + 1 < values.length; c++) values[c + 1] = number(row[c], bindings.get(c + 1));
            features.add(new SimpleFeatureImpl(type, values));
        }
        return features;
    }

    private static Class<?> geometryBinding(int shapeType) {
        switch (shapeType % 10) {
            case ShapeCodec.POINT:
                return Point.class;
            case ShapeCodec.MULTIPOINT:
                return MultiPoint.class;
            case ShapeCodec.ARC:
                return MultiLineString.class;
            case ShapeCodec.POLYGON:
                return MultiPolygon.class;
            default:
                return Geometry.class;
        }
    }

    private static Class<?> attributeBinding(DBFField field) {
        switch (field.getType()) {
            case NUMERIC:
            case FLOATING_POINT:
            case LONG:
            case DOUBLE:
            case CURRENCY:
                if (field.getDecimalCount() > 0 || field.getType() == DBFDataType.DOUBLE) return Double.class;
                return field.getLength() < 10 ? Integer.class : Long.class;
            case LOGICAL:
                return Boolean.class;
            case DATE:
            case TIMESTAMP:
                return Date.class;
            default:
                return String.class;
        }
    }

    /** .dbf numbers come as BigDecimal and the like: give them the column's Java type. */
    private static Object number(Object value, Class<?> binding) {
        if (!(value instanceof Number) || binding.isInstance(value)) return value;
        Number number = (Number) value;
        if (binding == Integer.class) return number.intValue();
        if (binding == Long.class) return number.longValue();
        if (binding == Double.class) return number.doubleValue();
        return value;
    }
}

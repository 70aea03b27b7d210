/*
 * Turns WKT text into JTS geometries and back, reprojects longitude/latitude geometries into
 * metre-based coordinates, and exports record lists as shapefiles. Metre work follows one path:
 * the centroid longitude picks a 3-degree zone in getProjectiveNoByLongitude,
 * findTargetProjectiveCRS fills the Gauss-Kruger template for that zone, and bufferGeometry and
 * the one-argument transform use the result. writeShape builds its feature type with createType
 * and the CGCS2000 system from getCGCS200CRS, then parses each record's geometry through
 * wktToGeometry. Every member is static, and the only shared state is the constant fields.
 */
package com.garralin.ns.base.util;

import com.garralin.ns.base.enums.ShapeType;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.springframework.util.Assert;

public class GeometryUtils {
    /**
     * Default SRID that wktToGeometry stamps when the caller passes null; writeShape always passes
     * it explicitly.
     */
    public final static Integer GEOMETRY_SRID = 4490;

    /**
     * 投影坐标系模板
     */
    private final static String projectiveCoordinateSystems = "PROJCS[\"CGCS2000_3_Degree_GK_Zone_%d\",GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0]," +
            "UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",%d500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%d],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0]," +
            "UNIT[\"Meter\",1.0]]";
    /**
     * CGCS2000大地坐标系
     */
    private final static String cgcsGeo = "GEOGCS[\"GCS_CGCS_2000\",DATUM[\"D_GCS_CGCS_2000\",SPHEROID[\"D_China_2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";


    /**
     * 缓冲区半径,单位为度(相当于3米)
     */
    public static final Double DEFAULT_BUFFER=2.697963123853744E-5;


    /**
     * wkt解析为Geometry
     * wkt示例：SRID=4326;MULTIPOLYGON(((3733678 3623354, 3733725 3632480, 3717921 3632160, 3718146 3623241, 3733678 3623354)))
     * 空间参考号+分号+wkt字符串
     */
    public static Geometry wktToGeometry(String wkt,Integer spatialReferenceSystemId) throws ParseException {
        // Blank or null input fails here with IllegalArgumentException from Spring's Assert,
        // before any parsing.
        Assert.isTrue(StringUtils.isNotBlank(wkt),"参数wkt不能为空！");

        //如果带空间参考号,先去掉它
        String[] sections=wkt.split(";");
        // Only the text after the last semicolon is parsed, so "SRID=4326;POINT(1 2)" becomes
        // "POINT(1 2)"; the SRID written in the string is discarded, not applied.
        String coordinates = sections.length>1?sections[sections.length-1]:wkt;

        WKTReader reader = new WKTReader();
        Geometry geometry=reader.read(coordinates);
        // The SRID comes only from the argument, falling back to GEOMETRY_SRID when it is null.
        geometry.setSRID(spatialReferenceSystemId==null?GEOMETRY_SRID:spatialReferenceSystemId);
        return geometry;
    }

    /**
     * wkt转为Geometry
     */
    public static Geometry wktToGeometry(String wkt) throws Exception {
        // Unlike the two-argument overload, the text goes to the reader unchanged, with no prefix
        // stripped and no SRID set on the result.
        WKTReader reader = new WKTReader();
        Geometry geometry=reader.read(wkt);
        return geometry;
    }

    /**
     * Geometry转为wkt
     */
    public static String geometryToWkt( Geometry geometry){
        WKTWriter writer=new WKTWriter();
        return writer.write(geometry);
    }


    /**
     * 做单位为米的缓冲区
     */
    public static Geometry bufferGeometry(Geometry geometry, int buffer) throws Exception {

        // A null geometry is rejected here; the centroid's X coordinate is read as a longitude to
        // pick the projection zone.
        if(geometry!=null && geometry.getCentroid()!=null){
            //原始坐标系
            CoordinateReferenceSystem sourceCrs = DefaultGeographicCRS.WGS84;

            //目标坐标系
            CoordinateReferenceSystem destCRS=findTargetProjectiveCRS(geometry.getCentroid().getX());
            // Projecting into the zone's Gauss-Kruger system makes the coordinates metres, so the
            // buffer distance below is in metres rather than degrees; the true flag asks GeoTools
            // for a lenient transform when datum-shift information is missing.
            MathTransform transform = CRS.findMathTransform(sourceCrs, destCRS, true);
            Geometry newGeo = JTS.transform(geometry, transform);

            // Buffers by the given number of metres in projected space, e.g. 3 gives a 3-metre
            // band around the shape.
            newGeo=newGeo.buffer(buffer);

            //换回4326
            transform = CRS.findMathTransform(destCRS,sourceCrs, true);
            // The inverse transform returns the buffered shape to longitude/latitude, so callers
            // get back the same kind of coordinates they passed in.
            newGeo = JTS.transform(newGeo, transform);
            return newGeo;
        }else
            throw new IllegalArgumentException("geometry对象或中心点为空");
    }

    /**
     * 通过中心经度计算带号
     */
    public static int getProjectiveNoByLongitude(Double longitude){
        if(longitude==null)
              throw new IllegalArgumentException("经度不能为空");
        // Zones are 3 degrees wide, with boundaries at 1.5, 4.5 and so on; for longitude 117.2,
        // (117.2 - 1.5) / 3 = 38.57, truncated to 38, plus 1 gives zone 39.
        return (int) ((longitude - 1.5) / 3) + 1;
    }

    /**
     * 根据经度获取目标投影坐标系
     */
    public static CoordinateReferenceSystem findTargetProjectiveCRS(Double longitude) throws FactoryException {
        int projectionNo = getProjectiveNoByLongitude(longitude);
        // Zone numbers above 60 yield null instead of a CRS.
        if(projectionNo>60) return null;
        // The zone number fills the name, is prefixed to the false easting, and times three gives
        // the central meridian; zone 39 yields easting 39500000.0 and meridian 117.
        String wkt=String.format(projectiveCoordinateSystems,projectionNo, projectionNo, projectionNo * 3);
        CoordinateReferenceSystem destCRS=CRS.parseWKT(wkt);
        return destCRS;
    }

    /**
     * 获取wkt对应的Geometry类型
     */
    public static ShapeType getShapeTypeByWkt(String wkt){
        if(StringUtils.isBlank(wkt))
            return null;
        // The type name is the text before the first parenthesis, trimmed and upper-cased, so
        // "polygon ((...))" matches POLYGON.
        String type=wkt.substring(0,wkt.indexOf("("));
        switch (type.trim().toUpperCase()){
            case "POINT":
                return ShapeType.POINT;
            case "LINESTRING":
                return ShapeType.LINE_STRING;
            case "MULTILINESTRING":
                return ShapeType.MULTI_LINE_STRING;
            case "POLYGON":
                return ShapeType.POLYGON;
            case "MULTIPOLYGON":
                return ShapeType.MULTI_POLYGON;
        }
       // Any other name, such as MULTIPOINT or a string starting with an SRID prefix, returns
       // null.
       return null;
    }

    /**
     * 经纬度坐标系转投影坐标系
     *
     * @param geometry 经纬度坐标系几何对象
     * @return 投影坐标系几何对象
     * @throws FactoryException
     * @throws TransformException
     */
    public static Geometry transform(Geometry geometry) throws FactoryException, TransformException {
        // Same projection step as bufferGeometry, but with no buffer and no return trip: the
        // result stays in the zone's metre coordinates.
        if (geometry!=null && geometry.getCentroid() != null) {
            //原始坐标系
            CoordinateReferenceSystem sourceCrs = DefaultGeographicCRS.WGS84;

            //目标坐标系
            CoordinateReferenceSystem destCRS=findTargetProjectiveCRS(geometry.getCentroid().getX());
            MathTransform transform = CRS.findMathTransform(sourceCrs, destCRS, true);
            return JTS.transform(geometry, transform);
        } else
            throw new IllegalArgumentException("geometry对象或中心点为空");
    }


    /**
     * GeoTools 坐标转换
     * @param geom       几何对象
     * @param sourceSRID 原来坐标系的SRID
     * @param targetSRID 目标的SRID
     * @return 转换后的几何对象
     * @throws Exception 异常
     */
    public static Geometry transform(Geometry geom, int sourceSRID, int targetSRID)throws Exception {
        // 构造空间参考
        CoordinateReferenceSystem sourceCRS = CRS.decode("EPSG:" + sourceSRID, true);
        // Both codes are decoded with longitude-first axis order, so geographic geometries must
        // hold x as longitude and y as latitude; the transform lookup below uses no lenient flag.
        CoordinateReferenceSystem targetCRS = CRS.decode("EPSG:" + targetSRID, true);

        // 转换操作对象
        MathTransform transform = CRS.findMathTransform(sourceCRS, targetCRS);

        // 坐标转换
        Geometry result = JTS.transform(geom, transform);
        return result;
    }

    /**
     * 计算两个多边形的重叠比
     */
    public static Double calcOverlayRate(Geometry geometry1,Geometry geometry2){
        Double rate=null;
        Geometry overlay=geometry1.intersection(geometry2);
        if(overlay!=null){
            // The ratio is taken relative to geometry1's area only, so swapping the arguments
            // changes the result; e.g. a 50-unit overlap of a 100-unit and a 200-unit shape gives
            // 0.5 or 0.25.
            rate=overlay.getArea()/geometry1.getArea();
        }
        return rate;
    }

    /**
     * 获取CGCS2000大地坐标系
     * @throws FactoryException
     */
    public static CoordinateReferenceSystem getCGCS200CRS() throws FactoryException {
        // Parsed fresh from the cgcsGeo text on every call; writeShape uses it as the shapefile's
        // declared coordinate system.
        return CRS.parseWKT(cgcsGeo);
    }

    /**
     * 生成shapefile文件
     *
     * @param shpPath   生成的shp的路径
     * @param encode    编码，默认为系统默认编码
     * @param geoType   几何类型，默认MultiPolygon，Point、MultiPoint、LineString、MultiLineString、Polygon、MultiPolygon可选
     * @param shpKey    作为图形的字段，shp文件里对应the_geom字段
     * @param attrKeys  属性字段,字段名不能超过10位，否则抛出异常
     * @param data      数据
     */
    public static void writeShape(String shpPath, String encode, String geoType, String shpKey, List<String> attrKeys, List<Map<String, Object>> data)
            throws Exception {
        // 判断encode和geoType是否为空
        if (StringUtils.isEmpty(encode)) {
            // Defaults are the platform charset for attribute text, MultiPolygon geometry, and
            // "wkt" as the key holding each record's geometry text.
            encode = Charset.defaultCharset().toString();
        }
        if (StringUtils.isEmpty(geoType)) {
            geoType = "MultiPolygon";
        }
        if(StringUtils.isEmpty(shpKey))
            shpKey = "wkt";
        // Lengths are checked before shpKey is removed, so the geometry key is checked too when it
        // is in the list; 10 is the DBF field-name limit.
        for (String key:attrKeys) {
            if(key.length()>10)
                throw new RuntimeException("字段【"+key+"】长度超过10位！");
        }
        // Removes the geometry key from the caller's own list so it is not also written as a text
        // attribute; the list must be modifiable.
        attrKeys.remove(shpKey);
        // With no records, nothing is created on disk, not even an empty file.
        if (data == null || data.size() == 0) {
            return;
        }

        // 1.首先创建shape文件对象
        File file = new File(shpPath);
        if (!file.exists()) {
            file.createNewFile();
        }

        // 设置Shape文件参数
        Map<String, Serializable> params = new HashMap<>();
        // The data store is opened on the file URL; GeoTools writes the companion shapefile parts
        // next to this path.
        params.put(ShapefileDataStoreFactory.URLP.key, file.toURI().toURL());
        ShapefileDataStore ds = (ShapefileDataStore) new ShapefileDataStoreFactory().createNewDataStore(params);

        FeatureWriter<SimpleFeatureType, SimpleFeature> writer;
        try {
            // 2.如果要写入内容，先定义要素类型
            SimpleFeatureTypeBuilder tb = new SimpleFeatureTypeBuilder();
            // 设置坐标系
            tb.setCRS(getCGCS200CRS());
            // 设置名称
            tb.setName("shapefile");

            // 要素类(geomType)：点(Point.class)、线(LineString.class)、面(Polygon.class)
            tb = createType(tb, geoType);
            // 添加属性字段
            for (String field : attrKeys) {
                // Attribute columns are declared as strings under upper-cased names, and the write
                // loop upper-cases the same way so the names line up.
                tb.add(field.toUpperCase(), String.class);
            }
            ds.createSchema(tb.buildFeatureType());

            // 3.处理字符编码
            Charset charset = Charset.forName(encode);
            ds.setCharset(charset);

            // 4.进行实际要素的写入，将要写入的要素放到writer，建立Feature对象
            // 设置writer
            writer = ds.getFeatureWriter(ds.getTypeNames()[0], Transaction.AUTO_COMMIT);
        } catch (Exception e) {
            // If the schema, charset or writer setup fails, the store is released before
            // rethrowing; writer is only assigned once this block succeeds.
            ds.dispose();
            throw e;
        }

        try{
            // 写下一条
            for (Map<String, Object> map : data) {
                SimpleFeature feature = writer.next();
                // Each record's geometry text is parsed with any SRID prefix stripped and tagged
                // with GEOMETRY_SRID; the map must hold a String under shpKey.
                feature.setAttribute("the_geom", wktToGeometry((String) map.get(shpKey),GEOMETRY_SRID));
                for (String key : attrKeys) {
                    Object o1 = map.get(key);
                    // Values are looked up by the original key but stored under the upper-cased
                    // column name; a missing key gives a null attribute.
                    feature.setAttribute(key.toUpperCase(), o1);
                }
            }
            writer.write();
        }catch (Exception ex) {
            // Any failure while writing is rethrown unchecked, and the finally block still closes
            // the writer and disposes of the store.
            throw new RuntimeException(ex);
        } finally {
            writer.close();
            ds.dispose();
        }
    }

    /**
     * Adds the geometry attribute under the name the_geom, which writeShape later fills, choosing
     * the JTS class by a case-insensitive match on the type name.
     */
    private static SimpleFeatureTypeBuilder createType(SimpleFeatureTypeBuilder tb, String type) throws Exception {
        // 要素类(geomType)：点(Point.class)、线(LineString.class)、面(Polygon.class)
        if ("Polygon".equalsIgnoreCase(type)) {
            tb.add("the_geom", Polygon.class);
        } else if ("MultiPolygon".equalsIgnoreCase(type)) {
            tb.add("the_geom", MultiPolygon.class);
        } else if ("Point".equalsIgnoreCase(type)) {
            tb.add("the_geom", Point.class);
        } else if ("MultiPoint".equalsIgnoreCase(type)) {
            tb.add("the_geom", MultiPoint.class);
        } else if ("LineString".equalsIgnoreCase(type)) {
            tb.add("the_geom", LineString.class);
        } else if ("MultiLineString".equalsIgnoreCase(type)) {
            tb.add("the_geom", MultiLineString.class);
        } else {
            // Unknown names throw here, and writeShape's first try block catches this to dispose
            // of the store before rethrowing.
            throw new Exception("Geometry中没有该类型：" + type);
        }
        return tb;
    }
}

/*
 * Converts spatial input files into WKT geometries with their attributes, returned in result maps
 * that carry a status field. readValidShp2WKT2 opens a shapefile and picks the attribute charset
 * from the header of the companion .dbf. It then checks the required attribute names against the
 * first feature, and reprojects every feature through lonlat2WebMactor while growing one combined
 * bounding box. readTxt2WKT parses a key=value header plus comma-separated parcel and vertex lines
 * into a JSON structure, converting Gauss projected coordinates when needed, and dk2Geometry then
 * folds each parcel's rings into one geometry.
 */
package com.garralin.ns.smart.zntsnew.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.base.util.GaussXY2BL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.geotools.data.PrjFileReader;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.springframework.util.StringUtils;

public class ShpUtils {
    private static final String DEFAULT_CHARSET = "gb2312";
    /**
     * When the caller gives no required names, this list is checked instead; while it is empty,
     * validatePropKeys reports nothing missing.
     */
    private static final List<String> propKeyList = new ArrayList<>();



    /**
     * Returns status OK with bounds (minX, minY, maxX, maxY), geos (one WKT string per feature)
     * and properties (one map per feature holding its WKT under wkt plus each non-ignored
     * attribute as a string, null becoming an empty string), with geos and properties
     * index-aligned; any exception instead yields status FAILURE and its message. prjpath names
     * the .prj whose CRS is the source of the reprojection.
     */
    public static Map readValidShp2WKT2(String shpPath ,String prjpath , List<String> requiredPropList){
        Map rtnMap = new HashMap();
        // Geometry and area/length columns left out of each attribute map; names are compared
        // exactly, case included.
        String[] fieldIgnoreArr = {"Shape_Area", "the_geom","Shape_Le_1"};
        ShapefileDataStore shpDataStore = null;
        SimpleFeatureIterator itertor = null;
        try {
            List<Object> geoJsonMap = new ArrayList<>();
            List<Object> attrsMap = new ArrayList<>();

            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            File shpFile = new File(shpPath);
            // The store is disposed in the finally block, so it has to be assigned here before any
            // later step can throw.
            shpDataStore = (ShapefileDataStore)dataStoreFactory.createDataStore(shpFile.toURI().toURL());

            // Opens the attribute table beside the shapefile, found by replacing .shp in the path
            // with .dbf, only to read its header.
            InputStream dbf = new FileInputStream(shpPath.replace(".shp", ".dbf"));

            // dbf头第29字节为语言驱动标识，0x4d表示GB2312
            byte[] bytes = new byte[30];
            dbf.read(bytes);
            final byte b = bytes[29];
            // Any other code byte, including the zeros left by a read shorter than 30 bytes, falls
            // back to UTF-8; the charset is set before features are read so text attributes decode
            // with it.
            Charset charset = "4d".equals(Integer.toHexString(Byte.toUnsignedInt(b)))?Charset.forName("gb2312"):StandardCharsets.UTF_8;
            shpDataStore.setCharset(charset);

            dbf.close();


            SimpleFeatureSource featureSource = shpDataStore.getFeatureSource();
            // This iterator is opened before validation, which opens a second iterator of its own
            // on the same source to look at the first feature.
            itertor = featureSource.getFeatures().features();
            double[] bounds = new double[4];
            int i = 0;

            // 验证指定必须存在的字段列表
            if(null == requiredPropList || requiredPropList.size() == 0){
                // Reassigning the parameter affects only this call.
                requiredPropList = propKeyList;
            }


            // Any missing field aborts the whole import: the exception is caught below and becomes
            // a FAILURE result naming the fields, joined with the Chinese enumeration comma.
            List<String> notValidProps = validatePropKeys(featureSource , requiredPropList);
            if(notValidProps.size() > 0){
                String errMsg = String.join("、", notValidProps);
                throw new Exception(String.format("导入的shape数据缺少【 %s 】等必须属性字段!", errMsg));
            }

            SimpleFeature feature = null ;

            while(itertor.hasNext()){
                i++;
                feature = itertor.next();
                Geometry shape1 = (Geometry)feature.getDefaultGeometry();
                // Reprojects from the CRS in prjpath to CGCS2000 geographic coordinates, so bounds
                // and WKT are in degrees.
                Geometry shape = lonlat2WebMactor(shape1, prjpath);
                Map plotAttr = new HashMap(); // 属性参数


                // 提取范围
                Envelope envelope = shape.getEnvelopeInternal();
                // The first feature seeds bounds so the zero-filled array cannot drag the minimum
                // toward 0; the comparisons below then leave it unchanged for that feature.
                // Example: x ranges 10..12 then 9..11 give minX 9 and maxX 12.
                if(i==1){
                    bounds[0] = envelope.getMinX();
                    bounds[1] = envelope.getMinY();
                    bounds[2] = envelope.getMaxX();
                    bounds[3] = envelope.getMaxY();
                }
                bounds[0] = envelope.getMinX() < bounds[0] ? envelope.getMinX() : bounds[0];
                bounds[1] = envelope.getMinY() < bounds[1] ? envelope.getMinY() : bounds[1];
                bounds[2] = envelope.getMaxX() > bounds[2] ? envelope.getMaxX() : bounds[2];
                bounds[3] = envelope.getMaxY() > bounds[3] ? envelope.getMaxY() : bounds[3];


                Collection<Property> properties = feature.getProperties();
                Iterator<Property> iterator = properties.iterator();
                // wkt is put before the attributes are copied, so an attribute literally named wkt
                // would replace it.
                plotAttr.put("wkt", shape.toText());
                while (iterator.hasNext()){
                    Property property = iterator.next();
                    String propName = property.getName().getLocalPart();
                    Object propvalue = property.getValue() == null ? "" : property.getValue().toString();
                    if(!Arrays.asList(fieldIgnoreArr).contains(propName)){
                        plotAttr.put(propName, propvalue);
                    }
                }
                geoJsonMap.add(shape.toText());
                attrsMap.add(plotAttr);
            }
            rtnMap.put("bounds", bounds);
            rtnMap.put("geos", geoJsonMap);
            rtnMap.put("properties", attrsMap);
            // When the shapefile has no features, bounds stays all zeros and both lists are empty.
            rtnMap.put("fileType", "zip");
            rtnMap.put("status", "OK");
            rtnMap.put("message", "");

        }catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", e.getMessage());
        }finally {
            // The iterator is closed before the store is disposed, and both run whether or not the
            // import failed.
            if(itertor != null){
                itertor.close();
            }
            if(shpDataStore != null){
                shpDataStore.dispose();
            }
        }

        return rtnMap;
    }


    /**
     * Reads a text file in the charset guessed by EncodingDetect: lines with = after the first
     * character become header keys on the result object, lines ending with @ start a new parcel,
     * and other lines with at least four comma fields are vertices whose second field is the ring
     * index and whose third and fourth fields are coordinates. Returns geoJsonMap holding the
     * header plus geometries, one parcel object each with its rings; any parsing error is rethrown
     * as a RuntimeException.
     */
    public static Map readTxt2WKT(File file) throws Exception {
        Map rtnMap = new HashMap();
        FileInputStream fileInputStream = new FileInputStream(file);
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, EncodingDetect.detect(file.getPath()));
        BufferedReader reader = new BufferedReader(inputStreamReader);

        try{

            JSONObject xmxx = new JSONObject();
            JSONArray dkList = new JSONArray();
            xmxx.put("geometries",dkList);

            JSONObject curDk = null;
            JSONArray curRing  = null;
            String curRingIndex = null;

            String text = null;
            while ((text = reader.readLine()) != null){
                text = text.trim();
                if("".equals(text)) continue;

                // indexOf > 0 keeps a line starting with = out of the header. "key=" splits to one
                // element and "a=b=c" to three, so both store the key with a null value.
                if(text.indexOf("=")>0){
                    String[] pArry = text.split("=");
                    if(pArry.length == 0){
                        continue;
                    }
                    String key = pArry[0];

                    String value = null;

                    if(pArry.length == 2){
                        value = pArry[1];
                    }

                    xmxx.put(key, value == null?null : value.trim());
                }else{
                    String[] pointArry = text.split(",");
                    if(pointArry.length < 4){
                        continue;
                    }
                    // 地块起始处理：以@结尾
                    boolean bLandStart = text.endsWith("@");

                    if(bLandStart){
                        // 更新地块
                        curRingIndex = "-1";
                        curDk = new JSONObject();
                        // Empty count or area fields become 0 instead of failing to parse.
                        curDk.put("jzds", Integer.valueOf(StringUtils.isEmpty(pointArry[0])?0:Integer.parseInt(pointArry[0])));
                        curDk.put("dkmj", Double.valueOf(StringUtils.isEmpty(pointArry[1])?0:Double.parseDouble(pointArry[1]))); // 地块面积
                        curDk.put("dkbh", pointArry[2]);    // 地块编号
                        curDk.put("dkmc", pointArry[3]);    // 地块名称
                        curDk.put("txsx", pointArry[4]);    // 图形属性
                        curDk.put("tfh", pointArry[5]);     // 图幅号
                        curDk.put("dkyt", pointArry[6]);    // 地块用途

                        // Ten or more fields select the extended layout; fewer use field 7 as the
                        // remark.
                        if(pointArry.length > 9){
                            curDk.put("yuliu", pointArry[7]);    // 预留
                            curDk.put("tblx", pointArry[8]);
                            curDk.put("dlbm", pointArry[9]);    // 地类编码

                            // The length checks make fields 10 and 11 optional: with exactly ten
                            // fields both become 0.
                            curDk.put("gzqpjzldb",  Double.valueOf(pointArry.length <= 10 || StringUtils.isEmpty(pointArry[10])?0:Double.parseDouble(pointArry[10])));
                            curDk.put("gzhpjzldb", Double.valueOf(pointArry.length <= 11 || StringUtils.isEmpty(pointArry[11])?0:Double.parseDouble(pointArry[11])));
                            if(pointArry.length > 13){
                                // gddb is written only when there are more than thirteen fields,
                                // and it is null rather than 0 when empty.
                                curDk.put("gddb", StringUtils.isEmpty(pointArry[12])?null:Double.parseDouble(pointArry[12]));
                            }
                        }else{
                            curDk.put("bz",pointArry[7]);   // 备注
                        }


                        // Vertex lines append to this array through curDk, the most recent parcel.
                        curDk.put("rings", new JSONArray());    // 环集合

                        dkList.add(curDk);
                    }else{
                        String ringIndex = pointArry[1];
                        // 根据坐标系得到坐标转换方式：北京54、西安80、CGCS2000
                        String zbx = xmxx.get("坐标系").toString();
                        double[] cordinate = new double[]{new Double(pointArry[2]), new Double(pointArry[3])};
                        if(!zbx.contains("地理坐标系")){
                            // Beijing54 unless the name contains 80 or 2000, and 2000 wins when
                            // both appear; GaussToBL receives field 3 first and field 2 second,
                            // while geographic files keep field 2 then field 3 unchanged.
                            int num = GaussXY2BL.Beijing54;
                            num = zbx.contains("80")?GaussXY2BL.Xian80:num;
                            num = zbx.contains("2000")?GaussXY2BL.CGCS2000:num;
                            int mZoneWide = new Integer(xmxx.get("几度分带").toString());
                            cordinate = GaussXY2BL.GaussToBL(new Double(pointArry[3]), new Double(pointArry[2]), num, mZoneWide);
                        }

                        // A vertex opens a new ring whenever its ring index differs from the
                        // previous vertex line's, so one ring's vertices must be consecutive, and
                        // returning to an earlier index opens another ring.
                        if(!ringIndex.equals(curRingIndex)){
                            curRing = new JSONArray();
                            JSONArray rings = curDk.getJSONArray("rings");
                            rings.add(curRing);
                            curRingIndex = ringIndex;
                        }
                        curRing.add(cordinate);
                    }
                }
            }


            JSONObject curJSONOject = null;
            //创建GeometryFactory类，用于创建面
            GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory(null);
            // Geometries are built only after every line is read, because rings grow line by line;
            // a parcel without rings gets no wkt or DKAREA.
            for(int i=0;i<dkList.size();i++){
                curJSONOject = (JSONObject)dkList.get(i);
                Geometry geo = dk2Geometry(curJSONOject, geometryFactory);
                if(geo == null){
                    continue;
                }
                // Planar area in the units of the stored coordinates.
                double akArea = geo.getArea()/*算面积*/;
                String wkt = geo.toText();

                // 返回wkt
                curJSONOject.put("wkt", wkt);
                curJSONOject.put("DKAREA", akArea);
            }

            rtnMap.put("geoJsonMap", xmxx);
            rtnMap.put("fileType", "txt");
            rtnMap.put("status", "OK");
        }catch (Exception e){
            throw new RuntimeException(e);
        }finally {
            // Closed in reverse order of opening, also when parsing fails.
            reader.close();
            inputStreamReader.close();
            fileInputStream.close();
        }
        return rtnMap;
    }

    /**
     * Folds a parcel's rings in file order: the first becomes the base polygon, a later ring lying
     * wholly inside the current shape is subtracted as a hole, and any other ring is unioned in.
     * Example: outer square 0..10, then square 2..4, gives the outer square with a hole. Returns
     * null when there are no rings; JTS rejects a ring that is not closed or has fewer than four
     * points, which fails readTxt2WKT.
     */
    private static Geometry dk2Geometry(JSONObject dkJSONObj , GeometryFactory geometryFactory){
        JSONArray dkRings = (JSONArray)dkJSONObj.get("rings");
        Geometry dkGeometry = null;
        for(int j=0;j<dkRings.size();j++) {
            JSONArray ring = (JSONArray) dkRings.get(j);
            //首先需要将地块的每个环新建一个面，再根据每个环在地块中的情况进行处理。
            Coordinate[] coords = new Coordinate[ring.size()];
            for (int k = 0; k < ring.size(); k++) {
                double[] cordinate = (double[])ring.get(k);
                Coordinate coord = new Coordinate(cordinate[0], cordinate[1]);
                coords[k] = coord;
            }
            Polygon polygon = geometryFactory.createPolygon(coords);
            if (dkGeometry == null) {
                dkGeometry = polygon;
            }else {
                // 如果本环完全被包含，执行打环操作
                if (dkGeometry.contains(polygon)) {
                    dkGeometry = dkGeometry.difference(polygon);
                } else {
                    dkGeometry = dkGeometry.union(polygon);
                }
            }
        }
        return dkGeometry;
    }


    /**
     * Reads the CRS from the .prj file, leaving it null when the file does not exist, and
     * transforms the geometry to CGCS2000 geographic coordinates (EPSG 4490, degrees). Any
     * exception is printed and null is returned instead of being thrown.
     */
    public static Geometry lonlat2WebMactor(Geometry geom, String prjpath){
        try{

            CoordinateReferenceSystem crs = null;
            File prjFile = new File(prjpath);
            if(prjFile.exists()){
                FileInputStream instream = null;
                try{
                    instream = new FileInputStream(prjFile);

                    FileChannel channel = instream.getChannel();
                    PrjFileReader reader = new PrjFileReader(channel);
                    crs = reader.getCoordinateReferenceSystem();
                    reader.close();
                }finally{
                    if(instream != null){
                        instream.close();
                    }
                }
            }

            CoordinateReferenceSystem crs2000 = CRS.parseWKT("GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433],AUTHORITY[\"EPSG\",4490]]");
            // The two-argument form is the strict one: it fails rather than ignoring an unknown
            // datum shift.
            MathTransform transform = CRS.findMathTransform(crs, crs2000);

            return JTS.transform(geom, transform);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 验证shape数据属性字段是否完整
     * @param featureSource
     * @param requiredKeyList
     * @return 缺少的必须字段
     */
    private static List<String> validatePropKeys(SimpleFeatureSource featureSource , List<String> requiredKeyList ){

        // Only the first feature's property names are compared, as full name strings; with no
        // features or a read error the empty result means nothing is reported missing.
        List<String> result = new ArrayList<>();
        try {
            try(SimpleFeatureIterator itertor = featureSource.getFeatures().features()){
                if(itertor.hasNext()){
                    SimpleFeature feature = itertor.next();
                    Collection<Property> propsCollection = feature.getProperties();
                    List<String> propKeyList = propsCollection.stream().map(i -> i.getName().toString()).collect(Collectors.toList());

                    List<String> list = subList2(requiredKeyList, propKeyList);
                    itertor.close();
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 求list1中不在list2里的元素
     * @param list1
     * @param list2
     * @return
     */
    private static List<String> subList2(List<String> list1, List<String> list2) {

        // The map works as a hash set over list2, and the merge function keeps duplicate names
        // from throwing. Example: list1 [a, b, c] and list2 [b] give [a, c], in list1's order,
        // which the collect keeps.
        Map<String, String> tempMap = list2.parallelStream().collect(Collectors.toMap(Function.identity(), Function.identity(), (oldData, newData) -> newData));

        return list1.parallelStream().filter(str -> !tempMap.containsKey(str)).collect(Collectors.toList());
    }


}

/*
 * Resolves a place name to candidate locations, each with a lon/lat point and a WKT shape, and
 * builds point and buffer WKT from them. getLocations reads the poi-api address from configuration
 * and chooses a provider. The amap path geocodes the name, then for each hit finds a POI id by
 * keyword search and its AOI outline, and falls back to the point when no outline is found. The
 * ime path runs one search and fills blank shapes with the point. AIGeometryToolUtil takes the
 * first location and passes it to getBufferWkt with two radii.
 */
package com.garralin.ns.ai.tool.util;

import cn.hutool.core.net.url.UrlQuery;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.garralin.ns.ai.tool.location.LocationResultDTO;
import com.garralin.ns.base.util.GeometryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public class PoiUtil {
    /**
     * 获取地址信息
     *
     * @param address
     * @return
     */
    public static List<LocationResultDTO> getLocations(String address) {
        // The provider is chosen only by whether the configured address contains "amap" anywhere.
        String poiUrl = AgiParamConfigUtil.getParam("poi-api");

        //对POI_URL进行判断，如果是高德地址，那么使用高德的解析，否则走ime
        if(poiUrl.contains("amap")){
            return getLocationsFromAmap(poiUrl,address);
        } else{
            return getLocationsFromIme(poiUrl,address);
        }
    }

    /**
     * 获取地名地址缓冲区
     * @param resultDTO
     * @param radius
     * @return
     */
    public static String getBufferWkt(LocationResultDTO resultDTO, Integer radius) {
        // Buffers the lon/lat point rather than the shape; any exception is rethrown unchecked.
        try {
            GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
            Point point = geometryFactory.createPoint(new Coordinate(resultDTO.getLocation().getLon(), resultDTO.getLocation().getLat()));
            point.setSRID(GeometryUtils.GEOMETRY_SRID);

            Geometry geometry = GeometryUtils.bufferGeometry(point, radius);
            return geometry.toText();
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取地名地址中心点字符串
     * @param resultDTO
     * @return
     */
    public static String getWkt(LocationResultDTO resultDTO) {
        // Longitude is x and latitude is y; the location's shape is ignored.
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        Point point = geometryFactory.createPoint(new Coordinate(resultDTO.getLocation().getLon(), resultDTO.getLocation().getLat()));
        point.setSRID(GeometryUtils.GEOMETRY_SRID);
        return point.toText();
    }
    /**
     * 获取坐标点字符串
     * @param x
     * @param y
     * @return
     */
    public static String getWkt(double x, double y) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        Point point = geometryFactory.createPoint(new Coordinate(x, y));
        point.setSRID(GeometryUtils.GEOMETRY_SRID);
        return point.toText();
    }
    /**
     * 获取地名地址缓冲区
     * @param resultDTO
     * @param minRadius
     * @param maxRadius
     * @return
     */
    public static String getBufferWkt(LocationResultDTO resultDTO, Integer minRadius, Integer maxRadius) {
        try {
            // Both radii at 0 give an empty string, so AIGeometryToolUtil uses the raw shape in
            // that case instead of calling this.
            if(minRadius==0&&maxRadius==0){
                return "";
            }
            // The stored shape is buffered, not the point, so an AOI polygon grows outward from
            // its edge.
            Geometry geometry = GeometryUtils.wktToGeometry(resultDTO.getShape());
            geometry.setSRID(GeometryUtils.GEOMETRY_SRID);
            Geometry startGeometry=null;
            if(minRadius>0) {
                startGeometry = GeometryUtils.bufferGeometry(geometry, minRadius);
            }
            Geometry endGeometry=null;
            // The outer buffer is built only when it is larger than the inner one. For (500, 300),
            // only the 500 m buffer is made and returned.
            if(maxRadius>0 && maxRadius>minRadius) {
                endGeometry = GeometryUtils.bufferGeometry(geometry, maxRadius);
            }

            Geometry resultGeometry=null;
            if(startGeometry!=null &&endGeometry!=null) {
                // For (200, 500), the result is the 500 m buffer minus the 200 m one, a ring that
                // excludes the inner area.
                Geometry difference = endGeometry.difference(startGeometry);
                resultGeometry=difference;
            }else if(startGeometry!=null){
                resultGeometry=startGeometry;
            }else if(endGeometry!=null){
                resultGeometry=endGeometry;
            }else{
                // Reached only when neither radius is positive, for example (-1, 0), which passes
                // the zero check above.
                resultGeometry=geometry;
            }

            return resultGeometry.toText();
        }catch (Exception e){
            // The message includes the location's text so that a failure can be traced to its
            // input.
            throw new RuntimeException("地名地址获取失败："+resultDTO,e);
        }
    }

    /**
     * 用高德地图的poi接口，获得结果，注意，高德的poi没有轮廓，可能需要二次查询和转换
     * @param poiUrl
     * @param address
     * @return
     */
    private static List<LocationResultDTO> getLocationsFromAmap(String poiUrl,String address){
        //在高德配置地址后拼接 &address=
        poiUrl=poiUrl+"&address="+URLUtil.encodeAll(address, CharsetUtil.CHARSET_UTF_8);
        // The configured address must already hold a query string, including key, since &address=
        // is appended to it directly.
        String queryresult = HttpUtil.get(poiUrl);

        JSONObject jsonObject = JSONUtil.parseObj(queryresult);

        List<LocationResultDTO> result= new ArrayList<>();
        JSONArray geoArray = jsonObject.getJSONArray("geocodes");
        if(geoArray==null || geoArray.size()==0){
            return new ArrayList<>();
        }

        // The key parameter is read back from the same address for the two follow-up calls per
        // geocode hit.
        UrlQuery query = UrlQuery.of(poiUrl, CharsetUtil.CHARSET_UTF_8);
        Map<CharSequence, CharSequence> queryMap = query.getQueryMap();
        String key=queryMap.get("key").toString();

        //依次调用第二接口，获取id对应位置
        for (Integer i = 0; i < geoArray.size(); i++) {
            JSONObject geoObject = geoArray.getJSONObject(i);
            LocationResultDTO resultDTO = new LocationResultDTO();
            String locations = geoObject.getStr("location");
            // Geocode location text is "lon,lat"; the same split values later build the fallback
            // point.
            String[] split = locations.split(",");
            resultDTO.getLocation().setLon(Double.valueOf(split[0]));
            resultDTO.getLocation().setLat(Double.valueOf(split[1]));
            resultDTO.setAddress(geoObject.getStr("formatted_address"));
            resultDTO.setOid(i.toString());
            // The geocode result has no separate name, so the formatted address serves as both
            // name and address.
            resultDTO.setName(geoObject.getStr("formatted_address"));

            //通过地址获得id，不一定准确
            String poiId=getPoiIDFromAmap(resultDTO.getAddress(),key);
            //通过id获得区域，一般建筑物查不到范围
            String aoiWkt= getAOIWktFromAmap(poiId,key);
            // An empty result from either follow-up step leaves the shape as the geocoded point.
            if(StrUtil.isBlank(aoiWkt)){
                //如果无范围，就给一个，调函数得到的点即可
                resultDTO.setShape(getWkt(Double.valueOf(split[0]),Double.valueOf(split[1])));

            }else{
                //如果有，就用范围
                resultDTO.setShape(aoiWkt);
            }
            result.add(resultDTO);
        }
        return result;
    }
    /**
     * 通过地址获得id
     * @param address
     * @param key
     * @return
     */
    private static String getPoiIDFromAmap(String address,String key){
        // Keyword search using the formatted address; only the first POI's id is taken, so it may
        // not be the same place.
        String poiUrl=String.format("https://restapi.amap.com/v3/place/text?key=%s&keywords=%s",key,URLUtil.encodeAll(address, CharsetUtil.CHARSET_UTF_8));
        String queryResult = HttpUtil.get(poiUrl);

        JSONObject jsonObject = JSONUtil.parseObj(queryResult);

        String status= jsonObject.getStr("status");
        // A status other than "1" yields an empty id, which makes getAOIWktFromAmap skip its
        // request.
        if(!status.equalsIgnoreCase("1")){
            return "";
        }

        List<LocationResultDTO> result= new ArrayList<>();
        JSONArray poisArray = jsonObject.getJSONArray("pois");
        if(poisArray==null || poisArray.size()==0){
            return "";
        }
        return poisArray.getJSONObject(0).getStr("id");
    }
    /**
     * 通过id获得高德aoi范围
     * @param aoiId
     * @param key
     * @return
     */
    private static String getAOIWktFromAmap(String aoiId,String key){
        // A blank id returns before any HTTP call is made.
        if(StrUtil.isBlank(aoiId)){
            return "";
        }
        String aoiUrl=String.format("https://restapi.amap.com/v5/aoi/polyline?key=%s&id=%s",key,aoiId);
        String queryResult = HttpUtil.get(aoiUrl);
        //{"status":"1","info":"OK","infocode":"10000","count":"0","aois":[]}

        JSONObject jsonObject = JSONUtil.parseObj(queryResult);
        String status= jsonObject.getStr("status");
        if(!status.equalsIgnoreCase("1")){
            return "";
        }
        Integer count=jsonObject.getInt("count");
        // A count of 0 means no outline, which is common for single buildings according to the
        // caller's comment.
        if(count<=0){
            return "";
        }
        JSONArray aoiArray = jsonObject.getJSONArray("aois");
        // Only the first AOI's polyline is used.
        String polyline = aoiArray.getJSONObject(0).getStr("polyline","");
        if(StrUtil.isBlank(polyline)){
            return "";
        }
        //经纬度，经度在前，纬度在后，经纬度间以","分割，经纬度对间以"_"分割,笔端枚举点,
        //则第一个经纬度定为起笔点,最后一个经纬度为收笔点.
        //否则收笔点为起笔点的缺省闭合点。
        List<Coordinate> coordinates = new ArrayList<>();
        // The polyline is "lon,lat_lon,lat...". JTS requires the ring to be closed and to have at
        // least four points, so the starting point is repeated when the ring is left open.
        String[] points = polyline.split("_");
        for (String point : points) {
            String[] split = point.split(",");
            coordinates.add(new Coordinate(Double.parseDouble(split[0]), Double.parseDouble(split[1])));
        }
        // For example, "1,1_2,1_2,2" gets 1,1 appended, giving the four points JTS needs for a
        // closed ring.
        if(!coordinates.get(0).equals2D(coordinates.get(coordinates.size()-1))){
            coordinates.add(new Coordinate(coordinates.get(0)));
        }
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        // A single-ring polygon without holes; unlike the points built in this class, no SRID is
        // set on it.
        Polygon polygon = geometryFactory.createPolygon(coordinates.toArray(new Coordinate[coordinates.size()]));
        return polygon.toText();
    }

    /**
     * 使用国土空间地理信息云平台（ime）的接口
     * @param poiUrl
     * @param address
     * @return
     */
    private static List<LocationResultDTO> getLocationsFromIme(String poiUrl,String address){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("format", "json");
        paramMap.put("page_num", 0);
        // Asks the search for at most 5 results from page 0, with the address as q; HttpUtil
        // encodes the map into the query string.
        paramMap.put("page_size", 5);
        paramMap.put("q", address);
        String result = HttpUtil.get(poiUrl, paramMap);
        // Every malformed or unsuccessful response returns an empty list instead of throwing,
        // which callers treat as "not found".
        if(StrUtil.isBlank(result)){
            return new ArrayList<>();
        }
        JSONObject jsonObject = JSONUtil.parseObj(result);
        if (!jsonObject.containsKey("status")) {
            return new ArrayList<>();
        }
        if (!jsonObject.getStr("status").equals("ok")) {
            return new ArrayList<>();
        }
        if (!jsonObject.containsKey("results")) {
            return new ArrayList<>();
        }
        if (jsonObject.getJSONArray("results").size() == 0) {
            return new ArrayList<>();
        }

        // Each result is mapped onto LocationResultDTO by matching JSON field names.
        List<LocationResultDTO> locations = JSONUtil.toList(jsonObject.getJSONArray("results"), LocationResultDTO.class);
        locations.forEach(f->{
            // Results without a shape get their own lon/lat point, so every location returned has
            // a shape for buffering.
            if(StrUtil.isBlank(f.getShape())){
                f.setShape(getWkt(f));
            }
        });

        return locations;
    }
}

/*
 * Runs dataset queries against a feature-service REST endpoint that uses esri-style query
 * parameters and returns JSON with "fields" and "features" arrays. Each public method looks up the
 * dataset through DataSourceService, casts it to ServiceDatasetDTO, turns its service URL into a
 * layer-0 query URL, builds a parameter map with one of the getQueryParam overloads, sends an HTTP
 * GET and parses the reply. Parsing helpers turn the "fields" array into ReturnField or
 * CatalogDataNodeFieldsDTO lists and the "features" array into FeatureResult objects. Ring
 * geometries become JTS geometries and then WKT, while query geometries go the other way, from WKT
 * to a "rings" object. Apart from the injected DataSourceService, the class keeps no state between
 * calls.
 */
package com.garralin.ns.onemap.tscx.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.query.StatQueryNodeFilterDTO;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.dto.dataset.ServiceDatasetDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import com.garralin.adf.dms.datasource.dto.query.ReturnField;
import com.garralin.adf.dms.datasource.dto.query.StatMethodEnum;
import com.garralin.adf.dms.datasource.dto.query.StatQueryResultDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.ns.onemap.tscx.service.MapServerDatabaseService;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean with no mutable state of its own, so concurrent calls share only the injected
 * DataSourceService and the logger.
 */
@Service
public class MapServerDatabaseServiceImpl implements MapServerDatabaseService {
    private final static Logger log = LoggerFactory.getLogger(MapServerDatabaseServiceImpl.class);
    /**
     * Supplies dataset details; every public method casts the returned DatasetDTO to
     * ServiceDatasetDTO, so a dataset of any other subtype fails with a ClassCastException before
     * any request is sent.
     */
    @Resource
    DataSourceService dataSourceService;

    /**
     * Fetches every matching feature in one request and pages in memory, so the total is the
     * number of features the service returned, not a separate server-side count.
     */
    @Override
    public DataQueryResult queryGeoDataset(String datasetId, QueryFilterDTO queryFilterDTO) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;
        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());
        //请求
        String result = HttpUtil.get(serviceUrl, getQueryParam(queryFilterDTO, false, false));
        log.info("请求返回结果：" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // The OID field name is read from the field metadata first, so praseFeatureResult can copy
        // each feature's OID value into objectId.
        String oidFieldName = getOIDField(jsonObject.getJSONArray("fields"));
        List<FeatureResult> featureResults = praseFeatureResult(jsonObject.getJSONArray("features"), oidFieldName);
        List<ReturnField> returnFields = praseReturnField(jsonObject.getJSONArray("fields"));
        //拼装结果
        DataQueryResult dataQueryResult = new DataQueryResult();
        dataQueryResult.setId(datasetId);
        dataQueryResult.setAliasName(datasetDTO.getAliasName());
        dataQueryResult.setName(datasetDTO.getName());
        dataQueryResult.setFields(returnFields);
        dataQueryResult.setTotal(featureResults.stream().count());
        //分页
        int start = queryFilterDTO.getPageIndex() * queryFilterDTO.getRows();
        int end = start + queryFilterDTO.getRows() > featureResults.size() ? featureResults.size() : start + queryFilterDTO.getRows();
        // Only a start past the end yields null data; a start equal to the size, e.g. 20 of 20
        // features, yields an empty sublist instead.
        if (start > featureResults.size()) {
            dataQueryResult.setData(null);
        } else {
            dataQueryResult.setData(featureResults.subList(start, end));
        }
        return dataQueryResult;
    }

    /**
     * Looks features up by the objectIds parameter instead of a where clause and returns all of
     * them unpaged, with geometry always requested.
     */
    @Override
    public DataQueryResult queryGeoDataset(String datasetId, String objectId) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;
        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());
        //请求
        String result = HttpUtil.get(serviceUrl, getQueryParam(objectId));
        log.info("请求返回结果：" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        String oidFieldName = getOIDField(jsonObject.getJSONArray("fields"));
        List<FeatureResult> featureResults = praseFeatureResult(jsonObject.getJSONArray("features"), oidFieldName);
        List<ReturnField> returnFields = praseReturnField(jsonObject.getJSONArray("fields"));
        //拼装结果
        DataQueryResult dataQueryResult = new DataQueryResult();
        dataQueryResult.setId(datasetId);
        dataQueryResult.setAliasName(datasetDTO.getAliasName());
        dataQueryResult.setName(datasetDTO.getName());
        dataQueryResult.setFields(returnFields);
        dataQueryResult.setTotal(featureResults.stream().count());
        dataQueryResult.setData(featureResults);
        return dataQueryResult;
    }

    /**
     * Inserts "/0/query" before the first '?', so the query always targets layer 0 and any
     * existing query string is kept. Example: "base?k=v" becomes "base/0/query?k=v", and "base"
     * becomes "base/0/query?" so the HTTP client can append parameters.
     */
    private String getQueryServiceUrl(String serviceUrl) {
        String[] strUrls = serviceUrl.split("\\?", 2);
        String url = "";
        if (strUrls.length > 1) {
            url = strUrls[0] + "/0/query?" + strUrls[1];
        } else {
            url = strUrls[0] + "/0/query?";
        }
        log.info("请求地址：" + url);
        return url;
    }

    /**
     * Reads the dataset's field list from the metadata of an empty query result, then filters it
     * by type. With onlyNumber true, only Int, Short, Long, Float, Double and Decimal fields are
     * kept; with false, every field is kept except Shape and any type that falls to the default
     * branch.
     */
    @Override
    public List<CatalogDataNodeFieldsDTO> queryDataNodeFields(String datasetId, Boolean onlyNumber) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;

        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());
        //仅查询属性
        QueryFilterDTO queryFilterDTO = new QueryFilterDTO();
        queryFilterDTO.setRows(10);
        queryFilterDTO.setPageIndex(0);
        // A where clause that is always false matches no features, but the response still carries
        // the "fields" array, which is all this method needs.
        queryFilterDTO.setCondition("1=2");
        queryFilterDTO.setFields("*");
        //请求
        String result = HttpUtil.get(serviceUrl, getQueryParam(queryFilterDTO, false, false));
        JSONObject jsonObject = JSONObject.parseObject(result);
        log.info("请求返回结果：" + result);
        List<CatalogDataNodeFieldsDTO> results = praseCatalogDataNodeFields(jsonObject.getJSONArray("fields"));

        List<CatalogDataNodeFieldsDTO> fields = ListUtil.findAll(results, f -> {
            FieldType type = FieldType.getByValue(f.getFieldType());
            switch (type) {
                case OID:
                case Blob:
                case Text:
                case Byte:
                case String:
                case Boolean:
                case DateTime:
                case Unknown:
                    return !onlyNumber;
                case Int:
                case Short:
                case Long:
                case Float:
                case Double:
                case Decimal:
                    return true;
                case Shape:
                default:
                    return false;
            }
        });
        return fields;
    }

    /**
     * Sets returnCountOnly, so the reply holds only a "count" value; getLong yields null if that
     * key is missing.
     */
    @Override
    public Long queryDataCount(String datasetId, QueryFilterDTO queryFilterDTO) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;
        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());

        String result = HttpUtil.get(serviceUrl, getQueryParam(queryFilterDTO, true, false));
        log.info("请求返回结果：" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        return jsonObject.getLong("count");
    }

    /**
     * Sets returnDistinctValues and reads one value per returned feature. Because attributes are
     * stored in a HashMap, "first value" means whichever key the map iterates first, so the result
     * is only well defined when outFields names a single field. Nulls are dropped, duplicates are
     * removed again on the client, and a limit of zero or less means no limit (Long.MAX_VALUE).
     */
    @Override
    public List<Object> queryDataFieldUniqValues(String datasetId, QueryFilterDTO queryFilterDTO, int limit) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;
        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());
        //请求
        String result = HttpUtil.get(serviceUrl, getQueryParam(queryFilterDTO, false, true));
        log.info("请求返回结果：" + result);
        JSONObject jsonObject = JSONObject.parseObject(result);
        // No OID field name is looked up here, because only attribute values are used.
        List<FeatureResult> featureResults = praseFeatureResult(jsonObject.getJSONArray("features"), "");
        return featureResults.stream().map(f -> f.getAttributes().values().stream().collect(Collectors.toList()).get(0)).filter(f -> f != null).distinct().limit(limit > 0 ? limit : Long.MAX_VALUE).collect(Collectors.toList());
    }

    /**
     * Sends a grouped statistics query and turns each returned row into one StatQueryResultDTO
     * whose groups map holds the group-by values and whose values map holds the statistics.
     */
    @Override
    public List<StatQueryResultDTO> queryStatMulti(String datasetId, StatQueryNodeFilterDTO statQueryNodeFilterDTO) {
        DatasetDTO datasetDTO = dataSourceService.getDatasetDetail(datasetId);
        ServiceDatasetDTO serviceDatasetDTO = (ServiceDatasetDTO) datasetDTO;
        String serviceUrl = getQueryServiceUrl(serviceDatasetDTO.getServiceUrl());
        //请求
        String result = HttpUtil.get(serviceUrl, getQueryParam(statQueryNodeFilterDTO));
        JSONObject jsonObject = JSONObject.parseObject(result);
        List<FeatureResult> featureResults = praseFeatureResult(jsonObject.getJSONArray("features"), "");

        List<StatQueryResultDTO> resultDTOS = new ArrayList<>();
        // Example: groupBy "XZQ" with a row {xzq: "A", MJ: 12.5} gives groups {xzq: "A"} and
        // values {MJ: 12.5}; the key keeps the casing used in the response.
        List<String> groupByFields = Arrays.stream(statQueryNodeFilterDTO.getGroupBy().split(",")).collect(Collectors.toList());
        for (FeatureResult featureResult : featureResults) {
            StatQueryResultDTO statQueryResultDTO = new StatQueryResultDTO();
            Map<String, Double> values = new HashMap<>();
            Map<String, String> groups = new HashMap<>();
            statQueryResultDTO.setGroups(groups);
            statQueryResultDTO.setValues(values);
            for (Map.Entry<String, Object> kv : featureResult.getAttributes().entrySet()) {
                // Group-by names are matched against the response keys ignoring case. Every
                // attribute that is not a group-by field is read as a statistic and parsed as a
                // double; a null statistic is kept as null.
                if (groupByFields.stream().filter(f -> f.toLowerCase().equals(kv.getKey().toLowerCase())).count() > 0) {
                    groups.put(kv.getKey(), kv.getValue() == null ? "" : kv.getValue().toString());
                } else {
                    // A statistic is parsed from its string form, so a non-numeric attribute
                    // outside the group-by list throws a NumberFormatException.
                    values.put(kv.getKey(), kv.getValue() == null ? null : Double.parseDouble(kv.getValue().toString()));
                }
            }
            resultDTOS.add(statQueryResultDTO);
        }
        return resultDTOS;
    }

    /**
     * Returns the name of the first field whose type is esriFieldTypeOID, or an empty string when
     * no field has that type.
     */
    private String getOIDField(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject.getString("type").equals("esriFieldTypeOID")) {
                return jsonObject.getString("name");
            }
        }
        return "";
    }

    /**
     * Builds one FeatureResult per JSON feature. All attributes are copied into a fresh HashMap,
     * objectId is taken from the attribute whose key equals oidField, and geometry is set as WKT
     * only when the feature has a "geometry" object.
     */
    private List<FeatureResult> praseFeatureResult(JSONArray jsonArray, String oidField) {
        List<FeatureResult> featureResults = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            FeatureResult featureResult = new FeatureResult();
            JSONObject attrsJSONObject = jsonObject.getJSONObject("attributes");
            Map<String, Object> attributes = new HashMap<>();
            featureResult.setAttributes(attributes);
            for (Map.Entry<String, Object> entry : attrsJSONObject.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue());
                if (entry.getKey().equals(oidField)) {
                    featureResult.setObjectId(entry.getValue());
                }
            }
            JSONObject geometryJsonObject = jsonObject.getJSONObject("geometry");
            if (geometryJsonObject != null) {
                // praseGeometry reads a "rings" array, so this path expects polygon-shaped
                // geometry objects.
                featureResult.setGeometry(praseGeometry(geometryJsonObject).toText());
            }
            featureResults.add(featureResult);
        }
        return featureResults;
    }

    /**
     * Reads a local JSON file and builds FeatureResults from its features in the same way as
     * praseFeatureResult, but copies attributes only; no objectId or geometry is set, and nothing
     * is printed or returned.
     */
    public static void main(String[] args) {
        String json = FileUtil.readString("C:\\Users\\Administrator\\Desktop\\testjson.txt", Charset.defaultCharset());
        JSONObject root = JSONObject.parseObject(json);
        JSONArray jsonArray = root.getJSONArray("features");

        List<FeatureResult> featureResults = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            FeatureResult featureResult = new FeatureResult();
            JSONObject attrsJSONObject = jsonObject.getJSONObject("attributes");
            Map<String, Object> attributes = new HashMap<>();
            featureResult.setAttributes(attributes);
            for (Map.Entry<String, Object> entry : attrsJSONObject.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue());
            }
            featureResults.add(featureResult);
        }
    }

    /**
     * Converts a WKT string into a request geometry: GeoJsonUtil parses the WKT and builds a
     * GeoJSON object, whose "coordinates" array is placed under "rings". The returned object holds
     * only the "rings" key. A WKT parse error is rethrown as an unchecked RuntimeException.
     */
    public JSONObject praseGeoJson(String wkt) {
        JSONObject wkidObj = new JSONObject();
        wkidObj.put("wkid", "4490");
        JSONObject rings = new JSONObject();
        JSONObject geoJSon = null;
        try {
            geoJSon = GeoJsonUtil.parsePolygon2Geojson(GeoJsonUtil.toGeometry(wkt));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        JSONArray coordinates = geoJSon.getJSONArray("coordinates");
        rings.put("rings", coordinates);
        return rings;
    }

    /**
     * Builds one JTS geometry from an object with a "rings" array of [x, y] pairs. The first ring
     * becomes the base polygon; each later ring that lies inside the current geometry is
     * subtracted as a hole, and any other ring is unioned in as another outer part. Example: a
     * 0..10 square followed by a 2..4 ring inside it yields a square with a hole, and a further
     * ring at 20..30 turns the result into a multipolygon.
     */
    public Geometry praseGeometry(JSONObject dkJSONObj) {
        // The default factory is used, so the resulting geometries carry no SRID of their own;
        // only x and y are read, and any z or m values are ignored.
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory(null);
        JSONArray dkRings = (JSONArray) dkJSONObj.get("rings");
        Geometry dkGeometry = null;
        for (int j = 0; j < dkRings.size(); j++) {
            JSONArray ring = (JSONArray) dkRings.get(j);
            //将json坐标转化为坐标数组，再通过geometryFactory的createPolygon方法创建多边形
            Coordinate[] coords = new Coordinate[ring.size()];
            for (int k = 0; k < ring.size(); k++) {
                JSONArray coordinateArr = ring.getJSONArray(k);
                Coordinate coord = new Coordinate(coordinateArr.getDouble(0), coordinateArr.getDouble(1));
                coords[k] = coord;
            }
            // JTS requires each ring to be closed, with its first and last coordinates equal and
            // at least four points, and throws IllegalArgumentException otherwise.
            Polygon polygon = geometryFactory.createPolygon(coords);
            if (dkGeometry == null) {
                dkGeometry = polygon;
            } else {
                //包含
                if (dkGeometry.contains(polygon)) {
                    //内环
                    dkGeometry = dkGeometry.difference(polygon);
                } else {
                    //外环
                    dkGeometry = dkGeometry.union(polygon);
                }
            }
        }
        return dkGeometry;
    }

    /**
     * Keeps only each field's name and alias, in response order; type information is not carried
     * into ReturnField.
     */
    private List<ReturnField> praseReturnField(JSONArray jsonArray) {
        List<ReturnField> returnFields = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ReturnField returnField = new ReturnField();
            returnField.setAlias(jsonObject.getString("alias"));
            returnField.setName(jsonObject.getString("name"));
            returnFields.add(returnField);
        }
        return returnFields;
    }

    /**
     * Maps each response field to a catalog field, marked as displayed and ordered by its index in
     * the response, e.g. the third field gets order 2.
     */
    private List<CatalogDataNodeFieldsDTO> praseCatalogDataNodeFields(JSONArray jsonArray) {
        List<CatalogDataNodeFieldsDTO> catalogDataNodeFields = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            CatalogDataNodeFieldsDTO catalogDataNodeFieldsDTO = new CatalogDataNodeFieldsDTO();
            catalogDataNodeFieldsDTO.setAliasName(jsonObject.getString("alias"));
            catalogDataNodeFieldsDTO.setName(jsonObject.getString("name"));
            catalogDataNodeFieldsDTO.setDisplay(true);
            catalogDataNodeFieldsDTO.setOrder(i);
            // esri字段类型映射为FieldType
            switch (jsonObject.getString("type")) {
                // GlobalID, GUID and XML fields are all treated as String, Blob as Byte and Raster
                // as Unknown; a type string not listed here leaves fieldType unset.
                case "esriFieldTypeOID":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.OID.getValue());
                    break;
                case "esriFieldTypeBigInteger":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Long.getValue());
                    break;
                case "esriFieldTypeBlob":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Byte.getValue());
                    break;
                case "esriFieldTypeDate":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.DateTime.getValue());
                    break;
                case "esriFieldTypeDouble":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Double.getValue());
                    break;
                case "esriFieldTypeGeometry":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Shape.getValue());
                    break;
                case "esriFieldTypeGlobalID":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.String.getValue());
                    break;
                case "esriFieldTypeGUID":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.String.getValue());
                    break;
                case "esriFieldTypeInteger":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Int.getValue());
                    break;
                case "esriFieldTypeRaster":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Unknown.getValue());
                    break;
                case "esriFieldTypeSingle":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Float.getValue());
                    break;
                case "esriFieldTypeSmallInteger":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.Short.getValue());
                    break;
                case "esriFieldTypeString":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.String.getValue());
                    break;
                case "esriFieldTypeXML":
                    catalogDataNodeFieldsDTO.setFieldType(FieldType.String.getValue());
                    break;
            }
            catalogDataNodeFields.add(catalogDataNodeFieldsDTO);
        }
        return catalogDataNodeFields;
    }

    /**
     * Parameters for a lookup by object ID: the objectId string is passed through unchanged, the
     * where clause is empty, all fields and geometry are requested, and f=pjson asks for a JSON
     * reply.
     */
    private Map<String, Object> getQueryParam(String objectId) {

        try {
            Map map = new HashMap<>();

            map.put("where", URLEncoder.encode("", "UTF-8"));
            map.put("text", "");
            map.put("objectIds", objectId);
            map.put("time", "");
            map.put("geometryType", "esriGeometryPolygon");
            map.put("inSR", "");
            map.put("spatialRel", "esriSpatialRelIntersects");
            map.put("relationParam", "");
            map.put("outFields", "*");
            map.put("returnGeometry", true);
            map.put("maxAllowableOffset", "");
            map.put("geometryPrecision", "");
            map.put("outSR", "");
            map.put("returnIdsOnly", false);
            map.put("returnCountOnly", false);
            map.put("orderByFields", "");
            map.put("groupByFieldsForStatistics", "");
            map.put("outStatistics", "");
            map.put("returnZ", false);
            map.put("returnM", false);
            map.put("gdbVersion", "");
            map.put("returnDistinctValues", false);
            map.put("f", "pjson");
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the parameters for attribute, count or distinct-value queries from a filter; the two
     * flags choose between the returnCountOnly and returnDistinctValues forms.
     */
    private Map<String, Object> getQueryParam(QueryFilterDTO queryFilterDTO, boolean returnCountOnly, boolean returnDistinctValues) {

        try {
            Map map = new HashMap<>();

            String where = queryFilterDTO.getCondition();
            // A blank condition becomes "1=1", so an unfiltered query matches every feature
            // instead of being sent with an empty where clause.
            if (StrUtil.isBlank(where)) {
                where = "1=1";
            }
            map.put("where", URLEncoder.encode(where, "UTF-8"));
            map.put("text", "");
            map.put("objectIds", "");
            map.put("time", "");
            //有多个几何时取第一个
            String geometry = queryFilterDTO.getGeometry();
            // A non-empty geometryList overrides the single geometry field, and only its first
            // entry is used.
            if (queryFilterDTO.getGeometryList() != null && queryFilterDTO.getGeometryList().size() > 0) {
                geometry = queryFilterDTO.getGeometryList().get(0);
            }
            if (StrUtil.isBlank(geometry)) {
                map.put("geometry", "");
            } else {
                // The WKT is converted to a rings object and URL-encoded as UTF-8, which matches
                // the fixed geometryType esriGeometryPolygon and the intersects relation.
                map.put("geometry", URLEncoder.encode(praseGeoJson(geometry).toString(), "UTF-8"));
            }

            map.put("geometryType", "esriGeometryPolygon");
            map.put("inSR", "");
            map.put("spatialRel", "esriSpatialRelIntersects");
            map.put("relationParam", "");
            // A blank field list falls back to "*", which requests all fields.
            if (StrUtil.isBlank(queryFilterDTO.getFields())) {
                map.put("outFields", "*");
            } else {
                map.put("outFields", queryFilterDTO.getFields());
            }
            // Taken directly from the filter, so whether geometry is requested is up to the
            // caller.
            map.put("returnGeometry", queryFilterDTO.getReturnGeometry());
            map.put("maxAllowableOffset", "");
            map.put("geometryPrecision", "");
            map.put("outSR", "");
            map.put("returnIdsOnly", false);
            map.put("returnCountOnly", returnCountOnly);//只返回个数
            map.put("orderByFields", "");
            map.put("groupByFieldsForStatistics", "");
            map.put("outStatistics", "");
            map.put("returnZ", false);
            map.put("returnM", false);
            map.put("gdbVersion", "");
            map.put("returnDistinctValues", returnDistinctValues);//返回范围内字段唯一值
            map.put("f", "pjson");
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the parameters for a grouped statistics query; geometry is never requested, and the
     * where and geometry handling matches the filter overload.
     */
    private Map<String, Object> getQueryParam(StatQueryNodeFilterDTO statDTO) {

        try {
            Map map = new HashMap<>();

            String where = statDTO.getCondition();
            if (StrUtil.isBlank(where)) {
                where = "1=1";
            }
            map.put("where", URLEncoder.encode(where, "UTF-8"));
            map.put("text", "");
            map.put("objectIds", "");
            map.put("time", "");
            //有多个几何时取第一个
            String geometry = statDTO.getGeometry();
            if (statDTO.getGeometryList() != null && statDTO.getGeometryList().size() > 0) {
                geometry = statDTO.getGeometryList().get(0);
            }
            if (StrUtil.isBlank(geometry)) {
                map.put("geometry", "");
            } else {
                map.put("geometry", URLEncoder.encode(praseGeoJson(geometry).toString(), "UTF-8"));
            }

            map.put("geometryType", "esriGeometryPolygon");
            map.put("inSR", "");
            map.put("spatialRel", "esriSpatialRelIntersects");
            map.put("relationParam", "");
            if (StrUtil.isBlank(statDTO.getFields())) {
                map.put("outFields", "*");
            } else {
                map.put("outFields", statDTO.getFields());
            }
            map.put("returnGeometry", false);
            map.put("maxAllowableOffset", "");
            map.put("geometryPrecision", "");
            map.put("outSR", "");
            map.put("returnIdsOnly", false);
            map.put("returnCountOnly", false);
            map.put("orderByFields", "");
            //group by
            map.put("groupByFieldsForStatistics", statDTO.getGroupBy());
            //统计
            JSONArray jsonArray = new JSONArray();
            // Adds one statistic per comma-separated field, all using the same method. The output
            // name equals the field name, so the reply keys match the requested fields. Example:
            // fields "MJ,RK" with Sum gives two entries, each with statisticType "sum".
            for (String statField : statDTO.getFields().split(",")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("onStatisticField", statField);
                jsonObject.put("outStatisticFieldName", statField);
                StatMethodEnum statMethodEnum = StatMethodEnum.getByValue(statDTO.getStatMethod());
                switch (statMethodEnum) {
                    case Number:
                        jsonObject.put("statisticType", "count");
                        break;
                    case Sum:
                        jsonObject.put("statisticType", "sum");
                        break;
                    case Max:
                        jsonObject.put("statisticType", "max");
                        break;
                    case Min:
                        jsonObject.put("statisticType", "min");
                        break;
                    case Average:
                        jsonObject.put("statisticType", "avg");
                        break;
                    case UniqueNumber:
                        // UniqueNumber has no matching statistic type; the exception is caught
                        // below and wrapped again in a RuntimeException.
                        throw new RuntimeException("不支持的统计类型:" + StatMethodEnum.UniqueNumber.getDesc());
                }
                jsonArray.add(jsonObject);
            }
            // Uses the one-argument URLEncoder.encode, which encodes with the platform default
            // charset, unlike the UTF-8 calls used for the where clause and geometry.
            map.put("outStatistics", URLEncoder.encode(jsonArray.toJSONString()));
            map.put("returnZ", false);
            map.put("returnM", false);
            map.put("gdbVersion", "");
            map.put("returnDistinctValues", false);
            map.put("f", "pjson");
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

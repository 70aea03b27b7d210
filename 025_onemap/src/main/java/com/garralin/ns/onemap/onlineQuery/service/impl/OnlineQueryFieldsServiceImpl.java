/*
 * Stores per-node query field records through MyBatis-Plus and runs a customised feature query
 * against a catalog data node. queryData reads the node's detail, builds a request map with
 * buildQueryParams and getAnalysisDataParm, and sends it to
 * IQueryService.analysisCustomDatasource. It turns the JSON rows under Results into FeatureResult
 * objects with geometry and extent. queryResultFieldConvert then aligns the node's field names
 * with the returned keys, builds the returned field list, replaces dictionary codes with names and
 * strips hidden fields. Dictionary values come from DictionaryService trees flattened into
 * code-to-name maps.
 */
package com.garralin.ns.onemap.onlineQuery.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.catalog.dto.CatalogDataNodeFieldsDTO;
import com.garralin.adf.dms.catalog.dto.app.AppCatalogDataNodeDTO;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogNodeService;
import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.dto.dict.DmDictValueDTO;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.ReturnField;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.ns.geoserver3.constant.Adf4GeoserverSpatialRelEnum;
import com.garralin.ns.geoserver3.service.IQueryService;
import com.garralin.ns.onemap.multidata.support.WKTUtil;
import com.garralin.ns.onemap.onlineQuery.entity.OnlineQueryFields;
import com.garralin.ns.onemap.onlineQuery.mapper.OnlineQueryFieldsMapper;
import com.garralin.ns.onemap.onlineQuery.service.OnlineQueryFieldsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OnlineQueryFieldsServiceImpl extends ServiceImpl<OnlineQueryFieldsMapper, OnlineQueryFields> implements OnlineQueryFieldsService {
    /**
     * Supplies the node detail: dataset key, full name and field definitions.
     */
    @Resource
    private AppCatalogNodeService appCatalogNodeService;
    /**
     * Source of the dictionary trees used to translate coded attribute values.
     */
    @Resource
    private DictionaryService dictionaryService;
    /**
     * Executes the assembled analysis request and returns its raw JSON response.
     */
    @Autowired
    private IQueryService queryService;
    /**
     * 根据图层ID查询所有字段
     * @param nodeId
     * @return list
     */
    @Override
    public List<OnlineQueryFields> listByNodeId(String nodeId) {
        // Equality filter on nodeId; a node with no stored fields gives an empty list.
        return this.list(Wrappers.lambdaQuery(OnlineQueryFields.class).eq(OnlineQueryFields::getNodeId,nodeId));
    }

    /**
     * 根据图层ID删除所有字段
     * @param nodeId
     * @return 是否删除成功
     */
    @Override
    public boolean deleteByNodeId(String nodeId) {
        // Removes every record of the node in a single delete; returns false when nothing matched.
        return this.remove(Wrappers.lambdaQuery(OnlineQueryFields.class).eq(OnlineQueryFields::getNodeId,nodeId));
    }

    /**
     * 定制化集成查询
     */
    @Override
    public DataQueryResult queryData(FeatureQueryFilterDTO featureQueryFilterDTO) {
        // The detail is cast to AppCatalogDataNodeDTO, so the id must refer to a data node. Its
        // dataset key is required because it becomes part of the dataUrl.
        AppCatalogDataNodeDTO appCatalogDataNodeDTO = (AppCatalogDataNodeDTO) this.appCatalogNodeService.getNodeDetail(featureQueryFilterDTO.getNodeId());
        if(appCatalogDataNodeDTO == null || appCatalogDataNodeDTO.getDataset() == null || StrUtil.isBlank(appCatalogDataNodeDTO.getDataset().getDsKey())) {
            throw new RuntimeException("数据节点不存在");
        }
        Map<String, Object> param = buildQueryParams(featureQueryFilterDTO, appCatalogDataNodeDTO);
        JSONObject responseObj = this.queryService.analysisCustomDatasource(param);

        // An empty or missing Results string is treated as failure. The message is read from the
        // response key massage and returned without data, fields or total.
        String resultStr = responseObj.getString("Results");
        DataQueryResult dataQueryResult = new DataQueryResult();
        if(StringUtils.isEmpty(resultStr)){
            dataQueryResult.setErrorMessage(responseObj.getString("massage"));
            return dataQueryResult;
        }
        // Each row becomes a loose Map keyed by the returned column names.
        List<Map> results = JSONArray.parseArray(resultStr, Map.class);
        List<CatalogDataNodeFieldsDTO> nodeFields = appCatalogDataNodeDTO.getFields();
        // The first OID-typed node field, if any, supplies each feature's objectId and initial
        // name.
        CatalogDataNodeFieldsDTO OID= findObjectFieldId(nodeFields);
        List<FeatureResult> data = new ArrayList<>();
        results.forEach(item -> {
            // SHAPE_WKT carries the row geometry as WKT, and its envelope becomes the extent:
            // LINESTRING(1 2, 3 5) gives xmin 1, xmax 3, ymin 2 and ymax 5. On a parse error the
            // stack trace is printed and the feature keeps no geometry or extent.
            String wkt = (String)item.get("SHAPE_WKT");
            FeatureResult featureResult = new FeatureResult();
            if(StringUtils.isNotEmpty(wkt)){
                Geometry geometry = null;
                try {
                    geometry = WKTUtil.wktToGeom(wkt);
                    featureResult.setGeometry(wkt);
                    ExtentDTO extentDTO = new ExtentDTO();
                    extentDTO.setXmin(geometry.getEnvelopeInternal().getMinX());
                    extentDTO.setXmax(geometry.getEnvelopeInternal().getMaxX());
                    extentDTO.setYmin(geometry.getEnvelopeInternal().getMinY());
                    extentDTO.setYmax(geometry.getEnvelopeInternal().getMaxY());
                    featureResult.setExtent(extentDTO);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            //去除几何wkt
            item.remove("SHAPE_WKT");
            featureResult.setAttributes(item);
            if(OID != null){
                // name starts as the OID value and may be replaced later by a dataName field.
                featureResult.setObjectId(item.get(OID.getName()));
                featureResult.setName(item.get(OID.getName()));
            }
            data.add(featureResult);
        });
        //构造返回结果
        dataQueryResult.setAliasName(appCatalogDataNodeDTO.getDisplayName());
        dataQueryResult.setData(data);
        dataQueryResult.setId(featureQueryFilterDTO.getNodeId());
        dataQueryResult.setName(appCatalogDataNodeDTO.getNodeName());
        dataQueryResult.setAliasName(appCatalogDataNodeDTO.getDisplayName());
        // total comes from the service response rather than the row count, so it can exceed the
        // page size.
        dataQueryResult.setTotal(responseObj.getLong("total"));
        // Must run after setData because it reads and rewrites that list. It also renames entries
        // of the node's field list in place.
        queryResultFieldConvert(dataQueryResult,nodeFields);


        return dataQueryResult;
    }

    //获取OID的字段信息
    public CatalogDataNodeFieldsDTO findObjectFieldId(List<CatalogDataNodeFieldsDTO> nodeFields){
        // Returns the first field whose type equals the value of FieldType.OID, or null for a null
        // list or no match.
        if (nodeFields == null) {
            return null;
        }
        for (CatalogDataNodeFieldsDTO fld : nodeFields) {
            if (fld.getFieldType() == FieldType.OID.getValue()) {
                return fld;
            }
        }
        return null;
    }

    /**
     * Works in two passes. The first walks the node fields to build dictionary maps and the
     * visible return-field list, matching names against the first feature's keys. The second
     * rewrites every feature's attributes using those maps.
     */
    private void queryResultFieldConvert(DataQueryResult result, List<CatalogDataNodeFieldsDTO> nodeFields) {
        // Without node fields, the result keeps its raw attributes and gets no field list.
        if (nodeFields != null && nodeFields.size() > 0) {
            Map<String, Map<String, String>> fieldValueMap = new HashMap<>(0);
            List<ReturnField> returnFields = new ArrayList<>();
            FeatureResult featureData = null;
            Set<String> fieldKeys = null;
            String findeField = "";

            //1.获取各个字典字段对应的字典值（字典名称，字典值）
            //2.组装返回字段(端取消显示字段)
            for (CatalogDataNodeFieldsDTO field : nodeFields) {
                // Keyed by the configured name for now, and re-keyed below if the data spells the
                // name differently.
                fieldValueMap.put(field.getName(), getFieldValueMap(field));

                //取消显示字段，不在结果中添加
                if (field.getDisplay()) {
                    ReturnField returnField = new ReturnField();
                    returnField.setAlias(field.getAliasName());
                    returnField.setType(field.getFieldType());

                    // Only the first feature's keys are consulted, so all rows are expected to
                    // share the same column names.
                    if (result.getData() != null && result.getData().size() > 0) {
                        featureData = result.getData().get(0);
                        if (featureData != null && featureData.getAttributes() != null) {
                            fieldKeys = featureData.getAttributes().keySet();
                            // Matching ignores case. A configured name dlmc against a returned key
                            // DLMC gives the return field DLMC, moves its dictionary map to that
                            // key and renames the node field. The second pass can then look
                            // attributes up by exact key.
                            findeField = fieldKeys.stream().filter(f -> f.equalsIgnoreCase(field.getName())).findFirst().orElse(null);
                            if (StringUtils.isNotEmpty(findeField)) {
                                returnField.setName(findeField);
                                fieldValueMap.put(findeField, fieldValueMap.remove(field.getName()));
                                field.setName(findeField);
                            }else{
                                // With no matching key, the upper-cased configured name is
                                // reported and the node field keeps its name.
                                returnField.setName(field.getName().toUpperCase());
                            }
                        }else {//不存在数据的情况
                            returnField.setName(field.getName().toUpperCase());
                        }
                    }else{
                        //不存在数据的情况
                        returnField.setName(field.getName().toUpperCase());
                    }


                    //几何字段不作为返回字段
                    if (returnField.getType() != 14) {
                        // Fields of type 14 still get a dictionary map and the second pass; only
                        // their entry in the returned field list is skipped.
                        returnFields.add(returnField);
                    }
                }

            }
            result.setFields(returnFields);

            //根据字段字典值对字段进行字典配置值转换
            for (FeatureResult featureResult : result.getData()) {
                for (CatalogDataNodeFieldsDTO field : nodeFields) {
                    if (StringUtil.isNotEmpty(field.getDictionaryKey())) {
                        if (featureResult.getAttributes().containsKey(field.getName())) {
                            Object fieldValue = featureResult.getAttributes().get(field.getName());
                            // Empty values are looked up under the string NULL, and codes missing
                            // from the map leave the value unchanged. For example, a value 1 with
                            // the map {1=Forest} becomes Forest.
                            String fieldValueString = ObjectUtils.isEmpty(fieldValue) ? "NULL" : fieldValue.toString();
                            Map<String, String> valueMap = fieldValueMap.get(field.getName());
                            // Every node field received a map in the first pass, moved along with
                            // any rename, so the lookup finds a map.
                            if (valueMap.containsKey(fieldValueString)) {
                                featureResult.getAttributes().put(field.getName(), valueMap.get(fieldValueString));
                            }
                        }
                    }
                    //TODO printName，dataName
                    //数据名称字段 放到顶层
                    if (Boolean.TRUE.equals(field.getDataName())) {
                        // Read before the hidden-field removal below, so a hidden field can still
                        // provide the feature name.
                        featureResult.setName((featureResult.getAttributes().get(field.getName())));
                    }
                    if (!field.getDisplay()) {
                        // Hidden fields leave the attributes only after their dictionary and name
                        // handling.
                        featureResult.getAttributes().remove(field.getName());
                    }
                    //判断是否是objectId
                    if (field.getFieldType() == 4097) {
                        // Overwrites the objectId that queryData set from the OID field.
                        featureResult.setObjectId(featureResult.getAttributes().get(field.getName()));
                    }
                }
            }
        }
    }


    //将字段对于的字典转换成对象实例中（privateValue，value）
    private Map<String, String> getFieldValueMap(CatalogDataNodeFieldsDTO field) {
        // Returns an empty map when the field has no dictionary key, when the tree is missing or
        // when the lookup throws; the error is logged with the key.
        Map<String, String> keyValue = new HashMap<>(0);
        if (field != null && StringUtil.isNotEmpty(field.getDictionaryKey())) {
            try {
                DmDictValueDTO dictValueTree = dictionaryService.getDictionaryTree(field.getDictionaryKey());
                if (dictValueTree != null) {
                    //map keyvalue    private （树形目录要对键值做处理）
                    keyValue = getFieldValueMap(dictValueTree);
                }
            } catch (Exception e) {
                log.error(field.getDictionaryKey(), e);
            }
        }
        return keyValue;
    }

    //树行结构转换成实例属性（privateValue，value）

    private Map<String, String> getFieldValueMap(DmDictValueDTO dictValueTree) {
        // Flattens the tree below the root into code-to-name pairs, depth first, without the
        // root's own code. Children 01 (with child 0101) and 02 give keys 01, 0101 and 02. A
        // repeated code keeps the entry put last.
        Map<String, String> keyValue = new HashMap<>(0);
        List<DmDictValueDTO> dicValues = dictValueTree.getChildren();
        for (DmDictValueDTO dictValue : dicValues) {
            keyValue.put(dictValue.getCode(), dictValue.getName());
            if (dictValue.getChildren() != null && dictValue.getChildren().size() > 0) {
                keyValue.putAll(getFieldValueMap(dictValue));
            }
        }
        return keyValue;
    }

    @Override
    public Boolean add(List<OnlineQueryFields> list) {
        // Inserts all records in batches through MyBatis-Plus.
        return saveBatch(list);
    }

    @Override
    public Boolean updateList(List<OnlineQueryFields> list) {
        // An empty list returns false without touching the database. Otherwise each record is
        // inserted or updated depending on its id.
        if (list.size() > 0) {
            return this.saveOrUpdateBatch(list);
        }
        return false;
    }


    /***
     * 构建查询接口参数
     * @param featureQueryFilterDTO
     * @param appCatalogDataNodeDTO
     * @return
     */
    private Map buildQueryParams(FeatureQueryFilterDTO featureQueryFilterDTO, AppCatalogDataNodeDTO appCatalogDataNodeDTO) {
        // Builds the request map: input geometries as Blocks, the spatial relation, fixed flags, a
        // single analysis item for the node's dataset, and paging.
        Map geoserverRequestParams = new HashMap();
        if (featureQueryFilterDTO.getGeometryList() != null && featureQueryFilterDTO.getGeometryList().size() > 0) {
            JSONArray blocks = new JSONArray();
            featureQueryFilterDTO.getGeometryList().forEach(wkt -> {

                // DK_ID is the block count before adding, so three geometries get 0, 1 and 2;
                // every block carries the same WKID.
                blocks.add(new JSONObject().fluentPut("DK_ID", blocks.size()).fluentPut("WKT", wkt).fluentPut("WKID", "4490"));
            });
            geoserverRequestParams.put("Blocks", blocks);
        } else {
            // Without geometries, Blocks is sent as null.
            geoserverRequestParams.put("Blocks", null);
        }
        // The relation enum's name is mapped to the query service's own spatial-relation constant,
        // so getRelation must be set.
        geoserverRequestParams.put("SpatialRel", Adf4GeoserverSpatialRelEnum.getGeoserverSpatialRelEnum(featureQueryFilterDTO.getRelation().name()));
        geoserverRequestParams.put("saverecord", true);
        geoserverRequestParams.put("SFFHTX", true);
        geoserverRequestParams.put("translate", false);

        JSONObject customAnalysisItem = new JSONObject();
        JSONArray analysisDatas = new JSONArray();
        analysisDatas.add(getAnalysisDataParm(featureQueryFilterDTO, appCatalogDataNodeDTO));

        customAnalysisItem.put("analysisDatas",analysisDatas);
        customAnalysisItem.put("analysisAlgorithm","sjcx-common");
        customAnalysisItem.put("analysisItemName",null);
        geoserverRequestParams.put("customAnalysisItem", customAnalysisItem);

        JSONObject filter = new JSONObject();
        //分页默认值，page从1开始
        if (featureQueryFilterDTO.getPageIndex() == null) {
            // Defaults are written back into the caller's DTO. pageIndex is zero-based while the
            // service page is one-based, so pageIndex 2 is sent as page 3.
            featureQueryFilterDTO.setPageIndex(0);
        }
        if (featureQueryFilterDTO.getRows() == null) {
            featureQueryFilterDTO.setRows(10);
        }
        filter.put("page", featureQueryFilterDTO.getPageIndex() + 1);
        filter.put("rows", featureQueryFilterDTO.getRows());
        geoserverRequestParams.put("filter", filter);
        return geoserverRequestParams;
    }

    private JSONObject   getAnalysisDataParm(FeatureQueryFilterDTO featureQueryFilterDTO, AppCatalogDataNodeDTO appCatalogDataNodeDTO) {
        if(appCatalogDataNodeDTO == null || appCatalogDataNodeDTO.getDataset() == null || StrUtil.isBlank(appCatalogDataNodeDTO.getDataset().getDsKey())) {
            throw new RuntimeException("数据节点不存在");
        }
        // Joins the dataset key and the full name, with dots turned into slashes: key ds1 and full
        // name schema.table give geoserver:ds1/schema/table.
        String dataUrl ="geoserver:"+appCatalogDataNodeDTO.getDataset().getDsKey()+"/"+appCatalogDataNodeDTO.getDataset().getFullName().replace(".","/");

        JSONObject analysisData = new JSONObject();
        analysisData.put("dataType","default");
        analysisData.put("fields",null);
        // The caller's condition is passed through as the where clause, and fields is sent as
        // null.
        analysisData.put("whereClause",featureQueryFilterDTO.getCondition());
        analysisData.put("dataUrl",dataUrl);
        return analysisData;
    }
}

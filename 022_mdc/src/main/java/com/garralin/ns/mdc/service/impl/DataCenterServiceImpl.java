/*
 * Stores, reads, deletes, edits and reorders geodatabase rows whose layout comes from
 * per-namespace mapping rows (AutoimportRel), each pairing a JSON source node and field with a
 * target table and field. Most methods look up the namespace's api rows, take the datasource key
 * of the first one, and group the mapping rows by source node (imTablename) or target table
 * (tablename). Inserts run addData, then getTargetTablename2FeatuerCalss to open or create each
 * target, then startEdit, getMaxSort and InsertData (which calls setFieldValue), then
 * InsertChildData, and finally stopEdit commits before the workspace is closed. Row order lives in
 * the f_sort column: updateToFirst, updateToLast, updateToPre and updateToSuffix each compute a
 * target position and hand it to sort, which shifts the rows in between.
 */
package com.garralin.ns.mdc.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.config.service.SysLogService;
import com.garralin.adf.dms.datasource.dto.edit.DataBatchDeleteDTO;
import com.garralin.adf.dms.datasource.dto.edit.GeoDataEditDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.dto.query.FeatureResult;
import com.garralin.adf.dms.datasource.dto.query.ReturnField;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.dms.datasource.util.SpatailQueryUtil;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.GeoDatasetType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.IMosaicDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.ICursor;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.cursor.IRow;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.adf.gis.geodb.filter.SpatialQueryFilter;
import com.garralin.ns.mdc.domain.AutoimportRel;
import com.garralin.ns.mdc.domain.MdcApplicationApi;
import com.garralin.ns.mdc.mapper.MdcApplicationApiMapper;
import com.garralin.ns.mdc.service.IAutoImportService;
import com.garralin.ns.mdc.service.IDataCenterService;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.service.FileServerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

/**
 * Holds only injected collaborators and no mutable state of its own, so every call reloads the
 * mapping rows and opens and closes its own workspace.
 */
@Service
public class DataCenterServiceImpl implements IDataCenterService {

    /**
     * Used in this class only by uploadFile, which sends the multipart file into a server folder
     * named after the namespace.
     */
    @Autowired
    FileServerService fileServerService;
    /**
     * Supplies the AutoimportRel mapping rows for a namespace; each row carries source node and
     * field names, target table and field names, and a numeric field type code.
     */
    @Autowired
    private IAutoImportService autoImportService;
    /**
     * Writes an audit entry only after updateData has changed a row.
     */
    @Resource
    private SysLogService sysLogService;
    /**
     * Opens workspaces and runs paged or id-based queries, addressed by datasource key and table
     * name.
     */
    @Resource
    private GeoDatabaseService geoDatabaseService;
    @Resource
    private FileStorageService fileStorageService;
    /**
     * Lookups by namespace; callers use only the first returned row, for its datasource key.
     */
    @Autowired
    MdcApplicationApiMapper mdcApplicationApiMapper;

    /**
     * Wraps the file server's reply, converted into an upload response, in a DataResponse whose
     * showData flag is false.
     */
    @Override
    public DataResponse uploadFile(String namespace, MultipartFile file) throws Exception {
        DataResponse baseObjectResponse = new DataResponse();
        FileServerResponse fileServerResponse = fileServerService.sendFileToServerOnSpeFolder(file, namespace);
        FileUploadResponse fileUploadResponse = fileServerResponse.convertToFileUploadResponse();
        baseObjectResponse.setResult(fileUploadResponse);
        baseObjectResponse.setShowData(false);
        return baseObjectResponse;
    }
    /**
     * Imports a whole payload whose top-level keys are source node names. Each key that matches a
     * mapped node becomes one row in its target, and that node's children or nested nodes go to
     * InsertChildData. Every mapped target is opened or created first, and each one gets
     * stopEdit(true) only after all inserts succeed. An exception skips that commit loop, but the
     * finally block still closes the workspace.
     */
    @Override
    public void addData(String namespace, JSONObject jsonObject) throws Exception {
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        // Without an api row there is no datasource key, so the call stops before any geodatabase
        // work.
        if(apis == null || apis.size() == 0)
            throw new Exception("没有发现有用的api接口");
        //打开目标GeoWorkspace
        IFeatureWorkspace targetWorkspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        try {
            List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace,null,null);
            //按导入表分组:目标表-字段明细
            Map<String, List<AutoimportRel>> targetTableName2Fields  = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getTablename()));
            //按导入表分组:源表-字段明细
            Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
            // groupingBy never yields null, so only the size test matters here; it rejects a
            // namespace with no mapping rows.
            if(srctableName2Fields == null || srctableName2Fields.keySet() == null || srctableName2Fields.keySet().size() == 0)
                throw new Exception("没有字段映射信息");
            //获取目标图层
            Map<String,IGeoDataset> targetTablename2FeatuerCalss = getTargetTablename2FeatuerCalss(targetWorkspace,targetTableName2Fields);
            for (String srcTableName: srctableName2Fields.keySet()) {
                // fastjson returns null for an absent key, so mapped nodes missing from the
                // payload are skipped.
                JSONObject srcTableData = jsonObject.getJSONObject(srcTableName);
                if (srcTableData == null)
                    continue;

                //查找源表字段信息
                List<AutoimportRel> srcFields = srctableName2Fields.get(srcTableName);
                //得到目标表
                String targetTableName = srcFields.get(0).getTablename();

                //获取目标图层
                IGeoDataset targetFeatureClass = targetTablename2FeatuerCalss.get(targetTableName);
                // startEdit fails only when the dataset has no workspace. Otherwise it opens a
                // transaction if none is open, so later calls on datasets of the same workspace
                // join it.
                if (startEdit(targetFeatureClass) == false) {
                    throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", targetTableName));
                }
                //获取最大的排序号
                Long maxSort = getMaxSort(targetFeatureClass,targetTableName);
                // A top-level row has no parent node, so parentData is null here.
                InsertData(targetFeatureClass,srcFields,srcTableData, srcTableName,targetTableName,null,maxSort+1);
                //处理子节点
                InsertChildData(targetTablename2FeatuerCalss,srctableName2Fields,srcTableData,srcTableName);
            }
            //停止编辑
            for (String targetTableName: targetTablename2FeatuerCalss.keySet()) {
                stopEdit(targetTablename2FeatuerCalss.get(targetTableName), true);
            }
        }
        finally {
            if (targetWorkspace != null) {
                targetWorkspace.close();
            }
        }
    }

    /**
     * Same flow as the payload version, but postData is already the data of source node tablename,
     * so there is no lookup by key. A tablename with no mapping rows leaves srcFields null and
     * fails at srcFields.get(0).
     */
    @Override
    public void addData(String namespace, String tablename, JSONObject postData) throws Exception {
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new Exception("没有发现有用的api接口");
        //打开目标GeoWorkspace
        IFeatureWorkspace targetWorkspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        try {
            List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace,null,null);
            //按导入表分组:目标表-字段明细
            Map<String, List<AutoimportRel>> targetTableName2Fields  = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getTablename()));
            //按导入表分组:源表-字段明细
            Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
            if(srctableName2Fields == null || srctableName2Fields.keySet() == null || srctableName2Fields.keySet().size() == 0)
                throw new Exception("没有字段映射信息");
            //获取目标图层
            Map<String,IGeoDataset> targetTablename2FeatuerCalss = getTargetTablename2FeatuerCalss(targetWorkspace,targetTableName2Fields);

            // Plain alias: the caller's JSON object itself is read and may be written to
            // (ASSIGN_UUID values are put back into it).
            JSONObject srcTableData = postData;

            //查找源表字段信息
            List<AutoimportRel> srcFields = srctableName2Fields.get(tablename);
            //得到目标表
            String targetTableName = srcFields.get(0).getTablename();

            //获取目标图层
            IGeoDataset targetFeatureClass = targetTablename2FeatuerCalss.get(targetTableName);
            if (startEdit(targetFeatureClass) == false) {
                throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", targetTableName));
            }
            //获取最大的排序号
            Long maxSort = getMaxSort(targetFeatureClass,targetTableName);
            // Inserts the row, then passes the same object to InsertChildData so its children or
            // nested nodes are stored with it as their parent.
            InsertData(targetFeatureClass,srcFields,srcTableData, tablename,targetTableName,null,maxSort+1);
            //处理子节点
            InsertChildData(targetTablename2FeatuerCalss,srctableName2Fields,srcTableData,tablename);

            //停止编辑
            for (String _targetTableName: targetTablename2FeatuerCalss.keySet()) {
                stopEdit(targetTablename2FeatuerCalss.get(_targetTableName), true);
            }
        }
        finally {
            if (targetWorkspace != null) {
                targetWorkspace.close();
            }
        }
    }

    /**
     * Reads one row ordered by f_sort descending with only that field selected, so the first row
     * holds the largest value; for rows at 3, 9 and 5 it returns 9. The cast expects the query to
     * return f_sort as a Long.
     */
    private Long getMaxSort(IGeoDataset geoDataset,String tableName){
        FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
        queryFilterDTO.setOrderBy("f_sort DESC");
        queryFilterDTO.setPageIndex(0);
        queryFilterDTO.setRows(1);
        queryFilterDTO.setFields( "f_sort");
        Long maxSort = 0L;
        DataQueryResult result = SpatailQueryUtil.queryGeoDataset(geoDataset, queryFilterDTO);
        result.setName(geoDataset.getName());
        result.setAliasName(geoDataset.getAliasName());
        // Each nested check falls back to 0: empty result, null first row, missing attributes, or
        // a null f_sort.
        if(result!=null&&result.getData()!=null && result.getData().size()>0){
            if(result.getData().get(0) != null && ((FeatureResult)result.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort") != null)
                    maxSort = (Long) ((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort");
            }
        }

        return maxSort;
    }

    /**
     * For each target table in the mapping, opens a feature class when any of its rows has type
     * code 14 (which the code treats as geometry), and a plain table otherwise. When the open
     * returns null, builds the schema from the mapping rows plus f_importtime and f_sort, then
     * creates the dataset. The result has one entry per target table; an empty mapping or a failed
     * creation throws.
     */
    private Map<String,IGeoDataset> getTargetTablename2FeatuerCalss(IFeatureWorkspace targetWorkspace,Map<String, List<AutoimportRel>> targetTableName2Fields){
        Map<String,IGeoDataset> targetTablename2FeatuerCalss = new HashMap<>();
        if(targetTableName2Fields == null
                || targetTableName2Fields.keySet() == null
                || targetTableName2Fields.keySet().size() <= 0){
            throw  new RuntimeException("不存在目标图层");
        }
        //循环验证是否存在目标表
        for (String targetTableName : targetTableName2Fields.keySet()) {
            //目标表字段配置定义
            List<AutoimportRel> targetFieldsDef = targetTableName2Fields.get(targetTableName);
            //定位目标表(字段类型14为几何字段)
            boolean existsGeometryField = targetFieldsDef.stream().anyMatch(f -> f.getFieldtype().intValue() == 14);
            // Typed as IGeoDataset because the same variable holds either a feature class or a
            // table.
            IGeoDataset targetFeatureClass = null;
            if(existsGeometryField)
            {
                targetFeatureClass = targetWorkspace.openFeatureClass(targetTableName);
            }
            else
                targetFeatureClass = targetWorkspace.openTable(targetTableName);
            // A null from the open call means the table does not exist; only then is a schema
            // built from the mapping.
            if (targetFeatureClass == null)//如果不存在目标图层
            {
                //创建字段
                IFields targetFields = new Fields();
                // One-element arrays let the lambda below record names, since locals captured by a
                // Java lambda must be effectively final.
                String[] geomField = new String[]{null};
                String[] oidField = new String[]{null};
                targetFieldsDef.forEach(f -> {
                    if (f.getFieldtype().intValue() == 14) {
                        geomField[0] = f.getFieldname();
                        // Geometry fields are always created as XY MultiPolygon with the fixed
                        // spatial reference code shown, whatever the source data holds.
                        targetFields.addField(new GeometryField(f.getFieldname(),
                                f.getFieldalias(), GeometryType.MultiPolygon, SpatialReferenceSystemFunc.createSpatialReference(4490), CoordinateType.XY));
                    } else if (f.getFieldtype().intValue() == 4097) {
                        // Type code 4097 records its name in oidField and is then added as an
                        // ordinary Field of that type, like the else branch.
                        oidField[0] = f.getFieldname();
                        targetFields.addField(new Field(f.getFieldname(),
                                f.getFieldalias(), FieldType.getByValue(f.getFieldtype())));
                    } else {
                        targetFields.addField(new Field(f.getFieldname(),
                                f.getFieldalias(), FieldType.getByValue(f.getFieldtype())));
                    }
                });
                //追加入库时间字段
                if (targetFields.findFieldIndex("f_importtime")<0) {
                    // Added only when the mapping lacks it, so tables created here always carry
                    // the import-time column that InsertData stamps.
                    targetFields.addField(new Field("f_importtime" , "入库时间",  FieldType.DateTime));
                }
                //追加排序字段
                if (targetFields.findFieldIndex("f_sort")<0) {
                    // Added only when the mapping lacks it, so tables created here always carry
                    // the f_sort column that getMaxSort and the move methods read.
                    targetFields.addField(new Field("f_sort" , "排序",  FieldType.Long));
                }
                //创建图层
                if(existsGeometryField)
                {
                    //创建要素类
                    targetFeatureClass = targetWorkspace.createFeatureClass(targetTableName,
                            targetFields,FeatureType.Polygon,geomField[0],null );
                }
                else
                    targetFeatureClass = targetWorkspace.createTable(targetTableName,targetFields);
                //再次验证是否创建成功
                if (targetFeatureClass == null) {
                    // Covers failure of either createFeatureClass or createTable, since both
                    // assign the same variable.
                    throw new RuntimeException("打开目标图层[" + targetTableName + "]失败,且新建图层亦未成功");
                }
                // A spatial index is built only for a new feature class; plain tables have none.
                // Datasets that already existed are stored as opened, without an index step.
                if (targetFeatureClass != null) {
                    //创建空间索引
                    if(existsGeometryField) {
                        ((IFeatureClass) targetFeatureClass).createSpatialIndex();
                    }
                    //记录目标表-图层
                    targetTablename2FeatuerCalss.put(targetTableName,targetFeatureClass);
                    System.out.println(String.format("目标图层[%s]创建成功", targetTableName));
                }
            }else {
                //记录目标表-图层
                targetTablename2FeatuerCalss.put(targetTableName,targetFeatureClass);
                System.out.println(String.format("打开目标图层[%s]成功", targetTableName));
            }
        }

        return  targetTablename2FeatuerCalss;
    }
    /**
     * Works in one of two modes. When the node has a non-empty "children" array, each element is
     * an object whose keys are source node names, and each key gives one row. Otherwise, every
     * other mapped source node name found as a key inside this node is inserted: an array gives
     * one row per element, an object gives one row. In both modes the current node is passed as
     * parent, so "node.field" mappings read their values from it.
     */
    private void InsertChildData(Map<String, IGeoDataset> targetTablename2FeatuerCalss,Map<String, List<AutoimportRel>> srctableName2Fields,JSONObject srcTableData, String srcTableName){
        //处理节点下子节点
        if(srcTableData.containsKey("children")&&srcTableData.getJSONArray("children")!=null&&srcTableData.getJSONArray("children").size()>0){
            JSONArray ChildrenDatas = srcTableData.getJSONArray("children");
            //循环子节点
            for (int i=0;i<ChildrenDatas.size();i++) {
                // Every key of a child element must be a mapped source node; an unmapped key
                // leaves _childrenItemsrcFields null and fails on get(0).
                JSONObject jsonObjectChildrenItem = ChildrenDatas.getJSONObject(i);
                //循环子节点下的所有子节点
                for (String _srcTableName: jsonObjectChildrenItem.keySet()) {
                    JSONObject _childrenItemSrcTableData =  jsonObjectChildrenItem.getJSONObject(_srcTableName);
                    //数据处理
                    {
                        List<AutoimportRel> _childrenItemsrcFields = srctableName2Fields.get(_srcTableName);
                        String _childrenItemTargetTableName = _childrenItemsrcFields.get(0).getTablename();
                        IGeoDataset _childrenItemTargetFeatureClass = targetTablename2FeatuerCalss.get(_childrenItemTargetTableName);
                        if (startEdit(_childrenItemTargetFeatureClass) == false) {
                            throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", _childrenItemTargetTableName));
                        }
                        //获取最大的排序号
                        Long maxSort = getMaxSort(_childrenItemTargetFeatureClass,_childrenItemTargetTableName);
                        // srcTableData is the parent here, so a mapping such as "order.id" on the
                        // child copies id from this node into the child row.
                        InsertData(_childrenItemTargetFeatureClass,_childrenItemsrcFields,_childrenItemSrcTableData, _srcTableName,_childrenItemTargetTableName,srcTableData,maxSort+1);
                    }
                }
            }
        }
        else//如果不存在children节点，则追加是否存在字段
            if(srctableName2Fields!=null&&srctableName2Fields.keySet()!=null&&srctableName2Fields.keySet().size()>0){
            for (String _srcTableName: srctableName2Fields.keySet()) {
                //获取不等于children节点以及本表的数据
                if(srcTableData.containsKey(_srcTableName) && !srcTableName.equalsIgnoreCase(_srcTableName)){
                    Object srcTableDataValue = srcTableData.get(_srcTableName);
                    //如果是数组
                    if(srcTableDataValue instanceof JSONArray || srcTableDataValue instanceof ArrayList){
                        JSONArray  _childrenItemSrcTableDatas =  srcTableData.getJSONArray(_srcTableName);
                        //数据处理
                        {
                            List<AutoimportRel> _childrenItemsrcFields = srctableName2Fields.get(_srcTableName);
                            String _childrenItemTargetTableName = _childrenItemsrcFields.get(0).getTablename();
                            IGeoDataset _childrenItemTargetFeatureClass = targetTablename2FeatuerCalss.get(_childrenItemTargetTableName);
                            if (startEdit(_childrenItemTargetFeatureClass) == false) {
                                throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", _childrenItemTargetTableName));
                            }
                            //获取最大的排序号
                            Long maxSort = getMaxSort(_childrenItemTargetFeatureClass,_childrenItemTargetTableName);
                            // The maximum is read once before the loop, so the elements get
                            // consecutive positions: with a maximum of 4, three elements get 5, 6
                            // and 7.
                            for (int i=0;i<_childrenItemSrcTableDatas.size();i++) {
                                InsertData(_childrenItemTargetFeatureClass,_childrenItemsrcFields,_childrenItemSrcTableDatas.getJSONObject(i), _srcTableName,_childrenItemTargetTableName,srcTableData,maxSort+1+i);
                            }
                        }
                    }
                    else if(srcTableDataValue instanceof JSONObject || srcTableDataValue instanceof HashMap){
                        JSONObject  _childrenItemSrcTableData =  srcTableData.getJSONObject(_srcTableName);
                        //数据处理
                        {
                            List<AutoimportRel> _childrenItemsrcFields = srctableName2Fields.get(_srcTableName);
                            String _childrenItemTargetTableName = _childrenItemsrcFields.get(0).getTablename();
                            IGeoDataset _childrenItemTargetFeatureClass = targetTablename2FeatuerCalss.get(_childrenItemTargetTableName);
                            if (startEdit(_childrenItemTargetFeatureClass) == false) {
                                throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", _childrenItemTargetTableName));
                            }
                            //获取最大的排序号
                            Long maxSort = getMaxSort(_childrenItemTargetFeatureClass,_childrenItemTargetTableName);
                            InsertData(_childrenItemTargetFeatureClass,_childrenItemsrcFields,_childrenItemSrcTableData, _srcTableName,_childrenItemTargetTableName,srcTableData,maxSort+1);
                        }
                    }
                }
            }
        }

    }

    /**
     * 删除图形
     *
     * @param geoDataset
     */
    private boolean deleteData(IGeoDataset geoDataset, IRow targeFeature) {
        // Dispatches the delete by dataset kind and returns false for a dataset that is neither a
        // feature class nor a table.
        boolean saveSuccess = false;
        if (geoDataset instanceof IFeatureClass) {
            IFeatureClass targetFeatureClass= (IFeatureClass)geoDataset;
            saveSuccess = targetFeatureClass.deleteFeature((IFeature)targeFeature);
        }
        else if (geoDataset instanceof ITable) {
            ITable targetTable = (ITable)geoDataset;
            saveSuccess = targetTable.deleteRow(targeFeature);
        }
        return saveSuccess;
    }

    /**
     * Builds one new row, copies each mapped source value into it, stamps f_importtime and f_sort,
     * and inserts it through an insert cursor, then prints a one-line summary. IFeatureClass is
     * tested before ITable, so a feature class goes through the feature cursor path. The cursors
     * are released in finally even if filling a field throws.
     */
    private void InsertData(IGeoDataset geoDataset, List<AutoimportRel> srcFields, JSONObject srcTableData, String srcTableName, String targetTableName, JSONObject parentData, Long maxSort){
        //创建要素集
        IFeatureCursor trgInsertCursor = null;
        IRow newRow = null;
        ICursor trgTableInsertCursor = null;
        if (geoDataset instanceof IFeatureClass) {
            IFeatureClass targetFeatureClass= (IFeatureClass)geoDataset;
            trgInsertCursor= targetFeatureClass.insertFeature();//创建要素集合
            newRow = targetFeatureClass.createFeature();//创建要素
        }
        else if (geoDataset instanceof ITable) {
            ITable targetTable = (ITable)geoDataset;
            trgTableInsertCursor= targetTable.insertRow();//创建记录集合
            newRow = targetTable.createRow();//创建记录
        }
        Date startTime2 = new Date();
        // Each call inserts exactly one row, so the summary always reads one total, with one
        // success or one failure.
        long totalCount = 1;
        long errorCount = 0;
        long successCount = 0;

        try {
            //循环字段
            for (int fieldIndex = 0; fieldIndex < srcFields.size(); fieldIndex++) {
                //字段详细信息
                AutoimportRel fieldInfo = srcFields.get(fieldIndex);
                //源字段名称
                String srcFielName = fieldInfo.getImFieldname();
                // Mapping rows with no source field name leave their target field unset.
                if (!StringUtils.isEmpty(srcFielName)) {
                    // A dotted name reads from the parent node, using the segment after the first
                    // dot: "order.id" reads id from parentData. A name without a dot reads from
                    // the current node.
                    if(srcFielName.indexOf(".")>-1){
                        srcFielName = srcFielName.split("\\.")[1];
                        if(StringUtils.isNotEmpty(srcFielName)){
                            setFieldValue(newRow,fieldInfo,parentData,srcFielName);
                        }
                    }
                    else   if(StringUtils.isNotEmpty(srcFielName)){
                        setFieldValue(newRow,fieldInfo,srcTableData,srcFielName);
                    }
                }
            }

            //追加导入时间字段
            if (newRow.getFields().findFieldIndex("f_importtime")>0) {
                newRow.setValue("f_importtime", new Date());
            }
            //追加排序字段
            if (newRow.getFields().findFieldIndex("f_sort")>0) {
                // Writes the position computed by the caller, for example maxSort + 1 + i for
                // array elements.
                newRow.setValue("f_sort", maxSort);
            }
            // Exactly one cursor was created above, chosen by dataset kind, and the row is
            // inserted through that same cursor.
            boolean saveSuccess = false;
            //保存要素集合
            if (trgInsertCursor != null) {
                saveSuccess = trgInsertCursor.insertFeature((IFeature) newRow);
            }
            //保存记录集合
            else {
                saveSuccess = trgTableInsertCursor.insertRow(newRow);
            }

            if (saveSuccess) {
                successCount++;
            }
            else {
                errorCount++;
            }

            // Elapsed time since the row was built, formatted by DateTimeUtil for the log line.
            String text = DateTimeUtil.getTimeIntervalStr(startTime2, new Date());
            System.out.println(String.format("%s入库[%s]%s：共%s个，成功%s个，失败%s个。总耗时:%s",
                    srcTableName, targetTableName, saveSuccess==true?"成功":"失败", totalCount, successCount, errorCount, text));
        }
        finally {
            // 关闭游标
            if (trgInsertCursor != null) {
                // Released in finally so that an exception while filling fields still frees the
                // insert cursor.
                trgInsertCursor.release();
            }
            if (trgTableInsertCursor != null) {
                trgTableInsertCursor.release();
            }
        }
    }
    /**
     * Converts one source value to the target field's type and writes it under the mapping's
     * target field name. Type codes not listed below are skipped without error. The shape branch
     * casts the row to IFeature, so shape mappings only work against feature classes.
     */
    private void setFieldValue(IRow targeFeature, AutoimportRel fieldInfo,JSONObject srcTableData, String srcFielName) {
        if (fieldInfo.getFieldtype() == FieldType.Shape.getValue()) {
            String wkt = "";
            IEnvelope dataExtent = GeometryFunc.createEnvelope(Double.MAX_VALUE, Double.MAX_VALUE, Double.MIN_VALUE, Double.MIN_VALUE);
            // When the source node has a key with this name, its value is taken as WKT text as is.
            if(srcTableData.containsKey(srcFielName)) {
                 wkt = srcTableData.getString(srcFielName);
            }
            else  if(srcFielName.indexOf("POINT(") > -1)
            {
                // A template such as "POINT(lng lat)" reads two source keys: with lng 120.1 and
                // lat 30.2 it yields "POINT(120.1 30.2)". Anything other than exactly two
                // space-separated names leaves wkt empty.
                String clean = srcFielName.replace("POINT(","").replace(")","");
                String[] coordsFields = clean.trim().split(" ");
                if(coordsFields.length == 2) {
                    wkt = "POINT(" + srcTableData.getString(coordsFields[0]) +" "+ srcTableData.getString(coordsFields[1]) + ")";
                }
            }
            //解析wkt几何图形字符串
            IGeometry pNewShape = GeometryFunc.createGeometry(wkt);
            //统计总范围
            if (pNewShape != null && pNewShape.getEnvelope() != null) {
                setEnvelop(dataExtent, pNewShape.getEnvelope());
            }
            //写入要素几何图形
            ((IFeature) targeFeature).setGeometry(pNewShape);
            // The parsed geometry, possibly null, has already been set on the feature; only a
            // non-null one is echoed as WKT.
            if (pNewShape != null) {
                System.out.println("wkt:" + pNewShape.toWkt());
            }
        }
        else if (fieldInfo.getFieldtype() == FieldType.Text.getValue()||fieldInfo.getFieldtype() == FieldType.String.getValue()) {
            // getString stringifies numbers and yields null for an absent key, which is then
            // written as the field value.
            Object value = srcTableData.getString(srcFielName);
            //字段值为 assign_uuid 自赋值uuid
            if("ASSIGN_UUID".equalsIgnoreCase(srcFielName)){
                value = UUID.randomUUID().toString();
                srcTableData.put(fieldInfo.getFieldname(), value);
            }
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Double.getValue())  {
            // fastjson's typed getters convert numeric strings and numbers and return null for an
            // absent key, so a missing value clears the field.
            Object value = srcTableData.getDouble(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Float.getValue())  {
            Object value = srcTableData.getFloat(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Int.getValue()) {
            Object value = srcTableData.getInteger(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Long.getValue()) {
            Object value = srcTableData.getLong(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.String.getValue())  {
            Object value = srcTableData.getLong(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Short.getValue()) {
            Object value = srcTableData.getShort(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }

        else if (fieldInfo.getFieldtype() == FieldType.Byte.getValue())  {
            Object value = srcTableData.getByte(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Boolean.getValue())  {
            Object value = srcTableData.getBoolean(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.DateTime.getValue())  {
            // getDate uses fastjson's own conversion, so epoch numbers or parseable date strings
            // are accepted.
            Object value = srcTableData.getDate(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
        else if (fieldInfo.getFieldtype() == FieldType.Decimal.getValue())  {
            // BigDecimal keeps the source digits without binary rounding for decimal columns.
            Object value = srcTableData.getBigDecimal(srcFielName);
            targeFeature.setValue(fieldInfo.getFieldname(), value);
        }
    }

    /**
     * Resolves the source node name to the target table of its first mapping row and runs the
     * caller's filter against it. Field names are optionally renamed back to source names, and the
     * result is labelled with the filter's node id and the node name.
     */
    @Override
    public DataQueryResult queryData(String namespace, String tablename, FeatureQueryFilterDTO queryFilterDTO, Boolean fieldConvert) {
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace,null,null);
        //按导入表分组:目标表-字段明细
        Map<String, List<AutoimportRel>> targetTableName2Fields  = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getTablename()));
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if(nodeFields == null || nodeFields.size() <= 0 )
            throw new RuntimeException("[" + tablename + "]节点字段为空");
        // The caller's field selection is always replaced by all fields.
        queryFilterDTO.setFields("*");
        // Reads through the datasource key directly rather than an opened workspace, so there is
        // nothing to close here.
        DataQueryResult result = geoDatabaseService.queryGeoDataset(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),queryFilterDTO);

        //查询结果字段信息转换
        if(fieldConvert)
            queryResultFieldConvert(result,srctableName2Fields.get(tablename));
        result.setId(queryFilterDTO.getNodeId());
        result.setName(tablename);
        return result;
    }

    /**
     * Fetches one row by object id from the node's target table with all fields selected,
     * optionally renames fields to source names, and labels the result with the node name.
     */
    @Override
    public DataQueryResult queryByObjectId(String namespace, String tablename, Object objectid, Boolean fieldConvert) {
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace,null,null);
        //按导入表分组:目标表-字段明细
        Map<String, List<AutoimportRel>> targetTableName2Fields  = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getTablename()));
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if(nodeFields == null || nodeFields.size() <= 0 )
            throw new RuntimeException("[" + tablename + "]节点字段为空");
        DataQueryResult result = geoDatabaseService.queryByObjectId(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),objectid,"*",true);

        //查询结果字段信息转换
        if(fieldConvert)
            queryResultFieldConvert(result,srctableName2Fields.get(tablename));
        result.setName(tablename);
        return result;
    }

    /**
     * Opens or creates every mapped target (so missing tables get created even on a delete),
     * starts a transaction, deletes the row from the node's target, then commits every target.
     * Returns the dataset's own delete result; the workspace is closed in finally.
     */
    @Override
    public Boolean deleteByObjectId(String namespace, String tablename, Object objectid) {
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new RuntimeException("没有发现有用的api接口");
        //打开目标GeoWorkspace
        IFeatureWorkspace targetWorkspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        boolean saveSuccess = false;
        try {
            List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace,null,null);
            //按导入表分组:目标表-字段明细
            Map<String, List<AutoimportRel>> targetTableName2Fields  = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getTablename()));
            //按导入表分组:源表-字段明细
            Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
            if(srctableName2Fields == null || srctableName2Fields.keySet() == null || srctableName2Fields.keySet().size() == 0)
                throw new RuntimeException("没有字段映射信息");
            //获取目标图层
            Map<String,IGeoDataset> targetTablename2FeatuerCalss = getTargetTablename2FeatuerCalss(targetWorkspace,targetTableName2Fields);
            //查找源表字段信息
            List<AutoimportRel> srcFields = srctableName2Fields.get(tablename);
            //得到目标表
            String targetTableName = srcFields.get(0).getTablename();

            //获取目标图层
            IGeoDataset targetFeatureClass = targetTablename2FeatuerCalss.get(targetTableName);
            if (startEdit(targetFeatureClass) == false) {
                throw new RuntimeException(String.format("目标图层[%s]打开编辑失败", targetTableName));
            }

            // The feature class test comes first, so a feature class is deleted through
            // deleteFeature rather than deleteRow.
            if (targetFeatureClass instanceof IFeatureClass ) {
                IFeatureClass _targetFeatureClass = (IFeatureClass) targetFeatureClass;
               saveSuccess = _targetFeatureClass.deleteFeature(objectid);
            }
            //保存记录集合
            else if (targetFeatureClass instanceof ITable) {
               ITable targetTable = (ITable) targetFeatureClass;
               saveSuccess = targetTable.deleteRow(objectid);
            }
            //停止编辑
            for (String _targetTableName: targetTablename2FeatuerCalss.keySet()) {
                stopEdit(targetTablename2FeatuerCalss.get(_targetTableName), true);
            }
        }finally {
            if (targetWorkspace != null) {
                targetWorkspace.close();
            }
        }
        return saveSuccess;
    }

    /**
     * 条件删除
     * @param namespace
     * @param tablename
     * @param dataBatchDeleteDTO
     * @return
     */
    @Override
    public Long deleteByFiter(String namespace, String tablename, DataBatchDeleteDTO dataBatchDeleteDTO) {
        // Deletes every row of the node's target that matches the DTO's conditions and returns the
        // count reported by deleteRow. The target is opened as a plain table and no edit
        // transaction is opened here; the workspace is closed in finally.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            throw new RuntimeException("[" + tablename + "]节点字段为空");
        IFeatureWorkspace targetWorkspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        try {
        ITable targetFeatureClass = targetWorkspace.openTable(nodeFields.get(0).getTablename());
        // Turns the DTO's attribute and spatial conditions into a SpatialQueryFilter bound to this
        // table.
        SpatialQueryFilter queryFilter = SpatailQueryUtil.buildFilter(dataBatchDeleteDTO,targetFeatureClass);
         long count = targetFeatureClass.deleteRow(queryFilter);
         return count;
        } finally {
            targetWorkspace.close();
        }
    }

    @Override
    public boolean updateData(String namespace, String tablename, GeoDataEditDTO geoDataEditDTO) {
        // Opens the node's target as a feature class when any mapping row has type code 14,
        // otherwise as a table. It then changes one row through update, and writes a log entry
        // with code 101 only when update reports success.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);

        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            throw new RuntimeException("[" + tablename + "]节点字段为空");
        IFeatureWorkspace workspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        try{
            IGeoDataset dataset = null;
            //包含几何字段(字段类型14)
            boolean existsGeometryField = nodeFields.stream().anyMatch(f -> f.getFieldtype().intValue() == 14);
            if(existsGeometryField){
                dataset = GeoDatasetUtil.openDataset(workspace, GeoDatasetType.FeatureClass, nodeFields.get(0).getTablename());
            }
            else{
                dataset =  GeoDatasetUtil.openDataset(workspace, GeoDatasetType.Table, nodeFields.get(0).getTablename());
            }

            // Spring's Assert throws IllegalArgumentException with this message when the dataset
            // could not be opened.
            Assert.notNull(dataset, nodeFields.get(0).getTablename() + "数据集打开失败！");
            boolean result = update(dataset, geoDataEditDTO);
            if(result) {
                /*记录修改日志*/
                sysLogService.addLog(101, String.format("修改1条数据：%s > %s",apis.get(0).getDatasourcekey(),dataset.getFullName()));
            }
             return result;
        } finally {
            workspace.close();
        }
    }

    /**移动到首位*/
    @Override
    public boolean updateToFirst(String namespace, String tablename, Object id) {
        // Position 1 is first; sort shifts the rows from 1 up to the current position down by one.
        return sort(namespace, tablename,id, 1L);
    }

    /**移动到末位*/
    @Override
    public boolean updateToLast(String namespace, String tablename, Object objectid) {
        // Reads the largest f_sort and moves the row there. With a maximum of 10 and the row at 4,
        // rows 5 to 10 become 4 to 9 and the row takes 10. Returns false when the node has no
        // mapping rows.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new RuntimeException("没有发现有用的api接口");
        FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
        queryFilterDTO.setOrderBy("f_sort DESC");
        queryFilterDTO.setPageIndex(0);
        queryFilterDTO.setRows(1);
        queryFilterDTO.setFields( "f_sort");
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            return false;
        Long maxSort = 0L;
        // Same descending single-row query as getMaxSort, but issued through the datasource key
        // instead of an opened dataset.
        DataQueryResult result = geoDatabaseService.queryGeoDataset(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),queryFilterDTO);

        if(result!=null&&result.getData()!=null && result.getData().size()>0){
            if(result.getData().get(0) != null && ((FeatureResult)result.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort") != null)
                    maxSort = (Long) ((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort");
            }
        }

        return sort(namespace, tablename,objectid, maxSort);
    }

    /**移动到前一位*/
    @Override
    public boolean updateToPre(String namespace, String tablename, Object objectid) {
        // Moves the row one place earlier by swapping with its neighbour: for a row at 5, sort
        // gives the row at 4 the value 5 and this row 4. A row already at 1 returns true with
        // nothing changed.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new RuntimeException("没有发现有用的api接口");
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            return false;
        // Only objectid and f_sort are requested; the lookup assumes the id column is named
        // objectid.
        DataQueryResult curData = geoDatabaseService.queryByObjectId(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),objectid,"objectid,f_sort",true);


        Long curSort = 0L;
        if(curData!=null&&curData.getData()!=null && curData.getData().size()>0){
            if(curData.getData().get(0) != null && ((FeatureResult)curData.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort") != null)
                    curSort = (Long) ((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort");
            }
        }
        // Long.equals compares values; == on boxed Longs would compare references outside the
        // small cached range.
        if(curSort.equals(1L)){
            return true;
        }
        return sort(namespace, tablename,objectid, curSort-1L);
    }

    /**移动到后一位*/
    @Override
    public boolean updateToSuffix(String namespace, String tablename, Object objectid) {
        // Moves the row one place later. It needs both the table maximum and the row's own
        // position, and returns true without changes when the row is already last.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new RuntimeException("没有发现有用的api接口");
        FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
        queryFilterDTO.setOrderBy("f_sort DESC");
        queryFilterDTO.setPageIndex(0);
        queryFilterDTO.setRows(1);
        queryFilterDTO.setFields( "f_sort");
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            return false;
        Long maxSort = 0L;
        DataQueryResult result = geoDatabaseService.queryGeoDataset(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),queryFilterDTO);
        if(result!=null&&result.getData()!=null && result.getData().size()>0){
            if(result.getData().get(0) != null && ((FeatureResult)result.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort") != null)
                    maxSort = (Long) ((FeatureResult)result.getData().get(0)).getAttributes().get("f_sort");
            }
        }

        // A row that is not found keeps curSort at 0, the same default used for a missing f_sort.
        DataQueryResult curData = geoDatabaseService.queryByObjectId(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),objectid,"objectid,f_sort",true);
        Long curSort = 0L;
        if(curData!=null&&curData.getData()!=null && curData.getData().size()>0){
            if(curData.getData().get(0) != null && ((FeatureResult)curData.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort") != null)
                    curSort = (Long) ((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort");
            }
        }
        // Value comparison of boxed Longs: a row at the maximum cannot move further down.
        if(curSort.equals(maxSort)){
            return true;
        }
        return sort(namespace, tablename,objectid, curSort+1L);
    }

    @Override
    public boolean sort(String namespace, String tablename, Object objectid,Long order) {
        // Moves the row to position order and renumbers the rows in between. Upward (cur > order):
        // rows with order <= f_sort < cur become order+1, order+2, …, so for cur 6 and order 2 the
        // rows at 2, 3, 4, 5 become 3, 4, 5, 6. Downward: rows with cur < f_sort <= order become
        // cur, cur+1, …, so for cur 2 and order 5 the rows at 3, 4, 5 become 2, 3, 4. The row
        // itself is set last. Returns false only when there is no mapping, and true after the
        // updates.
        List<MdcApplicationApi> apis = mdcApplicationApiMapper.findByNamespace(namespace);
        if(apis == null || apis.size() == 0)
            throw new RuntimeException("没有发现有用的api接口");
        List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(namespace, null, null);
        //按导入表分组:源表-字段明细
        Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(p -> p.getImTablename()));
        List<AutoimportRel> nodeFields = srctableName2Fields.get(tablename);
        if (nodeFields == null || nodeFields.size() <= 0)
            return false;
        DataQueryResult curData = geoDatabaseService.queryByObjectId(apis.get(0).getDatasourcekey(),nodeFields.get(0).getTablename(),objectid,"objectid,f_sort",true);
        Long curSort = 0L;
        if(curData!=null&&curData.getData()!=null && curData.getData().size()>0){
            if(curData.getData().get(0) != null && ((FeatureResult)curData.getData().get(0)).getAttributes() != null){
                if(((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort") != null)
                    curSort = (Long) ((FeatureResult)curData.getData().get(0)).getAttributes().get("f_sort");
            }
        }
        // Equal positions need no writes, so the workspace is never opened.
        if(curSort.equals(order)){
            return true;
        }

        IFeatureWorkspace targetWorkspace = geoDatabaseService.openGeoWorkspace(apis.get(0).getDatasourcekey());
        try {
        ITable targetFeatureClass = targetWorkspace.openTable(nodeFields.get(0).getTablename());
        DataQueryResult needUpdateList = null;
        // Both range conditions exclude curSort, so the moved row is never part of the shifted set
        // and is written separately afterwards.
        if(curSort>order) {
            //上
            //查询需要位移的数据
            FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
            queryFilterDTO.setOrderBy("f_sort ASC");
            queryFilterDTO.setPageIndex(0);
            // At most 50000 rows are read and shifted per move.
            queryFilterDTO.setRows(50000);
            queryFilterDTO.setCondition("f_sort>=" + order + " and f_sort<" + curSort);
            queryFilterDTO.setFields("objectid,f_sort");
            needUpdateList = geoDatabaseService.queryGeoDataset(apis.get(0).getDatasourcekey(), nodeFields.get(0).getTablename(), queryFilterDTO);
            //数据下沉
            for (int i = 0; i < needUpdateList.getData().size(); i++) {
                FeatureResult item = (FeatureResult) needUpdateList.getData().get(i);
                //更新排序字段
                QueryFilter filter = new QueryFilter();
                filter.setSubFields("f_sort,objectid");
                filter.setWhereClause("objectid=" + item.getAttributes().get("objectid"));
                ICursor cursor = targetFeatureClass.updateRow(filter);
                try {
                    IRow row = cursor.nextRow();
                    // Ascending order plus the index renumbers consecutively from order+1, which
                    // also closes any gaps in the range.
                    row.setValue("f_sort", order + i + 1L);
                    cursor.updateRow(row);
                } finally {
                    // 关闭游标
                    if (cursor != null) {
                        cursor.release();
                    }
                }
            }
        }
        else{
            //下
            //查询需要位移的数据
            FeatureQueryFilterDTO queryFilterDTO = new FeatureQueryFilterDTO();
            queryFilterDTO.setOrderBy("f_sort ASC");
            queryFilterDTO.setPageIndex(0);
            queryFilterDTO.setRows(50000);
            queryFilterDTO.setCondition("f_sort>" + curSort + " and f_sort<=" + order );
            queryFilterDTO.setFields("objectid,f_sort");
            needUpdateList = geoDatabaseService.queryGeoDataset(apis.get(0).getDatasourcekey(), nodeFields.get(0).getTablename(), queryFilterDTO);

            //数据上浮
            for (int i = 0; i < needUpdateList.getData().size(); i++) {
                FeatureResult item = (FeatureResult) needUpdateList.getData().get(i);
                //更新排序字段
                QueryFilter filter = new QueryFilter();
                filter.setSubFields("f_sort,objectid");
                filter.setWhereClause("objectid=" + item.getAttributes().get("objectid"));
                ICursor cursor = targetFeatureClass.updateRow(filter);
                try {
                    IRow row = cursor.nextRow();
                    // Renumbers consecutively from curSort, taking over the position the moved row
                    // is leaving.
                    row.setValue("f_sort", curSort + i);
                    cursor.updateRow(row);
                } finally {
                    // 关闭游标
                    if (cursor != null) {
                        cursor.release();
                    }
                }
            }
        }

        //当前数据
        QueryFilter filter = new QueryFilter();
        filter.setSubFields("f_sort,objectid");
        // toSqlLiteral leaves numeric ids bare and quotes text ids, so both id kinds form a valid
        // comparison.
        filter.setWhereClause("objectid=" + toSqlLiteral(objectid));
        ICursor cursor = targetFeatureClass.updateRow(filter);
        try {
            IRow row = cursor.nextRow();
            row.setValue("f_sort", order);
            cursor.updateRow(row);
        } finally {
            // 关闭游标
            if (cursor != null) {
                cursor.release();
            }
        }

        } finally {
            targetWorkspace.close();
        }
        return true;
    }

    /**
     * Renames result fields from target names back to source names. For each returned field, the
     * first mapping row with the same target field name (ignoring case) is used, provided its
     * source name is plain: non-empty, with no dot, no ASSIGN_UUID and no parentheses, and
     * different from the target name. Example: a target field f_name mapped from name moves every
     * row's f_name value to the key name and renames the field. Derived mappings keep their target
     * names, since they have no single source key.
     */
    private void queryResultFieldConvert(DataQueryResult result,List<AutoimportRel> fieldLists){
        if(fieldLists!=null && fieldLists.size()>0) {
            List<ReturnField> returnFields = result.getFields();
            List<FeatureResult> _datas = result.getData();
            returnFields.forEach(f->
            {
                // When several mapping rows share a target field name, the first one in list order
                // wins.
                AutoimportRel _fieldItem = fieldLists.stream().filter(p -> p.getFieldname().equalsIgnoreCase(f.getName())).findFirst().orElse(null);
                if(_fieldItem!=null&& StringUtils.isNotEmpty(_fieldItem.getImFieldname())&&_fieldItem.getImFieldname().indexOf(".")==-1 &&_fieldItem.getImFieldname().indexOf("ASSIGN_UUID")==-1  &&_fieldItem.getImFieldname().indexOf("(")==-1  &&_fieldItem.getImFieldname().indexOf(")")==-1
                        &&!f.getName().equalsIgnoreCase(_fieldItem.getImFieldname())){
                    //数据字段值转换
                    if(_datas!=null && _datas.size()>0){
                        for (int i = 0; i < _datas.size(); i++) {
                            FeatureResult featureResult = _datas.get(i);
                            Map<String, Object> attributes = featureResult.getAttributes();
                            // The earlier check ensures the two names differ even ignoring case,
                            // so the remove never drops the value just copied.
                            attributes.put(_fieldItem.getImFieldname(), attributes.get(f.getName()));
                            attributes.remove(f.getName());
                            featureResult.setAttributes(attributes);
                            _datas.set(i,featureResult);
                        }
                    }
                    //字段名称转换
                    f.setName(_fieldItem.getImFieldname());
                    result.setData(_datas);
                }
            });
        }
    }
    //主键值转换为SQL字面量
    private static String toSqlLiteral(Object value) {
        // Null becomes NULL. A Number, or text that looks like an optionally signed decimal, is
        // left bare: 42 gives 42 and "-3.5" gives -3.5. Anything else is single-quoted with
        // embedded quotes doubled: ab'c gives 'ab''c', and 1e5 as text gives '1e5'.
        if (value == null) {
            return "NULL";
        }
        String text = String.valueOf(value);
        if (value instanceof Number || text.matches("-?\\d+(\\.\\d+)?")) {
            return text;
        }
        return "'" + text.replace("'", "''") + "'";
    }
    private void setEnvelop(IEnvelope newExtent, IEnvelope oldExtent) {
        // Grows newExtent to the union of both boxes: (0,0,2,2) with (1,-1,3,1) gives (0,-1,3,2).
        newExtent.setRange(Double.min(newExtent.getXMin(), oldExtent.getXMin()),
                Double.min(newExtent.getYMin(), oldExtent.getYMin()),
                Double.max(newExtent.getXMax(), oldExtent.getXMax()),
                Double.max(newExtent.getYMax(), oldExtent.getYMax()));
    }
    //开始编辑
    private boolean startEdit(IGeoDataset trgFC) {
        // Returns false only when the dataset has no workspace. An open transaction is reused
        // rather than restarted, and nothing records who began it, so stopEdit on any dataset of
        // that workspace ends it for all.
        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        if (pWorkspace == null) {
            return false;
        }

        //开启编辑会话
        if (pWorkspace.getInTransaction() == false) {
            pWorkspace.beginTransaction();
        }

        return true;
    }

    //停止编辑
    private void stopEdit(IGeoDataset trgFC, boolean isSave) {
        //提交或回滚编辑会话
        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        // Does nothing without a workspace or an open transaction, so calling it for several
        // datasets of one workspace commits, or rolls back, just once.
        if (pWorkspace != null) {
            if (pWorkspace.getInTransaction()) {
                if (isSave) {
                    pWorkspace.commitTransaction();
                } else {
                    pWorkspace.rollbackTransaction();
                }
            }
        }
    }

    /*编辑*/
    private boolean update(IGeoDataset dataset, GeoDataEditDTO geoDataEditDTO) {
        // Changes one row selected by object id. It checks each data key is a real field, selects
        // only the id, those fields and the shape field when WKT is given, sets the values and
        // geometry on the fetched row, and writes it back through the update cursor. Returns true
        // without any change when there is nothing to write. A mosaic dataset is edited through
        // its catalog feature class, and other dataset kinds throw.
        ITable table = null;
        IField shapeField = null;
        if (dataset.getType() == GeoDatasetType.Table) {
            // A table needs attribute data to change; a feature class also accepts a WKT-only
            // change.
            if (geoDataEditDTO.getData() == null || geoDataEditDTO.getData().size() == 0) {
                return  true;
            }
            table = (ITable)dataset;
        }
        else {
            if (geoDataEditDTO.getWkt() == null && (geoDataEditDTO.getData() == null || geoDataEditDTO.getData().size() == 0)) {
                return  true;
            }
            IFeatureClass featureClass = null;
            if (dataset.getType() == GeoDatasetType.FeatureClass) {
                featureClass = (IFeatureClass) dataset;
            }
            else if (dataset.getType() == GeoDatasetType.MosaicDataset) {
                featureClass = ((IMosaicDataset) dataset).getCatalog();
            }
            else {
                throw new RuntimeException(dataset.getName() +":"+ dataset.getType() +" 不支持编辑");
            }
            table = (ITable)featureClass;
            // Located so a WKT change can add the shape column to the selected fields and write
            // the geometry.
            shapeField = featureClass.getFields().findField(featureClass.getShapeFieldName());
        }

        // Spring's Assert throws IllegalArgumentException when the table has no id field name or
        // the id field cannot be found.
        Assert.notNull(table.getOidFieldName(), dataset.getName() +" 没有主键，不支持编辑");
        IField oidField = table.getFields().findField(table.getOidFieldName());
        Assert.notNull(oidField, table.getOidFieldName() + " 主键字段不存在！");
        String oidFieldName = oidField.getName();
        // When the id field has a physical name, it is double-quoted in the where clause, the
        // standard SQL quoting that keeps its exact case; otherwise the logical name is used.
        if (StringUtil.isNotEmpty(oidField.getPhysicalName())) {
            oidFieldName = "\"" + oidField.getPhysicalName() + "\"";
        }
        List<String> updateFieldNames = new ArrayList<>();
        // The id is always in the selected fields; the loop below skips a data key equal to it so
        // it is not listed twice.
        updateFieldNames.add(table.getOidFieldName());
        Iterator keyIterator = geoDataEditDTO.getData().keySet().iterator();
        while (keyIterator.hasNext()) {
            String fld = (String)keyIterator.next();
            if (!fld.equalsIgnoreCase(table.getOidFieldName())) {
                // An unknown field name aborts before any cursor is opened, so nothing is written.
                if (!table.getFields().contains(fld)) {
                    throw new RuntimeException(fld+" 字段不存在");
                }
                updateFieldNames.add(fld);
            }
        }
        //空间数据
        if (geoDataEditDTO.getWkt() != null && shapeField != null) {
            updateFieldNames.add(shapeField.getName());
        }
        //SQL过滤器
        QueryFilter filter = new QueryFilter();
        filter.setSubFields(String.join(",", updateFieldNames));
        // With toSqlLiteral an id of 12 gives oid=12 and an id of a1 gives oid='a1'.
        filter.setWhereClause(oidFieldName + "=" + toSqlLiteral(geoDataEditDTO.getObjectId()));

        ICursor cursor = table.updateRow(filter);
        try {
            IRow row = cursor.nextRow();
            // No matching row throws IllegalArgumentException naming the dataset and id.
            Assert.notNull(row, String.format("[%s]->[%s]数据不存在", dataset.getName(), geoDataEditDTO.getObjectId()));
            keyIterator = geoDataEditDTO.getData().keySet().iterator();
            while(keyIterator.hasNext()) {
                String fldName = (String)keyIterator.next();
                row.setValue(fldName, geoDataEditDTO.getData().get(fldName));
            }
            if (geoDataEditDTO.getWkt() != null && shapeField != null) {
                IGeometry geometry = GeometryFunc.createGeometry(geoDataEditDTO.getWkt());
                // WKT that cannot be parsed throws before updateRow, so the row keeps its old
                // values.
                if (geometry == null) {
                    throw new RuntimeException("几何图形不正确");
                }
                row.setValue(shapeField.getName(), geometry);
            }
            // Returns the cursor's write result; the finally block releases the cursor on success
            // and on error.
            return cursor.updateRow(row);
        }
        finally {
            // 关闭游标
            if (cursor != null) {
                cursor.release();
            }
        }
    }
}

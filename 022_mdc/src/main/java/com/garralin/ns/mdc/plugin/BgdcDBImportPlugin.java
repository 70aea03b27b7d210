/*
 * Imports the tables of an uploaded mbdb database file into feature classes of a target
 * geodatabase, following field-mapping rules loaded through the auto-import service. The methods
 * need a set order. initialize parses the JSON parameters, scanData announces the import units,
 * and prepareImport opens the shared target workspace. executeImport then runs once per scanned
 * item, and importFinised and dispose reuse and finally close that same workspace. executeImport
 * creates missing target layers and pages through each mapped source table, copying attributes,
 * uploading FJ attachments to file storage and reprojecting geometries to spatial reference 4490,
 * then commits the target layers together. The remaining methods merge extents, manage edit
 * transactions, look up duplicates by BSM and publish vector render indexes.
 */
package com.garralin.ns.mdc.plugin;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.dto.ExtentDTO;
import com.garralin.adf.dms.common.util.DateTimeUtil;
import com.garralin.adf.dms.common.util.FileUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.util.FileStorageUtil;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.basic.geometry.CoordinateType;
import com.garralin.adf.gis.basic.geometry.GeometryFunc;
import com.garralin.adf.gis.basic.geometry.GeometryType;
import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemFunc;
import com.garralin.adf.gis.basic.geometry.SpatialReferenceSystemType;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.geodb.FeatureType;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IGeoDataset;
import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.Field;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.Fields;
import com.garralin.adf.gis.geodb.field.GeometryField;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.ns.base.util.GaussXY2BL;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.mdc.domain.AutoimportRel;
import com.garralin.ns.mdc.service.IAutoImportService;
import com.garralin.ns.mdc.service.impl.AutoImportServiceImpl;
import com.garralin.ns.mdc.utils.SqliteTool;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.DataDuplicateStrategyEnum;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.IImportParams;
import com.garralin.webstore.input.plugin.params.ImportSourceParams;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * @Description 国土调查mbdb数据入库实现
 */
public class BgdcDBImportPlugin extends ImportPluginBase {
    /**
     * The service beans here and below are fetched through SpringContextUtil when the plugin
     * object is constructed, so each instance keeps the references it obtained at creation.
     */
    protected GeoDatabaseService geoDatabaseService= SpringContextUtil.getBean(GeoDatabaseService.class);

    /**
     * Both are filled by initialize and read by nearly every other method, so initialize must run
     * first.
     */
    private VectorImportPluginTargetParams targetParams;
    private VectorImportPluginSettingParams settingParams;
    /**
     * Opened lazily by prepareImport and kept for the plugin's lifetime; executeImport creates
     * layers and rolls back through it, importFinised reopens layers from it, and dispose closes
     * it.
     */
    private IFeatureWorkspace targetWorkspace = null;
    /**
     * Supplies the field-mapping rules, looked up by the task id string and the source database's
     * version.
     */
    IAutoImportService autoImportService = SpringContextUtil.getBean(AutoImportServiceImpl.class);
    private DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);

    /**
     * Fastjson maps each JSON string onto its parameter class; sourceParams is the inherited field
     * later read for the duplicate strategy, task id and auto index flag.
     */
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
        targetParams = JSONObject.parseObject(targetParamsStr, VectorImportPluginTargetParams.class);
        settingParams = JSONObject.parseObject(settingParamsStr, VectorImportPluginSettingParams.class);
    }

    /**
     * Raises exactly one unit event in either mode: single-file mode when sourceFilePath is set,
     * otherwise list mode built from inputDatas.
     */
    public void scanData() {
        //1,指定了源文件时，直接以该文件作为导入数据

        if (StringUtils.isNotEmpty(settingParams.getSourceFilePath())) {
            File sourceFile = new File(settingParams.getSourceFilePath());
            // Unit and vector both take the file name without extension, so a path ending in
            // survey.mbdb gives name and code survey.
            String fileName = FileUtil.getFileNameWithoutExtension(sourceFile.getName());
            ImportUnit importUnit = new ImportUnit();
            importUnit.setName(fileName);
            importUnit.setCode(fileName);
            importUnit.setPath(settingParams.getSourceFilePath());

            ImportVector importVector = new ImportVector();
            importVector.setName(fileName);
            importVector.setPath(settingParams.getSourceFilePath());
            // With a null dataset name the {YEAR} replacement in executeImport leaves target table
            // names as they are, because commons-lang3 StringUtils.replace returns the text
            // unchanged when the replacement is null.
            importVector.setDatasetName(null);

            ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, Collections.singletonList(importVector));
            onDataUnitScaned(args);
        }
        else {
            // List mode needs at least one input entry; a null or empty list aborts the scan with
            // an exception before any unit is raised.
            if (settingParams.getInputDatas() == null || settingParams.getInputDatas().size() <= 0) {
                throw new RuntimeException("没有可以导入的数据，请重新设置");
            }

            ImportUnit importUnit = new ImportUnit();
            List<IImportData> importDataList = new ArrayList<>();
            // Only the first entry names the unit and sets its path; each entry becomes its own
            // ImportVector whose name is the target layer, whose path is the source layer and
            // whose dataset name is the time phase later substituted for {YEAR}.
            for (Integer i = 0; i < settingParams.getInputDatas().size(); i++) {
                VectorImportPluginInputDataParams inputData = settingParams.getInputDatas().get(i);
                if (i == 0) {
                    importUnit.setName(inputData.getTimePhase());
                    importUnit.setCode(inputData.getTimePhase());
                    importUnit.setPath(inputData.getSourceLayerName());
                }
                ImportVector importVector = new ImportVector();
                importVector.setName(inputData.getTargetLayerName());
                importVector.setPath(inputData.getSourceLayerName());
                importVector.setDatasetName(inputData.getTimePhase());
                importDataList.add(importVector);
            }

            // All vectors go out in one event, so list mode yields a single unit holding every
            // entry.
            ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, importDataList);
            onDataUnitScaned(args);
        }
    }

    /**
     * Resolves the id through ImportVector's static lookup; this plugin keeps no items of its own.
     */
    public IImportData getImportData(Long dataId) {
        return ImportVector.getImportData(dataId);
    }

    /**
     * Builds on the base class result and only adds the target workspace. The workspace is opened
     * once and reused on later calls; a null workspace or an exception turns the result into a
     * failure with a message, and the exception case is also written to the import data log.
     */
    @Override
    public ExecuteResult prepareImport() {
        //打开目标数据源
        ExecuteResult result = super.prepareImport();
        try {
            if (targetWorkspace == null) {
                targetWorkspace = geoDatabaseService.openGeoWorkspace(targetParams.getTargetDatabaseKey());
            }

            if(targetWorkspace!=null){
                return result;
            }

            result.setSuccess(false);
            result.setErrorMessage("打开目标数据库失败！");
            log.error("打开目标数据库失败！");
            return result;
        }catch (Exception e){
            log.error("入库失败", e);
            result.setSuccess(false);
            result.setErrorMessage("入库失败:" + e.getMessage());
            onImportDataLog(result.getErrorMessage());
        }
        return result;
    }
    /**
     * Imports one scanned item end to end: opens the source file, reads its standard version,
     * loads the mapping rules, opens or creates each target layer, then copies every mapped source
     * table in pages of 10000 rows inside an edit transaction. Counts over all tables go into the
     * returned detail; target edits are committed only after every table finished, and the finally
     * block rolls back whenever that point was not reached, including early returns.
     */
    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {

        // Stored in the inherited field so the extent update further down can reach the same item
        // as an ImportVector.
        currentImportData = importData;

        // 计时
        Date startTime =  new Date();
        ExecuteResultDetail executeResult = new ExecuteResultDetail();

        IFeatureWorkspace srcWorkspace = null;
        Connection connection = null;
        IFeatureCursor trgInsertCursor = null;
        // Set only after every target layer has been committed; while it is false, finally rolls
        // back an open transaction on the target workspace.
        boolean committed = false;

        //任务id
        String taskId="com.garralin.ns.mdc.plugin.BgdcDBImportPlugin";

        try {
            onImportDataLog(settingParams.getSourceFilePath() +" 开始执行入库...");
            //打开源数据库mbdb
            String filePath = UploadPathConfig.getFileFullPath(importData.getPath());
            // The stored path is expanded to a full path under the upload directory before
            // SqliteTool opens a JDBC connection on it.
            SqliteTool connPool = new SqliteTool(filePath);
            connection = connPool.getConnection();
            System.out.println("connPool-------------------------------" + connPool);
            //连接
            Map<String, IFeatureClass> targetTablename2FeatuerCalss = new HashMap<>();
            // One Statement serves the DB_INFO query, every count query and every page query;
            // under JDBC, executing a new query closes the statement's previous ResultSet, so each
            // result is read completely before the next query runs.
            Statement statement = connection.createStatement();
            System.out.println("statement-------------------------------" + statement);
            String dbInfosql = "select  version, createtime, updatetime, createuser, description from DB_INFO";
            //源数据库的标准版本
            ResultSet dbInfoResultSet = statement.executeQuery(dbInfosql);
            // Falls back to 1.0 when DB_INFO has no rows; with several rows the version of the
            // last row read wins.
            String version = "1.0";
            while (dbInfoResultSet.next()) {
                version = dbInfoResultSet.getString("version");
            }

            //从autoimportrel表中获取配置入库规则
            List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(taskId, version, null);

            // The same rules are grouped twice: by tablename, the target table, for opening or
            // creating layers, and by imTablename, the source table, for copying; each rule pairs
            // one source field with one target field.
            Map<String, List<AutoimportRel>> targetTableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(AutoimportRel::getTablename));
            Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(AutoimportRel::getImTablename));

            // Resolved once per item from the numeric strategy in sourceParams and applied to
            // every duplicate BSM found below.
            DataDuplicateStrategyEnum duplicateStrategyEnum=DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy());
            //创建不存在的图层
            if (targetTableName2Fields != null && targetTableName2Fields.keySet() != null && targetTableName2Fields.keySet().size() > 0) {
                // Target names are grouping keys and may hold a {YEAR} placeholder replaced by the
                // item's dataset name: rule table LAYER_{YEAR} with dataset name T1 opens or
                // creates layer LAYER_T1.
                for (String targetTableName : targetTableName2Fields.keySet()) {

                    // 目标图层名称
                    String realTargetTableName = StringUtils.replace(targetTableName, "{YEAR}", ((ImportVector) importData).getDatasetName());

                    IFeatureClass targetFeatureClass = targetWorkspace.openFeatureClass(realTargetTableName);
                    //图层不存在时，考虑新建图层
                    if (targetFeatureClass == null) {
                        List<AutoimportRel> targetFieldsDef = targetTableName2Fields.get(targetTableName);
                        // The single-element arrays geomField and oidField let the lambda below
                        // store names, since a lambda may only capture effectively final locals.
                        IFields targetFields = new Fields();

                        //空间字段名称
                        String[] geomField = {null};
                        //主键
                        String[] oidField = {null};
                        // A missing layer is built from its rules: type 14 becomes a MultiPolygon
                        // geometry field in reference 4490 with XY coordinates and its name
                        // becomes the geometry column, type 4097 records its name in oidField, and
                        // every type other than 14 maps through FieldType.getByValue.
                        targetFieldsDef.forEach(f -> {
                            if (f.getFieldtype() == 14) {
                                geomField[0] = f.getFieldname();
                                targetFields.addField(new GeometryField(f.getFieldname(), f.getFieldalias(), GeometryType.MultiPolygon, SpatialReferenceSystemFunc.createSpatialReference(4490), CoordinateType.XY));
                            }else if (f.getFieldtype() == 4097) {
                                oidField[0]= f.getFieldname();
                                targetFields.addField(new Field(f.getFieldname(), f.getFieldalias(), FieldType.getByValue(f.getFieldtype())));
                            } else{
                                targetFields.addField(new Field(f.getFieldname(),f.getFieldalias(),FieldType.getByValue(f.getFieldtype())));
                            }
                        });

                        //添加字段f_importtime
                        if (targetFields.findFieldIndex("f_importtime") < 0) {
                            //指定导入时间字段
                            targetFields.addField(new Field("f_importtime", "入库时间", FieldType.DateTime));
                        }

                        //4.2)创建图层
                        targetFeatureClass = targetWorkspace.createFeatureClass(realTargetTableName, targetFields, FeatureType.Polygon, geomField[0],null);
                        // Creation failure ends the item before any row has been copied.
                        if (targetFeatureClass == null) {
                            executeResult.setSuccess(false);
                            executeResult.setErrorMessage("打开目标图层[" + targetTableName + "]失败,且新建图层亦未成功");
                            onImportDataLog(executeResult.getErrorMessage());
                            return executeResult;
                        }
                        if(targetFeatureClass!=null){
                            // Only newly created layers get a spatial index. The map key is the
                            // template name rather than the resolved one, so the copy loop can
                            // look layers up from a rule's tablename.
                            targetFeatureClass.createSpatialIndex();
                            targetTablename2FeatuerCalss.put(targetTableName, targetFeatureClass);
                            onImportDataLog(String.format("目标图层[%s]创建成功", realTargetTableName));
                        }
                    }
                    else {
                        targetTablename2FeatuerCalss.put(targetTableName, targetFeatureClass);
                        onImportDataLog(String.format("打开目标图层[%s]成功", realTargetTableName));
                    }
                }
            }
            long totalAllLyrCount=0,errorAllLyrCount=0,successAllLyrCount=0;
            //循环源数据下的图层集
            if (srctableName2Fields != null && srctableName2Fields.keySet() != null && srctableName2Fields.keySet().size() > 0) {
                // Each source table is copied into the target of its first rule, so all rules of
                // one source table are expected to name the same target table.
                for (String srcTableName : srctableName2Fields.keySet()) {
                    //同一图层下字段集合
                    List<AutoimportRel> srcFields = srctableName2Fields.get(srcTableName);
                    //目标图层名
                    String targetTableName = srcFields.get(0).getTablename();

                    // 计时
                    Date startTime2 = new Date();

                    IFeatureClass targetFeatureClass = targetTablename2FeatuerCalss.get(targetTableName);

                    //本次导入成功与否的标记
                    Boolean isSuccess=true;

                    //1.打开编辑会话
                    if (!startEdit(targetFeatureClass)) {
                        // A target without a workspace aborts the item; inserts already made for
                        // earlier tables are then rolled back in finally.
                        onImportDataLog(String.format("目标图层[%s]打开编辑失败", targetTableName));
                        executeResult.setSuccess(false);
                        executeResult.setErrorMessage("目标图层[" + targetTableName + "]打开编辑失败");
                        return executeResult;
                    }

                    //覆盖入库时先清空目标图层数据
                    if (settingParams.overwrite!=null&&settingParams.overwrite) {
                        // Overwrite empties the whole target layer with a null where clause before
                        // the first page, and it also turns off the BSM duplicate check below.
                        deleteRows((ITable) targetFeatureClass, null);
                    }

                    //图层数据扩展针,新建一个初始化的
                    IEnvelope dataExtent = GeometryFunc.createEnvelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

                    //批量插入对象
                    trgInsertCursor = targetFeatureClass.batchInsertFeature();//批量插入
                    //2.1 读取源图层所有数据
                    int limit = 10000;
                    String countsql = "select count(1) as count from " + srcTableName;
                    ResultSet resultSet1 = statement.executeQuery(countsql);
                    long totalCount = resultSet1.getLong("count");
                    long errorCount=0,successCount=0;
                    System.out.println("countTotal-------------------------------" + countsql);
                    Long page = 0L;
                    // Page count is the ceiling of totalCount over limit: 25000 rows give 25000 %
                    // 10000 = 5000, so 2 + 1 = 3 pages at offsets 0, 10000 and 20000; 20000 rows
                    // give exactly 2 pages, and 0 rows give none, so the loop is skipped.
                    if (totalCount % limit == 0){
                        page = totalCount / limit;
                    } else {
                        page = totalCount / limit + 1;
                    }
                    //for 分页循环查询mdbd数据
                    for (int start = 1; start <= page; start++) {
                        System.out.println("page-------------------------------" + page);
                        // Ordering by bsm gives every page the same row order, which the limit and
                        // offset windows rely on.
                        String sql = "select  * from " + srcTableName + " order by bsm limit " + limit + " offset " + (start - 1) * limit;
                        ResultSet resultSet = statement.executeQuery(sql);
                        int count = 0;
                        while (resultSet.next()) {
                            System.out.println("count-------------------------------" + count);


                            //重复数据检测，如果不是覆盖入库
                            if (settingParams.overwrite==null||!settingParams.overwrite) {
                                // Without overwrite each row's BSM is looked up in the target.
                                // Under the Skip strategy a match is left out of both the success
                                // and error counts; under any other strategy the old feature is
                                // deleted so the new row replaces it.
                                String bsm = resultSet.getString("BSM");
                                IFeature oldFeature = getFeatureByBSM(targetFeatureClass, bsm);
                                if(oldFeature != null){
                                    System.out.println("存在重复数据-------------------------------" + bsm);
                                    //如果重复数据选择跳过，执行下一个
                                    if (duplicateStrategyEnum==DataDuplicateStrategyEnum.Skip){
                                        System.out.println("跳过重复数据存在重复数据-------------------------------" + bsm);
                                        executeResult.setSuccess(true);
                                        continue;
                                    }
                                    else { //删除重复数据
                                        System.out.println("删除重复数据存在重复数据-------------------------------" + bsm);
                                        targetFeatureClass.deleteFeature(oldFeature.getObjectId());
                                    }
                                }
                            }
                            //创建模型
                            IFeature targeFeature = targetFeatureClass.createFeature();
                            // An SQLException inside this block counts the row as failed and moves
                            // on; other exceptions escape to the outer catch, which fails the
                            // whole item and lets finally roll back.
                            try {
                                //创建要素属性
                                for (Integer fieldIndex=0;fieldIndex<srcFields.size();fieldIndex++) {
                                    // Each rule of this source table moves one column into one
                                    // target field, and the source field name picks the path: FJ
                                    // attachment, geometry, or a plain value.
                                    AutoimportRel fieldInfo = srcFields.get(fieldIndex);
                                    String srcFielName = fieldInfo.getImFieldname();
                                    //附件字段FJ单独处理，二进制内容上传到文件存储
                                    if(StringUtils.isNotEmpty(srcFielName) && srcFielName.equalsIgnoreCase("FJ")&& hasColumn(resultSet, srcFielName)){
                                        // The attachment name comes from the FJMC column of the
                                        // same row and the bytes from the FJ column; any failure
                                        // here, such as a rejected name or an upload error, is
                                        // printed and leaves the field unset, while the row is
                                        // still inserted.
                                        String fileName = resultSet.getString("FJMC");
                                        try{
                                            checkAttachmentName(fileName);
                                            InputStream inputStream = resultSet.getBinaryStream(srcFielName);

                                            // 上传路径为目标文件存储的URL，加上导入数据名称及附件名称
                                            DataSourceDTO dataSourceDTO = dataSourceManager.getDataSourceDetail(targetParams.getTargetFilestorageKey());
                                            IFileStorage fileStorage = FileStorageUtil.openFileStorage(dataSourceDTO);

                                            String targetFile = StringUtil.trimEnd(dataSourceDTO.getUrl(), "/") + "/" + importData.getName() + "/"+fileName;

                                            try {
                                                // The third upload argument is true only when the
                                                // duplicate strategy value is 0.
                                                fileStorage.upload(inputStream, targetFile, sourceParams.getDataDuplicateStrategy()==0);
                                            } catch (Exception uploadException) {
                                                throw new RuntimeException("文件: " + fileName + "上传失败", uploadException);
                                            } finally {
                                                // Closing in finally releases the blob stream
                                                // whether the upload succeeded or threw.
                                                if (inputStream != null) {
                                                    inputStream.close();
                                                    inputStream = null;
                                                }
                                            }
                                            // The target field receives the storage path, not the
                                            // file bytes.
                                            targeFeature.setValue(fieldInfo.getFieldname(), targetFile);

                                        }catch (Exception exception){
                                            exception.printStackTrace();
                                        }
                                    }
                                    else if(StringUtils.isNotEmpty(srcFielName)) {
                                        //如果就字段为空值则不入库
                                        String wkt = "";
                                        Boolean isproject = false;
                                        // A geometry rule reads from one of two sources: a column
                                        // holding WKT, which is flagged for projection, or a rule
                                        // name of the form POINT(xcol ycol) naming two coordinate
                                        // columns, which is left unprojected.
                                        if (fieldInfo.getFieldtype() == FieldType.Shape.getValue()) {

                                            if(hasColumn(resultSet,srcFielName)){
                                                Object value = resultSet.getObject(srcFielName);
                                                wkt = (String) value;
                                                isproject = true;
                                            }else if (srcFielName.indexOf("POINT(")>-1){
                                                // Example: rule name POINT(XZB YZB) strips to XZB
                                                // YZB and splits into two column names, and row
                                                // values 500000.5 and 3400000.2 yield POINT(500000.5
                                                // 3400000.2); any other number of names leaves wkt
                                                // at its initial value.
                                                String clean =  srcFielName.replace("POINT(","").replace(")","");
                                                String[] coordsFields = clean.trim().split(" ");
                                                if(coordsFields.length == 2){
                                                    try {
                                                        wkt = "POINT(" + resultSet.getObject(coordsFields[0]) + " " + resultSet.getObject(coordsFields[1]) + ")";
                                                    } catch (SQLException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                isproject = false;
                                            }
                                            IGeometry pNewShape = GeometryFunc.createGeometry(wkt);
                                            //投影坐标数据：按中心点经度确定源投影坐标系，再投影到4490
                                            if (isproject && pNewShape != null) {
                                                // The source CRS is chosen per geometry: the
                                                // centroid goes through GaussToBL,
                                                // findTargetProjectiveCRS picks a projected CRS from
                                                // the first result, and the shape is then projected
                                                // from that CRS to 4490, so features of one table
                                                // may come from different source CRSs.
                                                Geometry geom = GeometryUtils.wktToGeometry(wkt);
                                                double[] longlat = GaussXY2BL.GaussToBL(geom.getCentroid().getX(), geom.getCentroid().getY(), 2, 3);
                                                CoordinateReferenceSystem sourceCRS = GeometryUtils.findTargetProjectiveCRS(longlat[0]);

                                                ISpatialReferenceSystem srcRef=SpatialReferenceSystemFunc.createSpatialReference(sourceCRS.toWKT());

                                                ISpatialReferenceSystem trgRef=SpatialReferenceSystemFunc.createSpatialReference(4490);

                                                pNewShape.project(srcRef, trgRef);
                                            }

                                            //更新范围
                                            if(pNewShape!=null){
                                                //计算范围,更新范围
                                                if(pNewShape.getEnvelope()!=null) {
                                                    // dataExtent starts inverted, with xmin and ymin at
                                                    // Double.MAX_VALUE and xmax and ymax at
                                                    // -Double.MAX_VALUE, so the first merged envelope
                                                    // replaces it outright.
                                                    setEnvelop(dataExtent, pNewShape.getEnvelope());
                                                }
                                            }

                                            // Set even when pNewShape is null, so such a row is
                                            // still inserted, without a shape.
                                            targeFeature.setGeometry(pNewShape);
                                            System.out.print("wkt:");
                                            System.out.print(pNewShape != null ? pNewShape.toWkt() : null);
                                        } else {
                                            // Plain fields copy the value exactly as getObject
                                            // returns it, with no conversion in this method.
                                            Object value = resultSet.getObject(fieldInfo.getImFieldname());
                                            targeFeature.setValue(fieldInfo.getFieldname(), value);
                                        }
                                    }
                                }
                                //入库操作
                                boolean saveSuccess = trgInsertCursor.insertFeature(targeFeature);
                                // Rows are counted by the insert cursor's result. A row that
                                // throws SQLException is printed and counted as a failure.
                                if (saveSuccess) {
                                    successCount++;
                                } else {
                                    errorCount++;
                                }
                            }catch (SQLException sqe) {
                                sqe.printStackTrace();
                                errorCount++;
                            }
                        }
                    }

                    //更新目标范围
                    if (isSuccess && dataExtent != null && dataExtent.getXMin() <= dataExtent.getXMax()) {
                        // Reached only if at least one envelope was merged, since otherwise xmin
                        // is still Double.MAX_VALUE and exceeds xmax; the extent is written onto
                        // the item and persisted through updateExtent.
                        ImportVector impDataVector = (ImportVector) currentImportData;
                        //单个图层入库范围设置
                        impDataVector.setXmin(dataExtent.getXMin());
                        impDataVector.setXmax(dataExtent.getXMax());
                        impDataVector.setYmin(dataExtent.getYMin());
                        impDataVector.setYmax(dataExtent.getYMax());
                        //更新进impDataVector度的数据库中
                        impDataVector.updateExtent();
                    }

                    // {YEAR} is resolved again only for this log line, which reports total,
                    // success and failure counts and the elapsed time for this source table.
                    String text = DateTimeUtil.getTimeIntervalStr(startTime2, new Date());
                    String realTargetTableName = StringUtils.replace(targetTableName, "{YEAR}", ((ImportVector) importData).getDatasetName());
                    onImportDataLog(String.format("%s入库[%s]%s：共%s个，成功%s个，失败%s个。总耗时:%s", srcTableName, realTargetTableName, isSuccess ? "成功" : "失败", totalCount, successCount, errorCount, text));
                    // Per-table counts add up into the item totals reported after the loop.
                    totalAllLyrCount+=totalCount;
                    errorAllLyrCount += errorCount;
                    successAllLyrCount += successCount;
                    // 关闭游标
                    trgInsertCursor.release();
                    trgInsertCursor = null;
                }
            }

            // 计时
            Date endTime = new Date();
            // This point is reached only after every source table was copied; only then is the
            // item marked successful and the target layers committed.
            String text = DateTimeUtil.getTimeIntervalStr(startTime, endTime);
            onImportDataLog(String.format("%s入库任务完成。总耗时:%s", importData.getName(), text));
            executeResult.setTotalCount(totalAllLyrCount);
            executeResult.setSuccessCount(successAllLyrCount);
            executeResult.setFailCount(errorAllLyrCount);
            executeResult.setSuccess(true);
            executeResult.setErrorMessage("入库成功");
            // Each target goes through stopEdit with save; because stopEdit commits only while a
            // transaction is open, targets whose workspace was already committed are skipped.
            for (String targetTableName : targetTablename2FeatuerCalss.keySet()) {
                stopEdit(targetTablename2FeatuerCalss.get(targetTableName), true);
            }
            // Set after the commits so finally does not roll back work already saved.
            committed = true;

        } catch (Exception e) {
            e.printStackTrace();
            log.error("入库失败", e);
            executeResult.setSuccess(false);
            executeResult.setErrorMessage("入库失败:" + e.getMessage());
            onImportDataLog(executeResult.getErrorMessage());
        } finally {
            // Frees a cursor left open when an exception or early return interrupted a table.
            if (trgInsertCursor != null) {
                try {
                    trgInsertCursor.release();
                } catch (Exception releaseException) {
                    log.error("释放插入游标失败", releaseException);
                }
            }
            // Rolls back uncommitted target edits after an exception or early return; the
            // getInTransaction check prevents a rollback when nothing is open.
            if (!committed && targetWorkspace != null && targetWorkspace.getInTransaction()) {
                targetWorkspace.rollbackTransaction();
            }
            if (srcWorkspace != null) {
                srcWorkspace.close();
            }
            // The source connection is closed on every path, and a close error is only logged.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException closeException) {
                    log.error("关闭源数据库连接失败", closeException);
                }
            }
        }
        return executeResult;
    }

    /**
     * 更新范围，取最大范围
     * @param newExtent
     * @param oldExtent
     */
    private void setEnvelop(IEnvelope newExtent,IEnvelope oldExtent){
        // Grows the first argument in place to the union of both envelopes: (100,30,101,31) merged
        // with (99,30.5,100.5,32) gives (99,30,101,32); the second argument stays unchanged.
        newExtent.setRange(
                Double.min(newExtent.getXMin(), oldExtent.getXMin()),
                Double.min(newExtent.getYMin(), oldExtent.getYMin()),
                Double.max(newExtent.getXMax(), oldExtent.getXMax()),
                Double.max(newExtent.getYMax(), oldExtent.getYMax()));
    }

    /**
     * Splits the name on slash and backslash and rejects it when any segment is exactly ..; a null
     * name passes, a/../b throws IllegalArgumentException, and a..b passes.
     */
    private static void checkAttachmentName(String fileName) {
        if (fileName == null) {
            return;
        }
        for (String part : fileName.split("[/\\\\]")) {
            if ("..".equals(part)) {
                throw new IllegalArgumentException("附件名称无效: " + fileName);
            }
        }
    }

    /**
     * Compares labels case-insensitively over JDBC's 1-based column indexes, so FJ matches a
     * column labeled fj; checking first avoids the SQLException that reading an absent column
     * would raise.
     */
    static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (meta.getColumnLabel(i).equalsIgnoreCase(columnName)) return true;
        }
        return false;
    }

    /**
     * Begins a transaction on the layer's workspace only when none is open, so several layers of
     * one workspace share one transaction; it returns false only when the workspace is missing.
     */
    static boolean startEdit(IGeoDataset trgFC) {
        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        if(pWorkspace==null){
            return false;
        }
        if(!pWorkspace.getInTransaction()) {
            pWorkspace.beginTransaction();
        }
        return true;
    }

    /**
     * 结束编辑
     */
    static void stopEdit(IGeoDataset trgFC, boolean isSave){
        // Commits or rolls back according to isSave, and only while a transaction is open; a
        // missing workspace or no open transaction makes the call do nothing.
        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        if(pWorkspace==null){
            return;
        }
        //如果正在执行事务,这里需要关闭事务，不然无法编辑图层要素
        if(pWorkspace.getInTransaction()) {
            if(isSave) {
                pWorkspace.commitTransaction();
            }
            else
            {
                pWorkspace.rollbackTransaction();
            }
        }
    }

    /**
     * Pads a zero-width or zero-height envelope: geographic references get 0.0000001 and all
     * others 0.1, and with no reference an envelope at most 180 high and 360 wide is treated like
     * a geographic one; a point extent at (100,30) with no reference therefore gets 0.0000001.
     */
    private void expandExtent(IEnvelope geo,ISpatialReferenceSystem spatialReference)
    {
        double dis=0;
        if(spatialReference==null) {
            if(geo.getHeight()<=180&&geo.getWidth()<=360){
                dis = 0.0000001;
            }
            else {
                dis = 0.1;
            }

        }
        else {
            if (spatialReference.getType() == SpatialReferenceSystemType.Geographic) {
                dis = 0.0000001;
            }
            else {
                dis = 0.1;
            }
        }

        geo.expand(dis, dis, false);
    }

    /**
     * 更新范围
     *
     * @param targetDatasetName 图层名称
     * @param targetFc  入库的FeatureClass
     */
    protected void updateExtent(IFeatureClass targetFc, String targetDatasetName) {
        // Merges the extent recorded for this task and dataset with the layer's current extent and
        // writes the union back with changeExtent; when either source is null or empty the other
        // is used alone, and errors are logged to the task log and swallowed.
        try {
            if (targetFc == null) {
                return;
            }
            // 本次入库记录的范围信息
            ExtentDTO extentDTO = ImportVector.getExtent(sourceParams.getTaskId(), targetDatasetName);
            if (extentDTO != null) {
                IEnvelope extent = GeometryFunc.createEnvelope(extentDTO.getXmin(), extentDTO.getYmin(), extentDTO.getXmax(), extentDTO.getYmax());
                if (extent != null && !extent.isEmpty()) {
                    // 目标FeatureCLass的范围
                    IEnvelope srcExtent = targetFc.getExtent();
                    if (srcExtent != null && !srcExtent.isEmpty()) {
                        //整合新旧范围，生成最大范围
                        extent.setXMin(Math.min(extent.getXMin(), srcExtent.getXMin()));
                        extent.setYMin(Math.min(extent.getYMin(), srcExtent.getYMin()));
                        extent.setXMax(Math.max(extent.getXMax(), srcExtent.getXMax()));
                        extent.setYMax(Math.max(extent.getYMax(), srcExtent.getYMax()));
                    }

                    //根据坐标系，调整范围
                    if (extent.getXMin() == extent.getXMax() || extent.getYMin() == extent.getYMax()) {
                        // Without padding, a single-point import with xmin = xmax = 100 would give
                        // the layer a zero-width extent.
                        expandExtent(extent, targetFc.getSpatialReferenceSystem());
                    }
                    targetFc.changeExtent(extent);
                }
            }
        } catch (Exception e) {
            log.error(targetFc.getName() + "更新范围失败", e);
            onImportTaskLog(targetFc.getName() + "更新范围失败");
        }
    }

    /**
     * 发布入库后的图层
     *
     * @param dsKey         数据源key
     * @param targetFc    入库的FeatureClass
     */
    protected DatasetRenderDTO publishVectorService(String dsKey,  IFeatureClass targetFc) {
        // Reuses the service name of a render index already marked created; otherwise the name is
        // the pinyin of the layer name cut to 60 characters, so a 75-character result keeps its
        // first 60. Either way a render index creation is requested, and failures are logged and
        // return null.
        try {
            //1.创建矢量图层渲染索引
            //判断实时渲染索引是否已经存在
            //获取地理数据集实例id
            String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, targetFc);
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
            String serviceName;
            if (render != null && Boolean.TRUE.equals(render.getIsCreate())) {
                serviceName = render.getServiceName();
            } else {
                //渲染索引不存在，将图层名称转换为拼音作为渲染服务名称
                serviceName = PinyinUtil.convertToPinYin(targetFc.getName());
                //如果长度超过60，裁剪
                if (serviceName.length() > 60) {
                    serviceName = serviceName.substring(0, 60);
                }
            }

            VTileServiceCreateDTO serviceCreateDTO = new VTileServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datasetId);

            //渲染
            DatasetRenderDTO renderDTO = renderIndexService.createVectorRenderIndex(serviceCreateDTO);
            onImportTaskLog(targetFc.getName() + "矢量渲染索引创建成功");
            return renderDTO;
        } catch (Exception e) {
            log.error(targetFc.getName() + "矢量服务发布失败", e);
            onImportTaskLog(targetFc.getName() + "矢量渲染索引创建失败，" + e.getMessage());
            return null;
        }
    }
    /**
     * Runs after all items: for each distinct target layer name in inputDatas it opens the
     * dataset, merges its extent and, when autoCreateIndex is true, publishes a render index;
     * datasets that are not feature classes are skipped, and a thrown exception ends the loop with
     * one task log entry.
     */
    public void importFinised() {
        try {
            if (null == targetWorkspace) {
                return;
            }
            List<VectorImportPluginInputDataParams> inputDatas = settingParams.getInputDatas();
            // distinct keeps a layer fed by several input entries from being processed more than
            // once.
            List<String> layerNames = inputDatas.stream().map(l -> l.getTargetLayerName()).distinct().collect(Collectors.toList());
            layerNames.forEach(datasetName -> {
                IGeoDataset targetDataset = targetWorkspace.openGeoDataset(datasetName);
                if (targetDataset instanceof IFeatureClass) {
                    IFeatureClass targetFc = (IFeatureClass) targetDataset;
                    updateExtent(targetFc, datasetName);

                    if (Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())) {
                        publishVectorService(targetParams.targetDatabaseKey, targetFc);
                    }
                }

            });
        } catch (Exception e) {
            log.error("入库后操作异常", e);
            onImportTaskLog(e.getMessage());
        }
    }
    /**
     * Closes the shared target workspace at the end of the plugin's life; a close error is only
     * logged.
     */
    public void dispose() {
        try {
            if (targetWorkspace != null) {
                targetWorkspace.close();
            }
        } catch (Exception e) {
            log.error("入库后操作异常", e);
        }
    }
    /**
     * 删除数据
     *
     * @param table
     * @param whereClause
     */
    protected long deleteRows(ITable table, String whereClause) {
        // Deletes the rows matching whereClause, logs the count and elapsed time and returns the
        // count, or returns -1 after logging a failure; the overwrite path ignores the return
        // value.
        try {
            // 入库开始计时
            Date startTime = new Date();
            IQueryFilter filter = new QueryFilter();
            filter.setWhereClause(whereClause);
            long deletecount = table.deleteRow(filter);
            onImportDataLog(String.format("[%s]删除数据%s个：%s", table.getName(), deletecount, DateTimeUtil.getTimeIntervalStr(startTime, new Date())));
            return deletecount;
        } catch (Exception e) {
            log.error("删除数据失败", e);
            onImportDataLog("删除数据失败，" + e.getMessage());
            return -1;
        }
    }

    /**
     * 根据BSM查询对象
     *
     * @param targetFeatureClass
     * @param bsm
     */
    public IFeature getFeatureByBSM(IFeatureClass targetFeatureClass, Object bsm) {
        // Fetches at most one target feature whose bsm equals the given value, requesting every
        // field of the class; the caller treats a null result as meaning no duplicate exists.
        IQueryFilter queryFilter = new QueryFilter();
        queryFilter.setLimit(1);
        queryFilter.setOffset(0);

        Iterator fieldIterator = targetFeatureClass.getFields().iterator();
        List<String> subFields = new ArrayList<>();

        // Physical names are wrapped in double quotes, which in SQL keeps their exact case; fields
        // without one fall back to the unquoted logical name.
        while (fieldIterator.hasNext()) {
            IField field = (IField) fieldIterator.next();
            //有物理名称时使用加引号的物理名称
            if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty())
                subFields.add("\"" + field.getPhysicalName() + "\"");
            else
                subFields.add(field.getName());
        }
        queryFilter.setSubFields(String.join(",", subFields));

        // 转义单引号，避免拼接条件被篡改
        String whereStr = " bsm ='" + String.valueOf(bsm).replace("'", "''") + "'";
        // Example: bsm A'1 becomes the clause bsm ='A''1'; String.valueOf turns a null bsm into
        // the text null.
        queryFilter.setWhereClause(whereStr);

        IFeatureCursor featureCursor = targetFeatureClass.searchFeature(queryFilter);
        // Releasing in finally frees the cursor even if nextFeature throws.
        try {
            return featureCursor.nextFeature();
        } finally {
            featureCursor.release();
        }
    }

    @Data
    public static class VectorImportPluginTargetParams implements IImportParams {
        //目标数据库key
        private String targetDatabaseKey;
        //目标数据库源名称
        private String targetDatabaseName;
        //目标数据集id
        private String targetDatasetId;
        //目标文件存储key
        private String targetFilestorageKey;
        //目标文件存储链接
        private String targetFilestorageUrl;
    }

    /**
     * sourceFilePath switches scanData into single-file mode; overwrite is a Boolean, and every
     * check here treats null as false; inputDatas drives list mode and importFinised.
     */
    @Data
    public static class VectorImportPluginSettingParams implements IImportParams {
        //源文件
        private String sourceFilePath;
        //覆盖入库标记
        private Boolean overwrite;
        //输入数据集合
        private List<VectorImportPluginInputDataParams> inputDatas;
    }

    /**
     * SourceLayerName becomes the ImportVector path, TargetLayerName its name and the layer list
     * in importFinised, and TimePhase its dataset name, which is substituted for {YEAR}.
     */
    @Data
    public static class VectorImportPluginInputDataParams implements IImportParams {
        private String SourceLayerName;
        private String TargetLayerName;
        private String TimePhase;
    }


}

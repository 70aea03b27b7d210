/*
 * Imports the tables of an uploaded SQLite file into a target geodatabase workspace, using
 * field-mapping rules fetched through IAutoImportService. initialize parses three JSON parameter
 * strings. scanData reports either one file-based unit or one unit built from the configured input
 * layers, and prepareImport opens the target workspace that executeImport writes to. executeImport
 * opens or creates the targets named in the rules, creates feature classes and rules for SQLite
 * tables the rules do not cover, then copies rows page by page inside a workspace transaction,
 * projecting geometry for feature classes and uploading attachments for plain tables. Afterwards
 * importFinised refreshes extents and can publish render indexes, and dispose closes the
 * workspace.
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
 * The service fields below are resolved through SpringContextUtil.getBean in field initializers,
 * so each lookup happens once per instance, when the plugin is constructed.
 */
public class TianXunDBImportPlugin extends ImportPluginBase {
    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);

    /**
     * Parsed in initialize; scanData, prepareImport, executeImport and importFinised all read
     * these, so initialize has to run before any of them.
     */
    private VectorImportPluginTargetParams targetParams;
    private VectorImportPluginSettingParams settingParams;

    /**
     * Opened by prepareImport and reused for the whole task. executeImport dereferences it without
     * a null check, so it relies on prepareImport having succeeded first; dispose closes it.
     */
    private IFeatureWorkspace targetWorkspace = null;

    /**
     * Supplies the AutoimportRel field-mapping rules, looked up by task id and version in
     * executeImport.
     */
    IAutoImportService autoImportService = SpringContextUtil.getBean(AutoImportServiceImpl.class);

    private DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);

    @Override
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        // The three strings are parsed independently; sourceParams is the base-class field, while
        // the other two use this plugin's nested parameter types.
        this.sourceParams = JSONObject.parseObject(sourceParamsStr, ImportSourceParams.class);
        this.targetParams = JSONObject.parseObject(targetParamsStr, VectorImportPluginTargetParams.class);
        this.settingParams = JSONObject.parseObject(settingParamsStr, VectorImportPluginSettingParams.class);
    }

    @Override
    public void scanData() {
        // There are two scan modes: a single packaged file path, or a list of configured input
        // layers. A non-empty sourceFilePath wins even when inputDatas is also set.
        if (StringUtils.isNotEmpty(this.settingParams.getSourceFilePath())) {
            // 扫描到格式化好的单个数据包
            File sourceFile = new File(this.settingParams.getSourceFilePath());
            // The file name without its extension becomes the unit name, the unit code and the
            // vector name; for example, a file named demo.db gives demo.
            String fileName = FileUtil.getFileNameWithoutExtension(sourceFile.getName());

            ImportUnit importUnit = new ImportUnit();
            importUnit.setName(fileName);
            importUnit.setCode(fileName);
            importUnit.setPath(this.settingParams.getSourceFilePath());

            ImportVector importVector = new ImportVector();
            importVector.setName(fileName);
            importVector.setPath(this.settingParams.getSourceFilePath());
            // The dataset name is left null in this mode; only the input-list mode below builds
            // one from key group and time phase.
            importVector.setDatasetName(null);

            ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, Collections.singletonList(importVector));
            onDataUnitScaned(args);
        } else {
            // Without a file path, at least one input entry is required; a missing or empty list
            // aborts the scan with an exception before any event is raised.
            if (this.settingParams.getInputDatas() == null
                    || this.settingParams.getInputDatas().size() <= 0) {
                throw new RuntimeException("没有可以导入的数据，请重新设置");
            }

            ImportUnit importUnit = new ImportUnit();

            List<IImportData> importDataList = new ArrayList<>();
            for (int i = 0; i < this.settingParams.getInputDatas().size(); i++) {
                VectorImportPluginInputDataParams inputData = this.settingParams.getInputDatas().get(i);
                // Only the first input fixes the unit's name and code (both its time phase) and
                // its path (its source layer name); later entries only add vectors.
                if (i == 0) {
                    importUnit.setName(inputData.getTimePhase());
                    importUnit.setCode(inputData.getTimePhase());
                    importUnit.setPath(inputData.getSourceLayerName());
                }

                ImportVector importVector = new ImportVector();
                importVector.setName(inputData.getTargetLayerName());
                importVector.setPath(inputData.getSourceLayerName());
                // The dataset name is the plain concatenation of key group and time phase, so key
                // group G1 with time phase T1 gives G1T1. executeImport appends this to SQLite
                // table names and substitutes it for {YEAR} in log names.
                importVector.setDatasetName(inputData.getKeyGroup()+inputData.getTimePhase());
                importDataList.add(importVector);
            }

            // All vectors go into one unit and are reported through a single onDataUnitScaned
            // event.
            ImportScanUnitEventArgs args = new ImportScanUnitEventArgs(this, importUnit, importDataList);
            onDataUnitScaned(args);
        }


    }

    @Override
    public IImportData getImportData(Long dataId) {
        // Lookup by id is delegated to the static ImportVector.getImportData.
        return ImportVector.getImportData(dataId);
    }

    @Override
    public ExecuteResult prepareImport() {
        // Starts from the base-class result and can only turn it into a failure. A workspace
        // already opened by an earlier call is reused rather than reopened.
        ExecuteResult result = super.prepareImport();

        try {
            // 确保数据库访问成功
            if (targetWorkspace == null) {
                // The key comes from the target params. A null return is handled by the check
                // below and an exception by the catch, which also writes the message to the data
                // log.
                targetWorkspace = geoDatabaseService.openGeoWorkspace(targetParams.getTargetDatabaseKey());
            }
            if (targetWorkspace == null) {
                result.setSuccess(false);
                result.setErrorMessage("打开目标数据库失败！");
                log.error("打开目标数据库失败！");
                return result;
            }

        } catch (Exception e) {
            log.error("入库失败", e);
            result.setSuccess(false);
            result.setErrorMessage("入库失败:" + e.getMessage());
            onImportDataLog(result.getErrorMessage());
        }

        return result;
    }

    /**
     * Copies every table of one SQLite file into the target workspace in three phases: prepare the
     * targets named by the rules, create targets and rules for uncovered SQLite tables, then page
     * through each source table and insert rows. Inserts run inside a workspace transaction that
     * the commit loop near the end closes; early returns and exceptions reach the finally block,
     * which rolls back any transaction still open.
     */
    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        // 记录开始时间
        this.currentImportData = importData;

        // startTime times the whole file, while each source table gets its own startTime2 inside
        // the copy loop.
        Date startTime = new Date();
        ExecuteResultDetail executeResult = new ExecuteResultDetail();

        IFeatureWorkspace srcWorkspace = null;
        Connection connection = null;
        // Rules are stored under this fixed key (the class's qualified name) together with version
        // 1.0, so every call of this method reads the same rule set.
        String taskId = "com.garralin.ns.mdc.plugin.TianXunDBImportPlugin";

        try {

            onImportDataLog(importData.getPath() + " 开始执行入库...");

            //加载sqlite
            //获取数据库连接池
            String filePath = UploadPathConfig.getFileFullPath(importData.getPath());
            // The stored upload path is resolved to a full path before SqliteTool opens a JDBC
            // connection on it; the connection is closed in finally.
            SqliteTool connPool = new SqliteTool(filePath);
            connection = connPool.getConnection();

            System.out.println("connPool-------------------------------" + connPool);
            Map<String, IGeoDataset> targetTablename2FeatuerCalss = new HashMap<>();


            // This statement runs the sqlite_master listing, the per-table count queries and the
            // page queries.
            Statement statement = connection.createStatement();
            System.out.println("statement-------------------------------" + statement);

            String version = "1.0";

            //查询字段导入规则
            List<AutoimportRel> fieldLists = autoImportService.getAutoImportRel(taskId, version, null);
            // Each rule names both a target table and a source (im) table. The same list is
            // grouped both ways: by target for creating targets in step 1, and by source to drive
            // the copy in step 3.
            Map<String, List<AutoimportRel>> targetTableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(AutoimportRel::getTablename));
            // This map is extended in step 2, so by step 3 it holds both the configured rules and
            // the rules generated from the SQLite schema.
            Map<String, List<AutoimportRel>> srctableName2Fields = fieldLists.stream().collect(Collectors.groupingBy(AutoimportRel::getImTablename));

            // Resolved once, and consulted only when overwrite is off and a row with the same BSM
            // already exists in the target.
            DataDuplicateStrategyEnum duplicateStrategyEnum = DataDuplicateStrategyEnum.getByValue(sourceParams.getDataDuplicateStrategy());
            //1.查询自动化入库规则配置
            if (targetTableName2Fields != null && targetTableName2Fields.keySet() != null && targetTableName2Fields.keySet().size() > 0) {
                // Step 1 opens every target table named in the rules, or creates it from its rule
                // fields, and registers it in targetTablename2FeatuerCalss. Step 3 uses that map
                // to find where each source table goes, and the final loop uses it to commit.
                for (String targetTableName : targetTableName2Fields.keySet()) {
                    //step1.1 如果没有图层进建立图层
                    String realTargetTableName = targetTableName;
                    ITable targetTable = targetWorkspace.openTable(realTargetTableName);
                    if (targetTable == null) {
                        List<AutoimportRel> targetFieldsDef = targetTableName2Fields.get(targetTableName);

                        IFields targetFields = new Fields();
                        // One-element arrays let the lambda record the geometry and key field
                        // names, because a lambda can only capture effectively final locals.
                        String[] geomField = {null};
                        String[] oidField = {null};
                        targetFieldsDef.forEach(f -> {
                            // Rule field type 14 builds a MultiPolygon geometry field with spatial
                            // reference code 4490 and XY coordinates. Type 4097 is recorded as the
                            // key field but is built like any other field, through
                            // FieldType.getByValue.
                            if (f.getFieldtype() == 14) {
                                //空间字段
                                geomField[0] = f.getFieldname();
                                targetFields.addField(new GeometryField(f.getFieldname(), f.getFieldalias(), GeometryType.MultiPolygon, SpatialReferenceSystemFunc.createSpatialReference(4490), CoordinateType.XY));

                            } else if (f.getFieldtype() == 4097) {
                                //主键 字段
                                oidField[0] = f.getFieldname();
                                targetFields.addField(new Field(f.getFieldname(), f.getFieldalias(), FieldType.getByValue(f.getFieldtype())));

                            } else {
                                targetFields.addField(new Field(f.getFieldname(), f.getFieldalias(), FieldType.getByValue(f.getFieldtype())));
                            }
                        });
                        // Targets in step 1 are made with createTable. Step 3 chooses its insert
                        // path from the runtime type of the object stored in the map.
                        targetTable = targetWorkspace.createTable(realTargetTableName, targetFields);
                        if (targetTable == null) {
                            executeResult.setSuccess(false);
                            executeResult.setErrorMessage("打开目标图层[" + targetTableName + "]失败,且新建图层亦未成功");
                            onImportDataLog(executeResult.getErrorMessage());
                            return executeResult;
                        }
                        targetTablename2FeatuerCalss.put(targetTableName, targetTable);
                    } else {
                        // Tables that already existed go into the map here; a table created just
                        // above is added right after creation.
                        targetTablename2FeatuerCalss.put(targetTableName, targetTable);
                        onImportDataLog(String.format("打开目标图层[%s]成功", realTargetTableName));
                    }
                }

            }

            // Ends up holding the target name built for the last SQLite table handled in step 2,
            // and stays empty when step 2 handles none. The table branch of step 3 reads this
            // final value for its duplicate lookup and for DATATABLENAME fields.
            String datatablename = "";
            //step 2 判断规则中是否包含本次要导入的表；如果不包含则自动创建表和规则；目前只能处理矢量。如果存在则略过

            Statement infoStatement = connection.createStatement();
            ResultSet tableSet = statement.executeQuery("SELECT name AS table_name FROM sqlite_master WHERE type = 'table'");
            while (tableSet.next()) {
                // Each table gets a fresh rule list, which is stored under its name at the end of
                // the loop body.
                List<AutoimportRel> autoimportRels = new ArrayList<>();
                String tableName = tableSet.getString("table_name");
                //表在规则中已存在，则进行下次循环；继续判断下一个表是否在规则中存在
                if (srctableName2Fields.keySet().contains(tableName)) {
                    // Tables already covered by a configured rule keep those rules and are
                    // imported in step 3 to their configured target.
                    continue;
                }
                // 查询目标数据库中是否存在该表，若没有则新建
                datatablename = tableName;
                // The target name is the SQLite table name followed by the vector's dataset name,
                // so table T with dataset name G1T1 gives TG1T1. The cast requires importData to
                // be an ImportVector.
                datatablename += ((ImportVector) importData).getDatasetName();
                IFeatureClass targetFeatureClass = targetWorkspace.openFeatureClass(datatablename);
                // A missing feature class is built from the SQLite column list, while an existing
                // one only gets missing columns added. Both paths record one rule per column that
                // maps it to a same-named target field.
                if (targetFeatureClass == null) {
                    ResultSet infoSet = infoStatement.executeQuery("PRAGMA table_info(" + tableName + ")");
                    // 开始创建矢量图层
                    IFields targetFields = new Fields();
                    // 创建字段，并记录导入规则
                    while (infoSet.next()) {
                        String fileName = infoSet.getString("name");
                        String fileType = infoSet.getString("type");

                        AutoimportRel autoimportRel = new AutoimportRel();
                        autoimportRel.setTablename(datatablename);
                        autoimportRel.setFieldname(fileName);
                        autoimportRel.setImFieldname(fileName);
                        // A column named DKFW (in any case) also yields a SHAPE geometry field and
                        // a Shape-type rule that reads from DKFW. The DKFW column itself is still
                        // copied as an ordinary field by the type checks below.
                        if (fileName.toUpperCase().equals("DKFW")) {
                            targetFields.addField(new GeometryField("SHAPE", "SHAPE", GeometryType.MultiPolygon, SpatialReferenceSystemFunc.createSpatialReference(4490), CoordinateType.XY));
                            AutoimportRel autoimportRel1 = new AutoimportRel();
                            autoimportRel1.setTablename(datatablename);
                            autoimportRel1.setFieldname("SHAPE");
                            autoimportRel1.setImFieldname("DKFW");
                            autoimportRel1.setFieldtype(FieldType.Shape.getValue());
                            autoimportRels.add(autoimportRel1);
                        }
                        // Declared types are matched by substring in this order: decimal, then
                        // varchar, then timestamp or date, otherwise Text. For example,
                        // VARCHAR(50) gives a String of length 254, DATETIME matches date and
                        // gives DateTime, and INTEGER falls through to Text.
                        if (fileType.toLowerCase().contains("decimal")) {
                            targetFields.addField(new Field(fileName, fileName, FieldType.Decimal));
                            autoimportRel.setFieldtype(FieldType.Decimal.getValue());
                        } else if (fileType.toLowerCase().contains("varchar")) {
                            targetFields.addField(new Field(fileName, fileName, FieldType.String, 254));
                            autoimportRel.setFieldtype(FieldType.String.getValue());
                        } else if (fileType.toLowerCase().contains("timestamp") || fileType.toLowerCase().contains("date")) {
                            targetFields.addField(new Field(fileName, fileName, FieldType.DateTime));
                            autoimportRel.setFieldtype(FieldType.DateTime.getValue());
                        } else {
                            targetFields.addField(new Field(fileName, fileName, FieldType.Text));
                            autoimportRel.setFieldtype(FieldType.Text.getValue());
                        }
                        autoimportRels.add(autoimportRel);
                    }

                    // OBJECTID is appended after the copied columns as the OID field. The class is
                    // created as Polygon with SHAPE as its shape field, matching the geometry
                    // field added for DKFW.
                    targetFields.addField(new Field("OBJECTID", "OBJECTID", FieldType.OID));
                    targetFeatureClass = targetWorkspace.createFeatureClass(datatablename, targetFields, FeatureType.Polygon, "SHAPE", null);
                    if (targetFeatureClass == null) {
                        executeResult.setSuccess(false);
                        executeResult.setErrorMessage("打开目标图层[" + datatablename + "]失败,且新建图层亦未成功");
                        onImportDataLog(executeResult.getErrorMessage());
                        return executeResult;
                    }

                    // 空间索引重建
                    if (null != targetFeatureClass) {
                        // The spatial index is built right after creation, before any rows are
                        // inserted.
                        targetFeatureClass.createSpatialIndex();
                        targetTablename2FeatuerCalss.put(datatablename, targetFeatureClass);
                        onImportDataLog(String.format("目标图层[%s]创建成功", datatablename));
                    }
                } else {
                    ResultSet infoSet = infoStatement.executeQuery("PRAGMA table_info(" + tableName + ")");
                    // The field list is read once before the loop; findField then checks each
                    // SQLite column against this snapshot.
                    IFields fields = targetFeatureClass.getFields();
                    //如果存在则补齐缺失字段并记录规则
                    while (infoSet.next()) {
                        String fileName = infoSet.getString("name");
                        String fileType = infoSet.getString("type");
                        AutoimportRel autoimportRel = new AutoimportRel();
                        autoimportRel.setTablename(datatablename);
                        autoimportRel.setFieldname(fileName);
                        autoimportRel.setImFieldname(fileName);
                        // For an existing class only the SHAPE rule is recorded; the class's own
                        // fields are not checked for SHAPE here.
                        if (fileName.toUpperCase().equals("DKFW")) {
                            AutoimportRel autoimportRel1 = new AutoimportRel();
                            autoimportRel1.setTablename(datatablename);
                            autoimportRel1.setFieldname("SHAPE");
                            autoimportRel1.setImFieldname("DKFW");
                            autoimportRel1.setFieldtype(FieldType.Shape.getValue());
                            autoimportRels.add(autoimportRel1);
                        }
                        // The type mapping is the same as in the creation branch, but here it is
                        // applied to the rule only.
                        if (fileType.toLowerCase().contains("decimal")) {
                            autoimportRel.setFieldtype(FieldType.Decimal.getValue());
                        } else if (fileType.toLowerCase().contains("varchar")) {
                            autoimportRel.setFieldtype(FieldType.String.getValue());
                        } else if (fileType.toLowerCase().contains("timestamp") || fileType.toLowerCase().contains("date")) {
                            autoimportRel.setFieldtype(FieldType.DateTime.getValue());
                        } else {
                            autoimportRel.setFieldtype(FieldType.Text.getValue());
                        }
                        //添加字段
                        if (fields.findField(fileName) == null) {
                            // Columns missing from the class are added with the same type mapping,
                            // except that varchar columns get a String field with no explicit
                            // length.
                            if (fileType.toLowerCase().contains("decimal")) {
                                targetFeatureClass.addField(new Field(fileName, fileName, FieldType.Decimal));
                            } else if (fileType.toLowerCase().contains("varchar")) {
                                targetFeatureClass.addField(new Field(fileName, fileName, FieldType.String));
                            } else if (fileType.toLowerCase().contains("timestamp") || fileType.toLowerCase().contains("date")) {
                                targetFeatureClass.addField(new Field(fileName, fileName, FieldType.DateTime));
                            } else {
                                targetFeatureClass.addField(new Field(fileName, fileName, FieldType.Text));
                            }
                        }
                        autoimportRels.add(autoimportRel);
                    }
                    // Existing classes are registered too, so step 3 and the final commit loop see
                    // them.
                    targetTablename2FeatuerCalss.put(datatablename, targetFeatureClass);
                    onImportDataLog(String.format("打开目标图层[%s]成功", datatablename));
                }
                // The generated rules are keyed by the SQLite table name and carry datatablename
                // as their target, so step 3 imports this table into that feature class.
                srctableName2Fields.put(tableName, autoimportRels);
            }

            // Running totals over all source tables, copied into the result once every table is
            // done.
            long totalAllLyrCount = 0;
            long errorAllLyrCount = 0;
            long successAllLyrCount = 0;
            //2.执行导入
            if (srctableName2Fields != null && srctableName2Fields.keySet() != null && srctableName2Fields.keySet().size() > 0) {
                // Step 3 takes each source table's target from the first rule in its list. A
                // target missing from the map matches neither instanceof test, so that source
                // table is passed over without a log line.
                for (String srcTableName : srctableName2Fields.keySet()) {
                    List<AutoimportRel> srcFields = srctableName2Fields.get(srcTableName);
                    String targetTableName = srcFields.get(0).getTablename();

                    Date startTime2 = new Date();

                    //step1 打开目标图层
                    Object obj = targetTablename2FeatuerCalss.get(targetTableName);
                    // The feature-class test comes first, so a dataset that is an IFeatureClass
                    // always takes the geometry-aware path.
                    if (obj instanceof IFeatureClass) {
                        //step1 打开目标图层
                        IFeatureClass targetFeatureClass = (IFeatureClass) obj;
                        // startEdit opens a workspace transaction when none is open. It fails only
                        // when the dataset has no workspace, and that failure aborts the whole
                        // file.
                        if (!startEdit(targetFeatureClass)) {
                            //打开编辑失败
                            onImportDataLog(String.format("目标图层[%s]打开编辑失败", targetTableName));
                            executeResult.setSuccess(false);
                            executeResult.setErrorMessage("目标图层[" + targetTableName + "]打开编辑失败");
                            return executeResult;
                        }

                        //step2  是否比覆盖，如果是先删除再导入
                        if (settingParams.overwrite !=null && settingParams.overwrite==true) {
                            // With overwrite on, deleteRows runs with a null where clause before
                            // inserting, and the per-row duplicate check below is skipped.
                            deleteRows(targetFeatureClass, null);
                        }

                        // The envelope starts inverted, with min at Double.MAX_VALUE and max at
                        // -Double.MAX_VALUE, so the first merged geometry envelope replaces it
                        // outright; merging (10,20)-(30,40) gives exactly that box. If no geometry
                        // is merged, xmin stays above xmax and the extent update below is skipped.
                        IEnvelope dataExtent = GeometryFunc.createEnvelope(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
                        // Every insert for this table goes through this batch cursor, which is
                        // released once the table is finished.
                        IFeatureCursor trgInsertCursor = targetFeatureClass.batchInsertFeature();

                        int limit = 10000;
                        // 读取源数据库的表
                        String countsql = "select count(1) as count from " + srcTableName;
                        // The count is read straight from this ResultSet. Reusing statement for
                        // the page queries then closes it.
                        ResultSet resultSet1 = statement.executeQuery(countsql);//查有几条要执行
                        long totalCount = resultSet1.getLong("count");//所有数据条数
                        long errorCount = 0;
                        long successCount = 0;

                        System.out.println("countTotal-------------------------------" + countsql);
                        // The page count is the ceiling of totalCount / limit. For example, 25000
                        // rows give 2 full pages plus one, so 3 pages at offsets 0, 10000 and
                        // 20000. Zero rows give zero pages, so no page query runs.
                        long page = totalCount % limit == 0 ? (totalCount / limit) : (totalCount / limit + 1);//总页数。
                        for (int start = 1; start <= page; start++) {
                            System.out.println("page-------------------------------" + page);
                            // Ordering by bsm gives the LIMIT/OFFSET pages a defined row order
                            // across the separate queries.
                            String sql = "select  * from " + srcTableName + " order by bsm limit " + limit + " offset " + (start - 1) * limit;
                            ResultSet resultSet = statement.executeQuery(sql);

                            int count = 0;
                            while (resultSet.next()) {
                                System.out.println("count-------------------------------" + count);
                                String bsm = "";
                                // The duplicate check runs only when overwrite is null or false. A
                                // row whose BSM already exists is either skipped, which counts as
                                // neither success nor failure, or its old feature is deleted
                                // before the new one is inserted, depending on the duplicate
                                // strategy.
                                if (settingParams.overwrite ==null || settingParams.overwrite==false) {
                                    //step3 从目标图层查询和当前要素一样（由关键字段判定）的数据
                                    bsm = resultSet.getString("BSM");
                                    // Looks up by BSM alone across the whole feature class, and
                                    // uses the first match.
                                    IFeature oldFeature = getFeatureByBSM(targetFeatureClass, bsm);
                                    if (oldFeature != null) {
                                        System.out.println("存在重复数据-------------------------------" + bsm);
                                        if (duplicateStrategyEnum == DataDuplicateStrategyEnum.Skip){
                                            System.out.println("跳过重复数据存在重复数据-------------------------------" + bsm);
                                            executeResult.setSuccess(true);
                                            continue;
                                        }else  {
                                            System.out.println("删除重复数据存在重复数据-------------------------------" + bsm);
                                            targetFeatureClass.deleteFeature(oldFeature.getObjectId());
                                        }

                                    }
                                }
                                // step4 获取源图层的每一个要素
                                IFeature targeFeature = targetFeatureClass.createFeature();
                                // A SQLException from any field read fails only this row: it is
                                // counted as an error and the page loop moves on to the next row.
                                try {
                                    for (Integer fieldIndex = 0; fieldIndex < srcFields.size(); fieldIndex++) {
                                        AutoimportRel fieldInfo = srcFields.get(fieldIndex);
                                        String srcFielName = fieldInfo.getImFieldname();

                                        // Rules with an empty source field name are ignored, which
                                        // leaves that target field unset.
                                        if (StringUtils.isNotEmpty(srcFielName)) {
                                            String wkt = "";
                                            Boolean isproject = false;
                                            // Shape rules take one of two routes: a column named
                                            // by the rule holds WKT to be projected, or the rule
                                            // name is a POINT(x y) template whose two names are
                                            // columns. If neither applies, wkt stays empty and is
                                            // passed to createGeometry as it is.
                                            if (fieldInfo.getFieldtype() == FieldType.Shape.getValue()) {
                                                //判断是否有图幅范围字段
                                                if (hasColumn(resultSet, srcFielName)) {
                                                    //图幅形式 如不规则图幅
                                                    Object value = resultSet.getObject(srcFielName);
                                                    wkt = (String) value;
                                                    // Only WKT read from a column is flagged for
                                                    // projection; points built from a template are kept
                                                    // in the coordinates they were read in.
                                                    isproject = true;
                                                } else if (srcFielName.indexOf("POINT(") > -1) {
                                                    //包含特指符
                                                    String clean = srcFielName.replace("POINT(", "").replace(")", "");
                                                    // For example, the template POINT(X Y) is stripped
                                                    // to X Y and split on the space into columns X and
                                                    // Y; with values 12.5 and 30.1 the WKT becomes
                                                    // POINT(12.5 30.1). A template that does not split
                                                    // into exactly two names leaves wkt empty.
                                                    String[] coordsFields = clean.trim().split(" ");
                                                    if (coordsFields.length == 2) {
                                                        try {
                                                            wkt = "POINT(" + resultSet.getObject(coordsFields[0]) + " " + resultSet.getObject(coordsFields[1]) + ")";
                                                        } catch (SQLException e) {
                                                            // A failed column read here is printed and leaves
                                                            // wkt empty instead of failing the row.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    isproject = false;

                                                }
                                                IGeometry pNewShape = GeometryFunc.createGeometry(wkt);
                                                // Projection needs a non-null parsed geometry. The
                                                // WKT is parsed a second time with JTS to get its
                                                // centroid.
                                                if (isproject && pNewShape != null) {
                                                    //需要根据区域中心点进行投影转换
                                                    Geometry geom = GeometryUtils.wktToGeometry(wkt);
                                                    // The centroid goes through GaussXY2BL.GaussToBL
                                                    // with the fixed arguments 2 and 3. The first value
                                                    // of the result then selects the source projected
                                                    // CRS through GeometryUtils.findTargetProjectiveCRS.
                                                    double[] longlat = GaussXY2BL.GaussToBL(geom.getCentroid().getX(), geom.getCentroid().getY(), 2, 3);

                                                    CoordinateReferenceSystem sourceCRS = GeometryUtils.findTargetProjectiveCRS(longlat[0]);
                                                    ISpatialReferenceSystem srcRef = SpatialReferenceSystemFunc.createSpatialReference(sourceCRS.toWKT());
                                                    // The geometry is projected in place from that CRS
                                                    // into the reference built from code 4490, the same
                                                    // code used for the geometry fields created in step
                                                    // 1.
                                                    ISpatialReferenceSystem trgRef = SpatialReferenceSystemFunc.createSpatialReference(4490);
                                                    pNewShape.project(srcRef, trgRef);
                                                }
                                                //设置创建索引的范围
                                                if (pNewShape != null && pNewShape.getEnvelope() != null) {
                                                    // setEnvelop widens dataExtent to cover this
                                                    // geometry's envelope; its first argument is the one
                                                    // that changes.
                                                    setEnvelop(dataExtent, pNewShape.getEnvelope());
                                                }
                                                // A null geometry is still set, so the feature is
                                                // inserted without a shape.
                                                targeFeature.setGeometry(pNewShape);
                                                System.out.print("wkt:");
                                                System.out.print(pNewShape == null ? null : pNewShape.toWkt());
                                            } else {
                                                // Non-shape rules copy the source column named by
                                                // the rule's im field into the rule's target field,
                                                // passing the value object through unchanged.
                                                Object value = resultSet.getObject(fieldInfo.getImFieldname());
                                                targeFeature.setValue(fieldInfo.getFieldname(), value);
                                            }
                                        }
                                    }
                                    // Success and failure counts are based on the insert result. A
                                    // SQLException in the field loop is printed and counted as a
                                    // failure.
                                    boolean saveSuccess = trgInsertCursor.insertFeature(targeFeature);
                                    if (saveSuccess) {
                                        successCount++;
                                    } else {
                                        errorCount++;
                                    }
                                } catch (SQLException sqe) {
                                    sqe.printStackTrace();
                                    errorCount++;
                                }
                            }
                        }
                        Boolean isSuccess = true;

                        // 添加完成后，更新范围
                        if (isSuccess) {
                            // The xmin <= xmax test tells whether any geometry was merged, because
                            // the inverted start envelope fails it.
                            if (dataExtent != null && dataExtent.getXMin() <= dataExtent.getXMax()) {
                                //记录本次导入的范围
                                ImportVector impDataVector = (ImportVector) currentImportData;

                                // currentImportData was set to importData at the top of this
                                // method, so the merged extent is written onto the vector being
                                // imported before updateExtent is called on it.
                                impDataVector.setXmin(dataExtent.getXMin());
                                impDataVector.setXmax(dataExtent.getXMax());
                                impDataVector.setYmin(dataExtent.getYMin());
                                impDataVector.setYmax(dataExtent.getYMax());

                                impDataVector.updateExtent();
                            }
                        }
                        // 记录结束时间
                        String text = DateTimeUtil.getTimeIntervalStr(startTime2, new Date());

                        // {YEAR} in the target name is replaced by the dataset name, or removed
                        // when that is null; the result is used only in the log line.
                        String realTargetTableName = targetTableName.replace("{YEAR}", StringUtils.defaultString(((ImportVector) importData).getDatasetName()));
                        onImportDataLog(String.format("%s入库[%s]%s：共%s个，成功%s个，失败%s个。总耗时:%s", srcTableName, realTargetTableName, (isSuccess ? "成功" : "失败"), totalCount, successCount, errorCount, text));


                        totalAllLyrCount += totalCount;
                        errorAllLyrCount += errorCount;
                        successAllLyrCount += successCount;

                        //关闭图层
                        trgInsertCursor.release();
                    } else if (obj instanceof ITable) {
                        ITable targetTable = (ITable) obj;

                        // The table branch mirrors the feature-class branch but has no geometry or
                        // extent handling; instead it adds attachment upload and DATATABLENAME
                        // filling.
                        if (!startEdit(targetTable)) {
                            //打开编辑失败
                            onImportDataLog(String.format("目标图层[%s]打开编辑失败", targetTableName));
                            executeResult.setSuccess(false);
                            executeResult.setErrorMessage("目标图层[" + targetTableName + "]打开编辑失败");
                            return executeResult;
                        }

                        //step2  是否比覆盖，如果是先删除再导入
                        if (settingParams.overwrite !=null && settingParams.overwrite==true) {
                            deleteRows(targetTable, null);
                        }

                        ICursor trgInsertCursor = targetTable.batchInsertRow();

                        int limit = 10000;
                        // 读取源数据库的表
                        String countsql = "select count(1) as count from " + srcTableName;
                        ResultSet resultSet1 = statement.executeQuery(countsql);//查有几条要执行
                        long totalCount = resultSet1.getLong("count");//所有数据条数
                        long errorCount = 0;
                        long successCount = 0;

                        System.out.println("countTotal-------------------------------" + countsql);
                        long page = totalCount % limit == 0 ? (totalCount / limit) : (totalCount / limit + 1);//总页数。
                        for (int start = 1; start <= page; start++) {
                            System.out.println("page-------------------------------" + page);
                            String sql = "select  * from " + srcTableName + " order by bsm limit " + limit + " offset " + (start - 1) * limit;
                            ResultSet resultSet = statement.executeQuery(sql);

                            int count = 0;
                            while (resultSet.next()) {
                                System.out.println("count-------------------------------" + count);
                                String bsm = "";
                                if (settingParams.overwrite ==null || settingParams.overwrite==false) {
                                    //step3 从目标图层查询和当前要素一样（由关键字段判定）的数据
                                    bsm = resultSet.getString("BSM");
                                    // Duplicates are matched on both bsm and datatablename.
                                    // datatablename holds the value left by step 2, not a value
                                    // derived from srcTableName.
                                    IRow oldRow = getTableByKey(targetTable, bsm, datatablename);
                                    if (oldRow != null) {
                                        System.out.println("存在重复数据-------------------------------" + bsm);
                                        if (duplicateStrategyEnum == DataDuplicateStrategyEnum.Skip){
                                            System.out.println("跳过重复数据存在重复数据-------------------------------" + bsm);
                                            executeResult.setSuccess(true);
                                            continue;
                                        }else  {
                                            System.out.println("删除重复数据存在重复数据-------------------------------" + bsm);
                                            targetTable.deleteRow(oldRow.getObjectId());
                                        }

                                    }
                                }
                                // step4 获取源图层的每一个要素
                                IRow targeRow = targetTable.createRow();
                                try {
                                    for (Integer fieldIndex = 0; fieldIndex < srcFields.size(); fieldIndex++) {
                                        AutoimportRel fieldInfo = srcFields.get(fieldIndex);
                                        String srcFielName = fieldInfo.getImFieldname();

                                        // Attachment handling applies only to a rule whose source
                                        // field is FJ (in any case) and which is present in the
                                        // current result set; the file name comes from the FJMC
                                        // column and the bytes from FJ.
                                        if (StringUtils.isNotEmpty(srcFielName) && srcFielName.equalsIgnoreCase("FJ") && hasColumn(resultSet, srcFielName)) {
                                            String fileName = resultSet.getString("FJMC");
                                            //附件 处理
                                            try {
                                                // The stream is closed in the inner finally whether
                                                // or not the upload succeeds.
                                                InputStream inputStream = resultSet.getBinaryStream(srcFielName);
                                                //保存到目标服务器
                                                if (hasParentSegment(fileName)) {
                                                    // A file name with a ".." segment is rejected before
                                                    // anything is written. The catch below rethrows it,
                                                    // so the row is not inserted and counts as a failure.
                                                    throw new IllegalArgumentException("附件名称不合法: " + fileName);
                                                }
                                                // File storage is opened from the data source
                                                // registered under targetFilestorageKey, once for
                                                // each row that carries an attachment.
                                                DataSourceDTO dataSourceDTO = dataSourceManager.getDataSourceDetail(targetParams.getTargetFilestorageKey());
                                                IFileStorage fileStorage = FileStorageUtil.openFileStorage(dataSourceDTO);
                                                // The target path is the storage URL with trailing /
                                                // trimmed, then the import data name, then the file
                                                // name; for example, URL root/, data name U1 and
                                                // file a.pdf give root/U1/a.pdf.
                                                String targetFile = StringUtil.trimEnd(dataSourceDTO.getUrl(), "/") + "/" + importData.getName() + "/" + fileName;
                                                try {
                                                    // The third upload argument is true only when the
                                                    // duplicate-strategy value is 0.
                                                    fileStorage.upload(inputStream, targetFile, sourceParams.getDataDuplicateStrategy().intValue() == 0);
                                                } catch (Exception uploadException) {
                                                    throw new RuntimeException("文件: " + fileName + "上传失败", uploadException);
                                                } finally {
                                                    if (inputStream != null) {
                                                        inputStream.close();
                                                        inputStream = null;
                                                    }
                                                }
                                                // The row stores the storage path of the uploaded
                                                // file, not its bytes.
                                                targeRow.setValue(fieldInfo.getFieldname(), targetFile);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Any attachment failure, including a rejected name
                                                // or a failed upload, is rewrapped as a
                                                // SQLException, so the outer catch counts the row as
                                                // failed and its insert never runs.
                                                throw new SQLException(e);
                                            }
                                        } else if (StringUtils.isNotEmpty(srcFielName)) {
                                            //特殊字段处理
                                            if (fieldInfo.getFieldname().toUpperCase().contains("DATATABLENAME")) {
                                                // A target field whose name contains DATATABLENAME
                                                // (in any case) receives the datatablename value
                                                // instead of a source column value.
                                                targeRow.setValue(fieldInfo.getFieldname(), datatablename);
                                            } else {
                                                Object value = resultSet.getObject(fieldInfo.getImFieldname());
                                                targeRow.setValue(fieldInfo.getFieldname(), value);
                                            }
                                        }
                                    }
                                    // Counting works as in the feature-class branch: a false
                                    // insert result counts as an error.
                                    boolean saveSuccess = trgInsertCursor.insertRow(targeRow);
                                    if (saveSuccess) {
                                        successCount++;
                                    } else {
                                        errorCount++;
                                    }
                                } catch (SQLException sqe) {
                                    sqe.printStackTrace();
                                    errorCount++;
                                }
                            }
                        }

                        Boolean isSuccess = true;

                        // 记录结束时间
                        String text = DateTimeUtil.getTimeIntervalStr(startTime2, new Date());

                        String realTargetTableName = targetTableName.replace("{YEAR}", StringUtils.defaultString(((ImportVector) importData).getDatasetName()));
                        onImportDataLog(String.format("%s入库[%s]%s：共%s个，成功%s个，失败%s个。总耗时:%s", srcTableName, realTargetTableName, (isSuccess ? "成功" : "失败"), totalCount, successCount, errorCount, text));

                        totalAllLyrCount += totalCount;
                        errorAllLyrCount += errorCount;
                        successAllLyrCount += successCount;

                        //关闭图层
                        trgInsertCursor.release();
                    }


                }
            }

            Date endTime = new Date();
            String text = DateTimeUtil.getTimeIntervalStr(startTime, endTime);

            onImportDataLog(String.format("%s入库任务完成。总耗时:%s", importData.getName(), text));
            // The totals are summed over all source tables. Skipped duplicates are included in the
            // total but in neither the success count nor the fail count.
            executeResult.setTotalCount(totalAllLyrCount);
            executeResult.setSuccessCount(successAllLyrCount);
            executeResult.setFailCount(errorAllLyrCount);
            executeResult.setSuccess(true);
            executeResult.setErrorMessage("入库成功");


            // stopEdit commits for each registered dataset's workspace, but only when that
            // workspace reports an open transaction.
            for (String targetTableName : targetTablename2FeatuerCalss.keySet()) {
                stopEdit(targetTablename2FeatuerCalss.get(targetTableName), true);
            }
            return executeResult;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the phases above ends the file as a failure. Rows inserted
            // without a commit are left to the rollback in finally.
            log.error("入库失败", e);
            executeResult.setSuccess(false);
            executeResult.setErrorMessage("入库失败:" + e.getMessage());
            onImportDataLog(executeResult.getErrorMessage());
        } finally {
            // Rolls back any transaction still open, which covers the early returns and the
            // exception path, where the commit loop never ran.
            if (targetWorkspace != null && targetWorkspace.getInTransaction()) {
                targetWorkspace.rollbackTransaction();
            }
            if (srcWorkspace != null) {
                srcWorkspace.close();
            }
            if (connection != null) {
                try {
                    // A failure to close is logged and not rethrown, so the result already set is
                    // kept.
                    connection.close();
                } catch (SQLException closeException) {
                    log.error("关闭连接失败", closeException);
                }
            }
        }
        return executeResult;
    }

    /**
     * Widens newExtent in place to the union of both envelopes; oldExtent is only read. For
     * example, (0,0)-(5,5) merged with (3,-2)-(8,4) gives (0,-2)-(8,5).
     */
    private void setEnvelop(IEnvelope newExtent, IEnvelope oldExtent) {
        // 合并范围
        newExtent.setRange(
                Double.min(newExtent.getXMin(), oldExtent.getXMin()),
                Double.min(newExtent.getYMin(), oldExtent.getYMin()),
                Double.max(newExtent.getXMax(), oldExtent.getXMax()),
                Double.max(newExtent.getYMax(), oldExtent.getYMax())
        );
    }

    // 检查文件名中是否包含上级目录
    private static boolean hasParentSegment(String name) {
        // A null name has no parent segment. Otherwise the name is split on both slash kinds, and
        // any part equal to .. after trimming counts: a/../b and x\ .. \y are caught, while ...txt
        // and a..b are not.
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    // 检查结果集中是否存在指定列
    static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
        // Compares column labels, not names, case-insensitively over the 1-based JDBC column
        // indexes; a result with no columns never matches.
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            if (meta.getColumnLabel(i).equalsIgnoreCase(columnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the dataset has no workspace. If a transaction is already open, for
     * example from another dataset in the same workspace, it is joined rather than restarted.
     */
    static boolean startEdit(IGeoDataset trgFC) {

        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        if (pWorkspace == null) {
            return false;
        }

        if (pWorkspace.getInTransaction() == false) {
            pWorkspace.beginTransaction();
        }

        return true;
    }

    /**
     * Commits or rolls back only when the workspace reports an open transaction, and does nothing
     * when there is no workspace.
     */
    static void stopEdit(IGeoDataset trgFC, boolean isSave) {

        IFeatureWorkspace pWorkspace = trgFC.getWorkspace();
        if(pWorkspace == null){
            return ;
        }

        if (pWorkspace.getInTransaction() == true) {
            if (isSave) {
                pWorkspace.commitTransaction();
            } else {
                pWorkspace.rollbackTransaction();
            }
        }
    }

    /**
     * Pads a degenerate envelope so it has nonzero size: by 0.1 for projected data and by
     * 0.0000001 for geographic data. Without a spatial reference, an envelope taller than 180 or
     * wider than 360 is treated as projected.
     */
    private void expandExtent(IEnvelope geo, ISpatialReferenceSystem spatialReference) {
        double dis = 0;
        if (spatialReference == null) {
            if (geo.getHeight() > 180 || geo.getWidth() > 360) {
                // 外包矩形边框范围超范围，一般为投影坐标
                dis = 0.1;
            } else {
                dis = 0.0000001;
            }
        } else {
            if (spatialReference.getType() == SpatialReferenceSystemType.Geographic) {
                dis = 0.0000001;
            } else {
                dis = 0.1;
            }
        }
        geo.expand(dis, dis, false);
    }


    /**
     * Merges the extent recorded for this task and dataset with the class's current extent, then
     * writes the union back with changeExtent. For example, a stored (1,1)-(2,2) and a current
     * (0,1)-(1,3) give (0,1)-(2,3).
     */
    protected void updateExtent(IFeatureClass targetFc, String targetDatasetName) {
        try {
            if (targetFc == null) return;

            ExtentDTO extentDTO = ImportVector.getExtent(this.sourceParams.getTaskId(), targetDatasetName);
            if (extentDTO != null) {
                IEnvelope extent = GeometryFunc.createEnvelope(extentDTO.getXmin(), extentDTO.getYmin(), extentDTO.getXmax(), extentDTO.getYmax());

                // An empty or missing stored extent leaves the class unchanged.
                if (extent == null || extent.isEmpty()) return;

                IEnvelope srcExtent = targetFc.getExtent();
                if (srcExtent != null && !srcExtent.isEmpty()) {
                    extent.setXMin(Math.min(extent.getXMin(), srcExtent.getXMin()));
                    extent.setYMin(Math.min(extent.getYMin(), srcExtent.getYMin()));
                    extent.setXMax(Math.max(extent.getXMax(), srcExtent.getXMax()));
                    extent.setYMax(Math.max(extent.getYMax(), srcExtent.getYMax()));
                }

                // 点图层，范围为一个点时，扩大
                if (extent.getXMin() == extent.getXMax() || extent.getYMin() == extent.getYMax()) {
                    // A single point, or a box of zero width or zero height, is padded here; for
                    // example, xmin = xmax = 5 in a geographic reference is expanded by 0.0000001.
                    expandExtent(extent, targetFc.getSpatialReferenceSystem());
                }

                targetFc.changeExtent(extent);
            }
        } catch (Exception e) {
            // A failure is logged for this class only, and importFinised carries on with the other
            // layers.
            log.error(targetFc.getName() + "更新范围失败", e);
            onImportTaskLog(targetFc.getName() + "更新范围失败");
        }
    }

    /**
     * Reuses the service name of an existing render whose isCreate flag is TRUE; otherwise derives
     * the name from the class name in pinyin. Returns the created render, or null after logging
     * any failure.
     */
    protected DatasetRenderDTO publishVectorService(String dsKey, IFeatureClass targetFc) {
        try {
            String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, targetFc);
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
            String serviceName;
            if (render != null && Boolean.TRUE.equals(render.getIsCreate())) {
                serviceName = render.getServiceName();
            } else {
                serviceName = PinyinUtil.convertToPinYin(targetFc.getName());
                // A converted name longer than 60 characters is cut to its first 60; for example,
                // one of 75 characters loses its last 15.
                if (serviceName.length() > 60) {
                    serviceName = serviceName.substring(0, 60);
                }
            }

            VTileServiceCreateDTO serviceCreateDTO = new VTileServiceCreateDTO();
            serviceCreateDTO.setServiceName(serviceName);
            serviceCreateDTO.setDatasetId(datasetId);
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
     * Runs after all data has been imported: for each distinct target layer name in inputDatas
     * that opens as a feature class, it refreshes the extent and, when autoCreateIndex is TRUE,
     * publishes a vector render index. Layer names come from the input list, not from the tables
     * executeImport created.
     */
    @Override
    public void importFinised() {
        try {
            if(null == this.targetWorkspace){
                return ;
            }

            List<VectorImportPluginInputDataParams> inputDatas = this.settingParams.getInputDatas();
            // distinct keeps one entry per target layer even when several inputs share it.
            List<String> layerNames = inputDatas.stream().map(l -> l.getTargetLayerName()).distinct().collect(Collectors.toList());

            layerNames.forEach(datasetName -> {
                IGeoDataset targetDataset = targetWorkspace.openGeoDataset(datasetName);
                if (targetDataset instanceof IFeatureClass) {
                    IFeatureClass targetFc = (IFeatureClass) targetDataset;
                    this.updateExtent(targetFc, datasetName);
                    // Boolean.TRUE.equals treats a null flag as false.
                    if (Boolean.TRUE.equals(this.sourceParams.getAutoCreateIndex())) {
                        this.publishVectorService(this.targetParams.targetDatabaseKey, targetFc);
                    }
                }
            });

        } catch (Exception e) {
            // An exception that escapes the forEach stops the remaining layers; it is logged and
            // written to the task log.
            log.error("入库后操作异常", e);
            onImportTaskLog(e.getMessage());
        }
    }

    @Override
    public void dispose() {
        // A failure to close is only logged.
        try {
            if (targetWorkspace != null) {
                targetWorkspace.close();
            }
        } catch (Exception e) {
            log.error("入库后操作异常", e);
        }
    }

    /**
     * Deletes the rows matching whereClause through a QueryFilter and logs the count with the
     * elapsed time. Returns the deleted count, or -1 when the delete throws. Both overwrite paths
     * call it with a null where clause and ignore the return value.
     */
    protected long deleteRows(ITable table, String whereClause) {
        try {
            Date startTime = new Date();
            IQueryFilter filter = new QueryFilter();
            filter.setWhereClause(whereClause);

            // 删除行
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
     * Finds the first row whose bsm and datatablename equal the given values, fetching all fields,
     * and returns whatever nextRow gives; the caller treats null as no match.
     */
    public IRow getTableByKey(ITable targetClass, Object bsm, Object datatablename) {
        IQueryFilter queryFilter = new QueryFilter();
        queryFilter.setLimit(1);
        queryFilter.setOffset(0);
        Iterator fieldIterator = targetClass.getFields().iterator();
        List<String> subFields = new ArrayList<>();
        while (fieldIterator.hasNext()) {
            IField field = (IField) fieldIterator.next();
            // Fields with a physical name are listed quoted by that name; the others are listed
            // unquoted by their plain name.
            if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty()) {
                subFields.add("\"" + field.getPhysicalName() + "\"");
            } else {
                subFields.add(field.getName());
            }
        }

        queryFilter.setSubFields(String.join(",", subFields));
        // 单引号转义，防止拼接条件被注入
        String whereStr = " bsm ='" + String.valueOf(bsm).replace("'", "''") + "' and datatablename ='"
                + String.valueOf(datatablename).replace("'", "''") + "'";
        // Single quotes are doubled before the values are embedded, so a bsm of A'1 appears as
        // 'A''1' in the clause.
        queryFilter.setWhereClause(whereStr);

        // The cursor is released in finally, even though the row is returned from inside the try.
        ICursor cursor = targetClass.searchRow(queryFilter);
        try {
            return cursor.nextRow();
        } finally {
            cursor.release();
        }
    }

    /**
     * The same lookup as getTableByKey, but on a feature class and matched by bsm alone.
     */
    public IFeature getFeatureByBSM(IFeatureClass targetFeatureClass, Object bsm) {
        IQueryFilter queryFilter = new QueryFilter();
        queryFilter.setLimit(1);
        queryFilter.setOffset(0);
        Iterator fieldIterator = targetFeatureClass.getFields().iterator();
        List<String> subFields = new ArrayList<>();
        while (fieldIterator.hasNext()) {
            IField field = (IField) fieldIterator.next();
            if (field.getPhysicalName() != null && !field.getPhysicalName().isEmpty()) {
                subFields.add("\"" + field.getPhysicalName() + "\"");
            } else {
                subFields.add(field.getName());
            }
        }

        queryFilter.setSubFields(String.join(",", subFields));
        // 单引号转义，防止拼接条件被注入
        String whereStr = " bsm ='" + String.valueOf(bsm).replace("'", "''") + "'";
        queryFilter.setWhereClause(whereStr);

        IFeatureCursor featureCursor = targetFeatureClass.searchFeature(queryFilter);
        try {
            return featureCursor.nextFeature();
        } finally {
            featureCursor.release();
        }
    }


    @Data
    public static class VectorImportPluginTargetParams implements IImportParams {
        // 目标服务数据库key
        private String targetDatabaseKey;
        // 目标服务数据库名称
        private String targetDatabaseName;
        private String targetDatasetId;

        /**
         * Key of the data source that executeImport opens as file storage for attachments.
         */
        private String targetFilestorageKey;
        private String targetFilestorageUrl;
    }

    @Data
    public static class VectorImportPluginSettingParams implements IImportParams {
        /**
         * When non-empty, scanData treats this single file as the whole import.
         */
        private String sourceFilePath;
        /**
         * A boxed flag: null and false both mean no overwrite, so rows are deduplicated by BSM.
         * Only TRUE clears each target before inserting.
         */
        private Boolean overwrite;

        /**
         * Input layers for list mode; importFinised also reads their target layer names.
         */
        private List<VectorImportPluginInputDataParams> inputDatas;
    }

    /**
     * One configured input layer. Lombok turns the capitalised field names into getters such as
     * getSourceLayerName, which scanData and importFinised call.
     */
    @Data
    public static class VectorImportPluginInputDataParams implements IImportParams {
        private String SourceLayerName;
        private String TargetLayerName;
        private String TimePhase;

        /**
         * Prefix of the dataset name built in scanData, placed before TimePhase.
         */
        private String KeyGroup;
    }
}

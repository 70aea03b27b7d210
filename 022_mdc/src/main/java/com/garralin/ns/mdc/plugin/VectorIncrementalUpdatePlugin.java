/*
 * Imports shapefile layers from an uploaded zip into tables of a target geodatabase as an
 * incremental update. initialize parses the JSON settings into the two param objects that every
 * later step reads. scanData unzips the archive once into a flat folder and emits one import unit
 * per layer mapping. executeImport copies one layer's features into its mapped target inside a
 * transaction, first deleting matching old rows when the update mode is "iterate". importFinised
 * can build render indexes afterwards. Target workspaces are opened once per database key and
 * shared through a cache that dispose closes.
 */
package com.garralin.ns.mdc.plugin;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garralin.adf.dms.common.config.UploadPathConfig;
import com.garralin.adf.dms.common.gis.WorkspaceUtil;
import com.garralin.adf.dms.common.util.PinyinUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.VTileServiceCreateDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.GeoDatabaseService;
import com.garralin.adf.dms.datasource.service.RenderIndexService;
import com.garralin.adf.dms.datasource.util.GeoDatasetUtil;
import com.garralin.adf.gis.geodb.IFeatureClass;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.cursor.IFeature;
import com.garralin.adf.gis.geodb.cursor.IFeatureCursor;
import com.garralin.adf.gis.geodb.field.FieldType;
import com.garralin.adf.gis.geodb.field.IField;
import com.garralin.adf.gis.geodb.field.IFields;
import com.garralin.adf.gis.geodb.filter.IQueryFilter;
import com.garralin.adf.gis.geodb.filter.QueryFilter;
import com.garralin.webstore.input.plugin.ImportPluginBase;
import com.garralin.webstore.input.plugin.data.IImportData;
import com.garralin.webstore.input.plugin.data.ImportUnit;
import com.garralin.webstore.input.plugin.data.ImportVector;
import com.garralin.webstore.input.plugin.event.ImportScanUnitEventArgs;
import com.garralin.webstore.input.plugin.model.ExecuteResult;
import com.garralin.webstore.input.plugin.model.ExecuteResultDetail;
import com.garralin.webstore.input.plugin.params.IImportParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VectorIncrementalUpdatePlugin extends ImportPluginBase {

    private static final Logger log = LoggerFactory.getLogger(VectorIncrementalUpdatePlugin.class);

    // 依赖的服务
    protected GeoDatabaseService geoDatabaseService = SpringContextUtil.getBean(GeoDatabaseService.class);
    /**
     * These beans, like the geodatabase service above, are fetched from the Spring context when
     * the plugin object is constructed, so the context must already be running at that point.
     */
    protected DataSourceManager dataSourceManager = SpringContextUtil.getBean(DataSourceManager.class);
    protected RenderIndexService renderIndexService = SpringContextUtil.getBean(RenderIndexService.class);

    // 工作空间缓存
    private final Map<String, IFeatureWorkspace> workspaceCache = new HashMap<>();

    /**
     * Set by initialize and read by every other step; scanData, findMapping and importFinised
     * dereference it without a null check, so initialize must have parsed it first.
     */
    private VectorUpdateSettingParams settingParams;
    /**
     * Only its autoCreateIndex flag is read here, by importFinised.
     */
    private VectorUpdateSourceParams sourceParams;

    /**
     * Parses the source and setting JSON with fastjson. A parse error is only logged and leaves
     * the fields as they were, so bad settings surface later, for example through the null check
     * in prepareImport.
     */
    public void initialize(String sourceParamsStr, String targetParamsStr, String settingParamsStr) {
        try {
            sourceParams = JSONObject.parseObject(sourceParamsStr, VectorUpdateSourceParams.class);
            settingParams = JSONObject.parseObject(settingParamsStr, VectorUpdateSettingParams.class);
            log.info("矢量数据增量更新插件初始化完成，对应关系数：{}",
                    settingParams.getMappings() != null ? settingParams.getMappings().size() : 0);
        } catch (Exception e) {
            log.error("矢量数据增量更新插件初始化失败", e);
        }
    }

    /**
     * Unzips the uploaded archive once and announces one import unit with a single vector per
     * layer mapping, all pointing at the same extracted folder. The unit's name is the source
     * layer name, which executeImport later uses both to find the mapping again and to build the
     * .shp, .shx and .dbf file names. Mappings with an empty source name are skipped; an empty
     * mapping list or a failed unzip throws.
     */
    public void scanData() {
        List<VectorUpdateSettingParams.LayerMapping> mappings = settingParams.getMappings();
        if (CollectionUtils.isEmpty(mappings)) {
            throw new RuntimeException("没有可以导入的数据，请配置对应关系");
        }

        // zip包路径
        String zipFullPath = UploadPathConfig.getFileFullPath(settingParams.getUploadedZipPath());

        // 解压所有SHP（整个zip解压到同一目录）
        File extractedDir = extractZip(zipFullPath);
        // extractZip returns null for a missing file or any read error, which becomes an exception
        // here so no units are emitted.
        if (extractedDir == null) {
            throw new RuntimeException("解压SHP压缩包失败：" + zipFullPath);
        }

        // 为每个图层生成ImportUnit
        for (VectorUpdateSettingParams.LayerMapping mapping : mappings) {
            String srcName = mapping.getSourceLayerName();
            if (StringUtils.isEmpty(srcName)) {
                continue;
            }

            // 创建ImportUnit（代表一个SHP文件夹）
            ImportUnit importUnit = new ImportUnit();
            importUnit.setName(srcName);
            importUnit.setCode(srcName);
            // Unit and vector both carry the extracted folder as their path; executeImport expects
            // that folder to hold the layer files directly, which the flattening in extractZip
            // provides.
            importUnit.setPath(extractedDir.getAbsolutePath());

            // 创建ImportVector（代表一个矢量数据集）
            ImportVector importVector = new ImportVector();
            importVector.setName(srcName);
            importVector.setPath(extractedDir.getAbsolutePath());
            importVector.setDatasetName(mapping.getTargetLayerName());

            // 触发扫描事件
            onDataUnitScaned(new ImportScanUnitEventArgs(this, importUnit,
                    Collections.singletonList(importVector)));
        }
    }

    /**
     * Resolves a data id through ImportVector's static lookup; nothing plugin-specific is added.
     */
    public IImportData getImportData(Long dataId) {
        return ImportVector.getImportData(dataId);
    }

    /**
     * Checks the target key, the zip path and the mappings in that order, then opens the target
     * workspace; the first failure returns with success false and its message. Opening goes
     * through getWorkspace, so a passed check also leaves the workspace cached for executeImport
     * and importFinised. Exceptions, including ones from opening the database, become a failed
     * result instead of propagating.
     */
    @Override
    public ExecuteResult prepareImport() {
        ExecuteResult result = new ExecuteResult();
        try {
            if (settingParams == null || StringUtils.isEmpty(settingParams.getTargetDatabaseKey())) {
                result.setSuccess(false);
                result.setErrorMessage("目标数据库Key为空");
                return result;
            }
            if (StringUtils.isEmpty(settingParams.getUploadedZipPath())) {
                result.setSuccess(false);
                result.setErrorMessage("上传的SHP压缩包路径为空");
                return result;
            }
            if (CollectionUtils.isEmpty(settingParams.getMappings())) {
                result.setSuccess(false);
                result.setErrorMessage("图层对应关系为空");
                return result;
            }
            // 验证目标数据库连接
            IFeatureWorkspace ws = getWorkspace(settingParams.getTargetDatabaseKey());
            if (ws == null) {
                result.setSuccess(false);
                result.setErrorMessage("无法连接目标数据库：" + settingParams.getTargetDatabaseName());
                return result;
            }
            result.setSuccess(true);
            result.setErrorMessage("前置检查通过");
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorMessage("前置检查异常：" + e.getMessage());
        }
        return result;
    }

    /**
     * Copies one shapefile layer into its mapped target layer and reports counts. The .shp, .shx
     * and .dbf files named after the source layer must all exist in the data's path. In "iterate"
     * mode old rows are deleted first: by group fields once per layer, then by unique fields
     * before each feature. Any exception outside the per-feature catch rolls back the open
     * transaction and marks the detail failed; per-feature errors are only counted.
     */
    @Override
    public ExecuteResultDetail executeImport(IImportData importData) {
        super.executeImport(importData);
        ExecuteResultDetail detail = new ExecuteResultDetail();
        long totalFeature = 0;
        long successCount = 0;
        long failCount = 0;
        long deletedCount = 0;
        String errorMsg = null;
        IFeatureWorkspace targetWs = null;  // 保存事务所属的工作空间
        IFeatureWorkspace srcWs = null;
        IFeatureCursor srcCursor = null;
        IFeatureCursor insertCursor = null;
        try {
            // Early failures return through buildFailed inside the try, so the finally block still
            // fills the counts, all zero at that point, and errorMsg is still null there, so the
            // message set by buildFailed is kept.
            if (importData == null) {
                return buildFailed(detail, "导入数据元信息为空");
            }
            String srcLayerName = importData.getName();
            // 查找对应的映射关系
            VectorUpdateSettingParams.LayerMapping mapping = findMapping(srcLayerName);
            if (mapping == null) {
                return buildFailed(detail, "未找到图层[" + srcLayerName + "]的对应关系配置");
            }

            String targetLayerName = mapping.getTargetLayerName();
            String targetDbKey = settingParams.getTargetDatabaseKey();
            String updateMode = settingParams.getUpdateMode();

            // SHP解压路径由scanData()设置
            String shpDir = importData.getPath();
            if (StringUtils.isEmpty(shpDir)) {
                return buildFailed(detail, "SHP解压目录路径为空");
            }
            File shpDirFile = new File(shpDir);
            if (!shpDirFile.exists()) {
                return buildFailed(detail, "SHP解压目录不存在：" + shpDir);
            }
            // 验证SHP文件是否存在
            String shpFile = shpDirFile.getAbsolutePath() + File.separator + srcLayerName + ".shp";
            if (!new File(shpFile).exists()) {
                return buildFailed(detail, "SHP文件不存在：" + shpFile);
            }
            // 验证SHX索引文件（必需）
            String shxFile = shpDirFile.getAbsolutePath() + File.separator + srcLayerName + ".shx";
            if (!new File(shxFile).exists()) {
                return buildFailed(detail, "SHX索引文件不存在：" + shxFile);
            }
            // 验证DBF属性文件（必需）
            String dbfFile = shpDirFile.getAbsolutePath() + File.separator + srcLayerName + ".dbf";
            if (!new File(dbfFile).exists()) {
                return buildFailed(detail, "DBF属性文件不存在：" + dbfFile);
            }
            // 打开SHP工作空间
            srcWs = openShpWorkspace(shpDirFile.getAbsolutePath());
            if (srcWs == null) {
                return buildFailed(detail, "无法打开SHP工作空间：" + shpDirFile.getAbsolutePath());
            }

            IFeatureClass srcFc = srcWs.openFeatureClass(srcLayerName);
            if (srcFc == null) {
                return buildFailed(detail, "无法打开源图层：" + srcLayerName);
            }

            // 获取源图层要素数
            Long srcFeatureCountResult = srcFc.getDataCount();
            // A null count from the source is treated as 0, which only affects the mismatch
            // warning after the loop.
            long srcFeatureCount = srcFeatureCountResult != null ? srcFeatureCountResult : 0;
            log.info("源图层[{}]要素总数：{}", srcLayerName, srcFeatureCount);
            onImportDataLog("源图层[" + srcLayerName + "]要素总数：" + srcFeatureCount);

            // 打开目标图层
            IFeatureWorkspace tgtWs = getWorkspace(targetDbKey);
            // getWorkspace returns the cached connection when prepareImport already opened it; a
            // null workspace throws here and is reported through the outer catch.
            IFeatureClass tgtFc = tgtWs.openFeatureClass(targetLayerName);
            if (tgtFc == null) {
                return buildFailed(detail, "无法打开目标图层：" + targetLayerName);
            }

            // 保存事务所属的工作空间（用于后续commit/rollback）
            targetWs = tgtFc.getWorkspace();
            // 备份图层（如果需要）
            if (Boolean.TRUE.equals(settingParams.getBackup())) {
                // Backup runs before the transaction is begun below and copies the current target
                // rows, so it holds the layer as it was before any deletion in this call.
                backupLayer(targetWs, tgtFc, targetLayerName);
            }

            // 开始事务
            if (!targetWs.getInTransaction()) {
                // A transaction already open on this workspace is joined rather than started
                // again, so the commit and rollback below act on it as well.
                targetWs.beginTransaction();
            }

            // Group deletion happens once, before any insert, so it removes old rows for every
            // group present in the source but cannot touch the rows this loop adds. Any other
            // updateMode value, or no group fields, skips it and the layer is simply appended.
            if ("iterate".equals(updateMode) && CollectionUtils.isNotEmpty(settingParams.getGroupFields())) {
                long deleted = deleteByGroupFields(tgtFc, srcFc, settingParams.getGroupFields());
                deletedCount += deleted;
            }

            // 读取源图层所有要素并插入目标图层
            srcCursor = srcFc.searchFeature(null);
            // The source is read with a null filter, so every feature is returned, and one insert
            // cursor serves the whole loop.
            insertCursor = tgtFc.insertFeature();

            IFeature srcFeature;
            while ((srcFeature = srcCursor.nextFeature()) != null) {
                // The stop flag is checked once per feature; breaking out still reaches the commit
                // below, so features inserted before the stop are kept.
                if (isStopped()) {
                    log.warn("导入任务被中止");
                    break;
                }

                // totalFeature counts every feature read, including ones that fail, so total
                // always equals success plus fail.
                totalFeature++;
                try {
                    // 处理唯一字段删除
                    if ("iterate".equals(updateMode) && CollectionUtils.isNotEmpty(settingParams.getUniqueFields())) {
                        // Runs before each feature's insert. A failed delete throws, which the
                        // catch below counts as a failed feature, so that feature is not inserted
                        // and the loop goes on.
                        long deleted = deleteByUniqueFields(tgtFc, srcFeature, settingParams.getUniqueFields());
                        deletedCount += deleted;
                    }

                    // 创建新要素并复制几何和属性
                    IFeature newFeature = tgtFc.createFeature();
                    // Geometry comes straight from the source feature; attributes are then matched
                    // by field name against the target's schema.
                    newFeature.setGeometry(srcFeature.getGeometry());

                    // 复制属性（根据目标图层字段结构）
                    copyAttributes(srcFeature, newFeature, tgtFc.getFields());

                    // A false return counts as a failure without an exception; either way the loop
                    // continues.
                    boolean result = insertCursor.insertFeature(newFeature);
                    if (result) {
                        successCount++;
                    } else {
                        failCount++;
                        log.warn("第{}条要素插入返回false", totalFeature);
                    }
                } catch (Exception e) {
                    failCount++;
                    log.warn("写入第{}条要素失败：{}", totalFeature, e.getMessage());
                    onImportDataLog("写入第" + totalFeature + "条要素失败：" + e.getMessage());
                }
            }

            // 验证读取的要素数是否与源图层一致
            if (totalFeature != srcFeatureCount) {
                // A mismatch, including one caused by stopping early, only logs a warning and does
                // not fail the import.
                log.warn("读取的要素数量({})与源图层要素总数({})不一致", totalFeature, srcFeatureCount);
                onImportDataLog("警告：读取的要素数量(" + totalFeature + ")与源图层要素总数(" + srcFeatureCount + ")不一致");
            }

            if (insertCursor != null) {
                insertCursor.release();
            }
            if (srcCursor != null) {
                srcCursor.release();
            }

            // 提交事务
            targetWs.commitTransaction();
            // 验证写入结果
            Long tgtFeatureCountResult = tgtFc.getDataCount();
            // The post-commit count is only logged, not compared with the source count.
            long tgtFeatureCount = tgtFeatureCountResult != null ? tgtFeatureCountResult : 0;
            log.info("目标图层[{}]更新后要素总数：{}", targetLayerName, tgtFeatureCount);
            onImportDataLog("目标图层[" + targetLayerName + "]更新后要素总数：" + tgtFeatureCount);

            // 构建导入日志
            errorMsg = String.format("更新完成：总计%d条，成功%d条，失败%d条;删除%d条记录",
                    totalFeature, successCount, failCount, deletedCount);

            // The summary is stored in errorMsg even on success and becomes the detail's message;
            // for 10 read, 9 inserted, 1 failed and 3 deleted it reports those four numbers in
            // that order.
            detail.setSuccess(true);

            onImportDataLog(errorMsg);

        } catch (Exception e) {
            // Reached by failures outside the per-feature catch, such as a failed group delete, a
            // null target workspace or a failed commit. Rollback only runs while a transaction is
            // still open, and its own failure is logged, not thrown.
            errorMsg = "矢量增量更新异常：" + e.getMessage();
            log.error(errorMsg, e);
            detail.setSuccess(false);
            // 异常时回滚
            try {
                if (targetWs != null && targetWs.getInTransaction()) {
                    targetWs.rollbackTransaction();
                    log.info("事务已回滚");
                }
            } catch (Exception ex) {
                log.error("事务回滚失败：{}", ex.getMessage());
            }
        } finally {
            // 释放资源
            try {
                if (insertCursor != null) {
                    insertCursor.release();
                }
            } catch (Exception e) {
            }
            try {
                if (srcCursor != null) {
                    srcCursor.release();
                }
            } catch (Exception e) {
            }
            try {
                if (srcWs != null) {
                    srcWs.close();
                }
            } catch (Exception e) {
            }
            // Counts are filled in on every path, including early returns and exceptions, with
            // whatever was counted so far.
            detail.setTotalCount(totalFeature);
            detail.setSuccessCount(successCount);
            detail.setFailCount(failCount);
            if (errorMsg != null) {
                detail.setErrorMessage(errorMsg);
            }
            // Clears the inherited stop flag so the next data unit starts unstopped.
            isStopped = false;
        }

        return detail;
    }

    /**
     * When autoCreateIndex is true, opens each mapped target layer and creates a vector render
     * index for it, for every mapping whether or not its import succeeded. Layers that cannot be
     * opened are skipped; any exception, including one from a null sourceParams, is logged and
     * ends the loop.
     */
    public void importFinised() {
        // 入库完成后创建矢量服务索引
        try {
            if (Boolean.TRUE.equals(sourceParams.getAutoCreateIndex())
                    && settingParams.getMappings() != null) {
                IFeatureWorkspace ws = getWorkspace(settingParams.getTargetDatabaseKey());
                for (VectorUpdateSettingParams.LayerMapping m : settingParams.getMappings()) {
                    IFeatureClass fc = ws.openFeatureClass(m.getTargetLayerName());
                    if (fc != null) {
                        publishVectorService(settingParams.getTargetDatabaseKey(), fc);
                    }
                }
            }
        } catch (Exception e) {
            log.error("入库后操作异常", e);
        }
    }

    /**
     * Closes every workspace opened through getWorkspace; shapefile workspaces are closed per call
     * in executeImport instead.
     */
    public void dispose() {
        // 释放所有工作空间
        workspaceCache.values().forEach(IFeatureWorkspace::close);
    }

    /**
     * The running loop in executeImport polls isStopped() between features, so a stop takes effect
     * at the next feature.
     */
    @Override
    public void abort() {
        super.abort();
        log.warn("矢量数据增量更新任务被中止");
    }

    /**
     * Opens a target workspace once per key and caches it. computeIfAbsent stores nothing when the
     * service returns null, so a failed open is tried again on the next call.
     */
    private IFeatureWorkspace getWorkspace(String dbKey) {
        return workspaceCache.computeIfAbsent(dbKey, k -> geoDatabaseService.openGeoWorkspace(k));
    }

    /**
     * Opens the folder as a local file geodatabase whose shapefiles are then opened by layer name;
     * failure is logged and returned as null, which executeImport reports.
     */
    private IFeatureWorkspace openShpWorkspace(String rootDir) {
        // 使用WorkspaceUtil.openLocalFileGeodatabase打开SHP文件夹
        try {
            return WorkspaceUtil.openLocalFileGeodatabase(rootDir);
        } catch (Exception e) {
            log.error("打开SHP工作空间失败：{}", rootDir, e);
            return null;
        }
    }

    /**
     * Unzips into a sibling folder named after the archive: /up/data.zip goes to
     * /up/data_extracted. The suffix match is case-sensitive, so DATA.ZIP becomes
     * DATA.ZIP_extracted. An existing folder is deleted first so files from an earlier upload do
     * not remain. Returns null when the file is missing or on any error.
     */
    private File extractZip(String zipPath) {
        // 将压缩包内所有文件平铺解压到同一目录
        try {
            File zipFile = new File(zipPath);
            if (!zipFile.exists()) {
                log.error("zip文件不存在：{}", zipPath);
                return null;
            }

            // 创建目标目录
            String dirName = zipFile.getName().replaceAll("\\.zip$", "") + "_extracted";
            File destDir = new File(zipFile.getParent(), dirName);

            if (destDir.exists()) {
                deleteDir(destDir);
            }
            destDir.mkdirs();

            // 解压
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = zis.getNextEntry()) != null) {
                    if (entry.isDirectory()) continue;
                    // Only the last path segment of each entry is kept, so files from nested zip
                    // folders land directly in destDir; two entries with the same file name write
                    // to the same file, the later one replacing the earlier.
                    File outFile = new File(destDir, new File(entry.getName()).getName());
                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        int len;
                        // read returns -1 at the end of the current entry, ending the copy for
                        // that entry only.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    zis.closeEntry();
                }
            }

            log.info("zip解压完成：{} -> {}", zipPath, destDir.getAbsolutePath());
            return destDir;
        } catch (Exception e) {
            log.error("解压zip失败：{}", zipPath, e);
            return null;
        }
    }

    /**
     * Deletes depth-first so each directory is emptied before its own delete; the boolean results
     * of delete are ignored.
     */
    private void deleteDir(File dir) {
        if (dir == null || !dir.exists()) return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDir(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    /**
     * Returns the first mapping whose source name matches exactly, case-sensitive, or null; with
     * duplicate source names the earlier mapping wins.
     */
    private VectorUpdateSettingParams.LayerMapping findMapping(String srcLayerName) {
        if (settingParams.getMappings() == null) return null;
        return settingParams.getMappings().stream()
                .filter(m -> srcLayerName.equals(m.getSourceLayerName()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Deletes target rows whose unique fields equal this feature's values. Strings are quoted with
     * embedded quotes doubled. For fields [CODE, YEAR] with values "A'1" and 2020, the filter is
     * CODE = 'A''1' AND YEAR = 2020. It returns 0 if any field is missing from the target, and a
     * failed delete throws so the feature is not inserted.
     */
    private long deleteByUniqueFields(IFeatureClass tgtFc, IFeature srcFeature, List<String> uniqueFields) {
        try {
            if (!allFieldsExist(tgtFc, uniqueFields)) {
                return 0;
            }
            StringBuilder where = new StringBuilder();
            // nullCount is compared with the field count below to decide whether to delete at all.
            int nullCount = 0;

            for (String fn : uniqueFields) {
                Object val = srcFeature.getValue(fn);
                // A null value matches target rows where that field is null.
                if (where.length() > 0) where.append(" AND ");
                if (val == null) {
                    nullCount++;
                    where.append(fn).append(" IS NULL");
                    continue;
                }
                // Non-string values are written with toString and no quotes, so a Double 3.5
                // becomes 3.5.
                String vs = val instanceof String ? "'" + val.toString().replace("'", "''") + "'" : val.toString();
                where.append(fn).append(" = ").append(vs);
            }

            // 如果所有字段值都为null，跳过删除（避免意外删除所有数据）
            if (nullCount == uniqueFields.size()) {
                log.warn("所有唯一字段值都为null，无法删除旧数据");
                return 0;
            }

            // 如果部分字段值为null，记录警告但继续执行
            if (nullCount > 0) {
                // With fields [CODE, YEAR] and YEAR null, the clause is CODE = 'A' AND YEAR IS
                // NULL, and it still runs.
                log.warn("有{}个唯一字段值为null，删除条件可能不准确", nullCount);
            }

            IQueryFilter qf = new QueryFilter();
            qf.setWhereClause(where.toString());

            // Returns the count reported by deleteFeature, which executeImport adds to its deleted
            // total.
            return tgtFc.deleteFeature(qf);
        } catch (Exception e) {
            log.error("按唯一字段删除旧数据失败：{}", e.getMessage(), e);
            throw new RuntimeException("按唯一字段删除旧数据失败：" + e.getMessage(), e);
        }
    }

    /**
     * 按分组字段批量删除旧数据
     */
    private long deleteByGroupFields(IFeatureClass tgtFc, IFeatureClass srcFc, List<String> groupFields) {
        try {
            if (!allFieldsExist(tgtFc, groupFields)) {
                return 0;
            }
            // 收集源图层中所有分组字段值的组合
            Set<String> groupValueSet = new HashSet<>();
            // A separate full pass over the source collects the distinct group conditions; the set
            // removes duplicates, so many features of one group add a single clause.
            IFeatureCursor srcCursor = null;
            try {
                srcCursor = srcFc.searchFeature(null);
                IFeature srcFeature;
                int nullCount = 0;
                while ((srcFeature = srcCursor.nextFeature()) != null) {
                    // Each feature's key is already a SQL condition: fields [PROV, YEAR] with
                    // values 'A' and 2020 give PROV='A' AND YEAR=2020, and with YEAR null give
                    // PROV='A' AND YEAR IS NULL.
                    StringBuilder groupKey = new StringBuilder();
                    int fieldNullCount = 0;

                    for (String fn : groupFields) {
                        Object val = srcFeature.getValue(fn);
                        // A null value matches target rows where that field is null.
                        if (groupKey.length() > 0) groupKey.append(" AND ");
                        if (val == null) {
                            fieldNullCount++;
                            groupKey.append(fn).append(" IS NULL");
                            continue;
                        }
                        // 对字符串值添加引号，其他值直接使用
                        groupKey.append(fn).append("=")
                                .append(val instanceof String ? "'" + val.toString().replace("'", "''") + "'" : val.toString());
                    }

                    // 至少有一个分组字段值不为null时才添加到删除集合
                    if (fieldNullCount < groupFields.size()) {
                        groupValueSet.add(groupKey.toString());
                    } else {
                        nullCount++;
                    }
                }

                if (nullCount > 0) {
                    log.warn("有{}条记录的所有分组字段值都为null，跳过这些记录的删除条件", nullCount);
                }
            } finally {
                if (srcCursor != null) {
                    try {
                        srcCursor.release();
                    } catch (Exception e) {
                    }
                }
            }

            if (groupValueSet.isEmpty()) {
                log.warn("没有有效的分组字段值，无法批量删除旧数据");
                return 0;
            }

            // 构建批量删除条件：使用OR条件
            StringBuilder whereClause = new StringBuilder();
            // Conditions are joined with OR, each in parentheses: two groups give (PROV='A' AND
            // YEAR=2020) OR (PROV='B' AND YEAR=2020). HashSet iteration order is not fixed, so the
            // clause order can vary between runs while the matched rows stay the same.
            int index = 0;
            for (String groupKey : groupValueSet) {
                if (index > 0) {
                    whereClause.append(" OR ");
                }
                whereClause.append("(");
                // groupKey本身即为字段条件
                whereClause.append(groupKey);
                whereClause.append(")");
                index++;
            }

            log.info("按分组字段删除条件：{}", whereClause.toString());
            onImportDataLog("按分组字段删除条件：" + whereClause.toString());

            IQueryFilter qf = new QueryFilter();
            qf.setWhereClause(whereClause.toString());

            // One delete covers all groups; its count is logged and returned, and any failure is
            // rethrown, which fails the whole layer in executeImport.
            long deleted = tgtFc.deleteFeature(qf);
            log.info("按分组字段删除了{}条记录", deleted);
            onImportDataLog("按分组字段删除了" + deleted + "条记录");

            return deleted;
        } catch (Exception e) {
            log.error("按分组字段批量删除旧数据失败：{}", e.getMessage(), e);
            throw new RuntimeException("按分组字段批量删除旧数据失败：" + e.getMessage(), e);
        }
    }

    /**
     * Checks every name against the target schema and stops at the first blank or missing one; a
     * false result makes the delete helpers return 0, so the layer is imported without deleting
     * anything.
     */
    private boolean allFieldsExist(IFeatureClass fc, List<String> fieldNames) {
        IFields fields = fc.getFields();
        for (String fn : fieldNames) {
            if (StringUtils.isEmpty(fn) || fields.findField(fn) == null) {
                log.warn("目标图层不包含字段：{}", fn);
                return false;
            }
        }
        return true;
    }

    /**
     * Drives the copy from the target's fields, skipping OID and geometry, and copies a value only
     * when the source has a field of the same name and the value is non-null; otherwise the new
     * feature keeps what createFeature gave it. Errors are logged and swallowed per field and
     * overall, so a feature with partly copied attributes is still inserted.
     */
    private void copyAttributes(IFeature src, IFeature tgt, IFields tgtFields) {
        try {
            // 获取源要素的字段列表
            IFields srcFields = src.getFields();

            for (int i = 0; i < tgtFields.getFieldCount(); i++) {
                IField tgtField = tgtFields.getField(i);
                // 跳过OID和几何字段
                if (tgtField.getFieldType() == FieldType.OID || tgtField.getFieldType() == FieldType.Shape) {
                    continue;
                }
                String fieldName = tgtField.getName();
                try {
                    // 检查源要素是否包含该字段
                    IField srcField = srcFields.findField(fieldName);
                    if (srcField != null) {
                        Object val = src.getValue(fieldName);
                        if (val != null) {
                            tgt.setValue(fieldName, val);
                        }
                    } else {
                        log.debug("源要素不包含字段：{}", fieldName);
                    }
                } catch (Exception e) {
                    log.warn("复制字段[{}]失败：{}", fieldName, e.getMessage());
                }
            }
        } catch (Exception e) {
            log.warn("复制属性失败：{}", e.getMessage());
        }
    }

    /**
     * Copies every current row of the target into a table named after the layer plus a yyyyMMdd
     * stamp, so ROAD gives ROAD_ followed by eight digits of today's date. An existing table of
     * that name is reused and appended to, so two runs on one day store the rows twice. Any error
     * is logged and the import continues without a backup.
     */
    private void backupLayer(IFeatureWorkspace ws, IFeatureClass fc, String layerName) {
        try {
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String backupName = layerName + "_" + today;

            onImportDataLog("备份图层[" + layerName + "]为[" + backupName + "]");

            IFeatureClass backupFc = ws.openFeatureClass(backupName);
            if (backupFc == null) {
                // The backup table takes the target's fields and feature type, with SHAPE as its
                // geometry field name.
                backupFc = ws.createFeatureClass(backupName, fc.getFields(), fc.getFeatureType(), "SHAPE", null);
            }
            if (backupFc != null) {
                // 复制所有数据到备份图层
                IFeatureCursor srcCursor = fc.searchFeature(null);
                IFeatureCursor insertCursor = backupFc.insertFeature();

                IFeature f;
                int count = 0;
                while ((f = srcCursor.nextFeature()) != null) {
                    IFeature newF = backupFc.createFeature();
                    newF.setGeometry(f.getGeometry());
                    copyAttributes(f, newF, backupFc.getFields());
                    // The insert result is not checked, so count is the number of features
                    // attempted.
                    insertCursor.insertFeature(newF);
                    count++;
                }

                insertCursor.release();
                srcCursor.release();

                onImportDataLog("备份完成：" + backupName + "，共" + count + "条记录");
            }
        } catch (Exception e) {
            log.error("备份图层失败：{}", e.getMessage(), e);
        }
    }

    /**
     * Creates a vector render index for a target layer. A dataset whose render is already created
     * keeps its service name; otherwise the layer name converted to pinyin is used. Names are cut
     * to 60 characters, so a 75-character name keeps its first 60. Errors go to the task log and
     * return null, which importFinised ignores.
     */
    private DatasetRenderDTO publishVectorService(String dsKey, IFeatureClass fc) {
        try {
            //检查是否创建过渲染索引
            String datasetId = GeoDatasetUtil.getGeoDatasetId(dsKey, fc);
            DatasetRenderDTO render = dataSourceManager.getDatasetRender(datasetId);
            String serviceName = null;
            //如果没有创建过，使用拼音名称作为服务名称
            if (render == null || !Boolean.TRUE.equals(render.getIsCreate())) {
                serviceName = PinyinUtil.convertToPinYin(fc.getName());
            } else {
                //如果创建过，复用旧的服务名称
                serviceName = render.getServiceName();
            }

            //长度控制
            if (serviceName.length() > 60) {
                serviceName = serviceName.substring(0, 60);
            }

            VTileServiceCreateDTO dto = new VTileServiceCreateDTO();
            dto.setServiceName(serviceName);
            dto.setDatasetId(datasetId);

            DatasetRenderDTO datasetRenderDTO = renderIndexService.createVectorRenderIndex(dto);
            onImportTaskLog(fc.getName() + "矢量渲染索引创建成功");
            return datasetRenderDTO;
        } catch (Exception e) {
            log.error("矢量服务发布失败", e);
            onImportTaskLog(fc.getName() + "矢量渲染索引创建失败：" + e.getMessage());
            return null;
        }
    }

    /**
     * Marks the detail failed, sets and logs the message, and returns the same detail so callers
     * can return it directly.
     */
    private ExecuteResultDetail buildFailed(ExecuteResultDetail detail, String msg) {
        detail.setSuccess(false);
        detail.setErrorMessage(msg);
        onImportDataLog(msg);
        return detail;
    }

    /**
     * 矢量增量更新插件 设置参数
     */
    @Data
    public static class VectorUpdateSettingParams implements IImportParams {
        private String targetDatabaseKey;
        private String targetDatabaseName;
        private String targetDatasetName;
        private String uploadedZipPath;
        private String templateLayerName;
        private List<String> templateFields;
        /**
         * Only the value "iterate" enables deleting by unique or group fields; anything else,
         * including null, just appends.
         */
        private String updateMode;
        /**
         * Per-feature match fields, used only in iterate mode.
         */
        private List<String> uniqueFields;
        /**
         * Per-layer match fields whose distinct source values pick the target rows to delete
         * before inserting.
         */
        private List<String> groupFields;
        /**
         * Only Boolean.TRUE triggers a backup; null counts as false.
         */
        private Boolean backup;
        /**
         * One entry per shapefile layer; each yields one import unit in scanData.
         */
        private List<LayerMapping> mappings;

        @Data
        public static class LayerMapping {
            /**
             * Must equal the shapefile's base name inside the zip, since executeImport appends
             * .shp, .shx and .dbf to it.
             */
            private String sourceLayerName;
            private String targetLayerName;
        }
    }

    /**
     * 矢量增量更新插件 输入参数
     */
    @Data
    public static class VectorUpdateSourceParams implements IImportParams {
        /**
         * Only Boolean.TRUE makes importFinised build render indexes; null counts as false.
         */
        private Boolean autoCreateIndex;

        private String taskId;
    }
}

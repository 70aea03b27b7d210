/*
 * Exports a database reached through a task's JDBC URL into a plain SQL script, zips it, uploads
 * the zip to a file store and records the outcome in an operation row. executeBackup is the public
 * entry point. It inserts a RUNNING operation and hands the parsed connection data to runBackup,
 * which picks one vendor exporter. The exporter opens its own connection and writer, resolves the
 * table list, checks identifiers and writes DDL followed by batched INSERT statements through the
 * shared value writers. The script is then compressed, uploaded and the operation marked SUCCESS
 * or FAILED, with both temp files deleted in every case.
 */
package com.garralin.ns.mdc.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.constant.DataStoreTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.ns.mdc.domain.BackupOperation;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.mapper.BackupOperationMapper;
import com.garralin.ns.mdc.mapper.BackupScheduledTaskMapper;
import com.garralin.ns.mdc.service.IBackupExecutorService;
import com.garralin.ns.mdc.util.JdbcUrlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 备份执行服务实现类，负责执行数据库备份操作并将结果上传到文件存储。
 * <p>
 * 支持 PostgreSQL、KingBase、MySQL、Oracle、SQL Server 等多种数据库类型的备份，
 * 包括表结构（DDL）和数据（DML）的导出，空间字段的 EWKT 格式导出，
 * 以及序列、约束、索引等数据库对象的备份。
 * </p>
 * <p>
 * 执行流程：解析备份范围 -> 获取数据库元数据 -> 生成备份SQL -> 压缩为ZIP包 ->
 * 上传到文件存储 -> 更新操作记录。
 * </p>
 */
@Service
public class BackupExecutorServiceImpl implements IBackupExecutorService {

    private static final Logger log = LoggerFactory.getLogger(BackupExecutorServiceImpl.class);

    /** JDBC 查询超时时间（秒），防止长时间查询阻塞 */
    private static final int QUERY_TIMEOUT_SECONDS = 1800;

    /** JSON 解析器实例 */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /** 备份临时目录 */
    @Value("${backup.temp-dir:/tmp/db-backup}")
    private String tempDir;

    /** 备份文件存储文件夹名称 */
    @Value("${backup.folder:db-backup}")
    private String backupFolder;

    /** 每次批量导出的行数，用于流式导出大数据表 */
    @Value("${backup.batch-size:1000}")
    private int batchSize;

    /** 数据导出是否启用流式模式 */
    @Value("${backup.streaming-enabled:true}")
    private boolean streamingEnabled;

    /**
     * Writes the operation row twice per run: once as RUNNING before any work starts, and once
     * more with the final status, so a crash in between leaves a RUNNING row behind.
     */
    @Autowired
    private BackupOperationMapper operationMapper;

    /**
     * Used only after a successful upload, to bump the owning task's backup file counter.
     */
    @Autowired
    private BackupScheduledTaskMapper scheduledTaskMapper;

    /**
     * Receives the finished ZIP as an in-memory multipart file; nothing else in the class talks to
     * storage.
     */
    @Autowired
    private FileStorageService fileStorageService;

    /**
     * Consulted only when the caller supplies no store key or output path, to find the default
     * file-storage data source and its URL.
     */
    @Resource
    DataSourceService dataSourceService;

    /**
     * 执行数据库备份任务。
     * <p>
     * 构建备份操作记录，执行数据库备份导出（SQL 文件），
     * 压缩为 ZIP 包后上传到文件存储。未指定 dbKey 或 outputPath 时
     * 使用默认文件存储数据源。如果操作失败，会将操作记录更新为失败状态。
     * </p>
     *
     * @param task 备份计划任务对象，包含数据库连接、备份范围等配置
     * @param operator 操作人标识
     * @param dbKey 文件存储数据源标识
     * @param outputPath 备份文件输出目录
     * @return 备份操作记录的 ID
     */
    @Override
    public String executeBackup(BackupScheduledTask task, String operator, String dbKey, String outputPath) {
        // 1. 构建备份操作记录
        BackupOperation operation = buildRunningOperation(task, operator);
        // The insert sits outside the try block, so the row and its ID exist before any failure
        // can be recorded against them; an exception from the insert itself propagates to the
        // caller and no temp files are created.
        operationMapper.insert(operation);
        String operationId = operation.getId();
        // Both temp-file references start as null so the finally block can tell which files were
        // actually created; deleteSilently ignores null.
        File sqlFile = null;
        File zipFile = null;
        // Every Exception from here on is caught and turned into a FAILED record, including
        // unsupported database types, missing default storage and upload errors, so callers always
        // get the operation ID back instead of an exception.
        try {
            // 确保临时目录存在
            File tmpDirFile = new File(tempDir);
            // If mkdirs cannot create the directory, its result is not checked; the later
            // FileOutputStream on the SQL file then throws and the run is recorded as FAILED.
            if (!tmpDirFile.exists()) {
                tmpDirFile.mkdirs();
            }

            // 2. 根据 dbUrl 解析数据库类型和连接信息
            DataSourceTypeEnum dbType = JdbcUrlUtil.parseDbType(task.getDbUrl());
            // Only the host, port and dbName of this parsed result are used later, each exporter
            // building its own JDBC URL from them rather than reusing the task's URL string.
            JdbcUrlUtil.DbConnInfo connInfo = JdbcUrlUtil.parseConnInfo(task.getDbUrl());

            // 3. 生成备份 SQL 文件
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // The schema is appended only when set, giving names like
            // gis_public_<yyyyMMddHHmmss>.sql, or gis_<yyyyMMddHHmmss>.sql without a schema; the
            // ZIP reuses the same prefix and timestamp so the pair always matches.
            String filePrefix = StringUtils.isNotBlank(task.getSchema()) ? connInfo.dbName + "_" + task.getSchema() : connInfo.dbName;
            String sqlFileName = filePrefix + "_" + timestamp + ".sql";
            // Assigned before the export runs, so a partially written script left by a failed
            // export is still removed in the finally block.
            sqlFile = new File(tempDir, sqlFileName);

            // 4. 根据数据库类型执行备份导出为 SQL 文件
            runBackup(dbType, connInfo, task, sqlFile);

            // 5. 将 SQL 文件压缩为 ZIP
            String zipFileName = filePrefix + "_" + timestamp + ".zip";
            // Assigned before compression for the same reason as sqlFile: a half-written archive
            // is deleted in the finally block.
            zipFile = new File(tempDir, zipFileName);
            compressToZip(sqlFile, zipFile);

            // 6. 上传 ZIP 到文件存储
            if (StringUtils.isEmpty(dbKey) || StringUtils.isEmpty(outputPath)) {
                DataSourceDTO dataSourceDTO = dataSourceService.getDefaultDataSource(DataStoreTypeEnum.FileStorageSystem.getValue(), null);
                if (dataSourceDTO == null) {
                    // The message of this exception is what ends up in the FAILED record's error
                    // text.
                    throw new RuntimeException("请设置默认文件数据库");
                }
                // From here on dbKey is the one later stored on the operation record through
                // updateOperationSuccess.
                dbKey = dataSourceDTO.getKey();
                outputPath = dataSourceDTO.getUrl() + "/" + backupFolder;
            }

            // Because the check above uses isEmpty, a whitespace-only outputPath survives it; only
            // that case reaches the backupFolder fallback here.
            String folder = StringUtils.isNotBlank(outputPath) ? outputPath : backupFolder;
            // objectName is only recorded on the operation as the storage path; the upload call
            // itself receives folder and the multipart file's own name.
            String objectName = folder + "/" + zipFileName;

            // 将 File 转换为 MultipartFile 并上传到文件存储
            String contentType = Files.probeContentType(zipFile.toPath());
            MultipartFile multipartFile = new MockMultipartFile(
                    zipFile.getName(),
                    zipFile.getName(),
                    contentType,
                    FileUtils.readFileToByteArray(zipFile));
            // The trailing true is passed through to FileStorageService unchanged; what it
            // controls is decided there.
            fileStorageService.uploadFile(multipartFile, dbKey, folder, true);

            // 7. 更新操作记录为成功状态
            updateOperationSuccess(operation, objectName, zipFile.length(), dbKey);
            log.info("备份任务执行成功, operationId={}, storagePath={}", operationId, objectName);

        } catch (Exception e) {
            // The full stack trace goes to the log, while only e.getMessage(), which may be null,
            // is stored on the record.
            log.error("备份任务执行失败, operationId={}", operationId, e);
            updateOperationFailed(operation, e.getMessage());
        } finally {
            // 8. 清理临时文件
            deleteSilently(sqlFile);
            deleteSilently(zipFile);
        }

        // The same ID is returned for success and failure, so callers must read the operation's
        // status to know the outcome.
        return operationId;
    }

    // =========================================================================
    // 通用备份执行入口
    // =========================================================================

    /**
     * 根据数据库类型执行对应的备份导出。
     * <p>分发到不同的数据库特定备份方法，将结果写入指定的输出文件。</p>
     *
     * @param dbType 数据库类型枚举
     * @param conn 数据库连接信息（主机、端口、数据库名等）
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件路径
     * @throws Exception 如果备份过程发生异常
     */
    private void runBackup(DataSourceTypeEnum dbType, JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task,
            File outputFile) throws Exception {
        // PostgreSQL-compatible types share one exporter; any type not listed throws, and
        // executeBackup records that as a FAILED operation with the type in the message.
        switch (dbType) {
            case PostgreSql:
            case Highgo:
            case HighgoSecurity:
            case GaussDB:
                runPostgresBackup(conn, task, outputFile);
                break;
            case KingBase:
                runKingBaseBackup(conn, task, outputFile);
                break;
            case MySql:
                runMySqlBackup(conn, task, outputFile);
                break;
            case OracleSpatial:
                runOracleBackup(conn, task, outputFile);
                break;
            case SqlServer:
                runSqlServerBackup(conn, task, outputFile);
                break;
            default:
                throw new RuntimeException("不支持的数据库类型: " + dbType);
        }
    }

    // =========================================================================
    // PostgreSQL 备份
    // =========================================================================

    /**
     * 对 PostgreSQL 数据库执行备份导出。
     * <p>
     * 导出内容包括：表结构（DDL）、数据（INSERT 语句）、
     * 序列定义和当前值、约束（主键、唯一约束）、索引。
     * 空间字段（geometry 类型）使用 ST_AsEWKT 导出为 EWKT 格式。
     * </p>
     *
     * @param conn 数据库连接信息
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件
     * @throws Exception 如果备份过程发生异常
     */
    private void runPostgresBackup(JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task, File outputFile)
            throws Exception {
        // The URL is rebuilt as a PostgreSQL URL from host, port and database only, so Highgo,
        // HighgoSecurity and GaussDB tasks are also reached this way.
        String jdbcUrl = JdbcUrlUtil.buildJdbcUrl(conn.host + ":" + conn.port + "/" + conn.dbName, DataSourceTypeEnum.PostgreSql);
        // The try-with-resources closes the writer before the connection, and closing the writer
        // flushes the last buffered INSERT lines to disk.
        try (Connection connection = DriverManager.getConnection(jdbcUrl,
                task.getDbUsername(), task.getDbPassword());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {

            // Header lines are SQL comments so the script can be replayed without editing.
            writer.println("-- 备份时间: " + new Date());
            writer.println("-- 数据库: " + conn.dbName);
            writer.println();

            // Without a task schema, "public" is used both for metadata lookups and for the FROM
            // clause of the data queries.
            String schema = StringUtils.isNotBlank(task.getSchema()) ? task.getSchema() : "public";
            List<String> tables = resolveTables(connection, task, schema);

            // The order per table is sequences, CREATE TABLE, constraints, indexes and then data,
            // so a column DEFAULT calling nextval finds its sequence, and replayed rows are
            // checked against constraints and indexed as they go in.
            for (String table : tables) {
                // SQL 注入防护：验证表名合法性
                validateIdentifier(table);
                validateIdentifier(schema);

                writer.println("-- =========================================");
                writer.println("-- 表: " + table);
                writer.println("-- =========================================");

                // 1. 获取表关联的序列
                backupSequences(connection, writer, schema, table);

                // 2. 手动组装 CREATE TABLE 语句（替代 pg_get_tabledef）
                writeCreateTable(connection, writer, schema, table);
                
                // 3. 获取并输出约束
                backupConstraints(connection, writer, schema, table);
                
                // 4. 获取并输出索引
                backupIndexes(connection, writer, schema, table);

                // 5. 导出数据
                backupTableData(connection, writer, schema, table);

                writer.println();
            }

            // PrintWriter records IOExceptions instead of throwing them; checkError flushes and
            // reports them, so a disk-full condition turns into a failed run instead of a
            // truncated file marked SUCCESS.
            if (writer.checkError()) {
                throw new IOException("写入备份文件失败: " + outputFile.getAbsolutePath());
            }
            log.info("PostgreSQL 备份执行成功, outputFile={}", outputFile.getAbsolutePath());
        }
    }

    // =========================================================================
    // KingBase 备份
    // =========================================================================

    /**
     * 对 KingBase（人大金仓）数据库执行备份导出。
     * <p>与 PostgreSQL 类似，但使用 information_schema.sequences 获取序列信息。</p>
     *
     * @param conn 数据库连接信息
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件
     * @throws Exception 如果备份过程发生异常
     */
    private void runKingBaseBackup(JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task, File outputFile)
            throws Exception {
        // Same flow as the PostgreSQL exporter, except for the KingBase URL type, an extra header
        // line and sequence discovery by name matching.
        String jdbcUrl = JdbcUrlUtil.buildJdbcUrl(conn.host + ":" + conn.port + "/" + conn.dbName, DataSourceTypeEnum.KingBase);
        try (Connection connection = DriverManager.getConnection(jdbcUrl,
                task.getDbUsername(), task.getDbPassword());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {

            writer.println("-- 备份时间: " + new Date());
            writer.println("-- 数据库: " + conn.dbName);
            writer.println("-- 数据库类型: KingBase");
            writer.println();

            // Defaults to "public" like the PostgreSQL path.
            String schema = StringUtils.isNotBlank(task.getSchema()) ? task.getSchema() : "public";
            List<String> tables = resolveTables(connection, task, schema);

            for (String table : tables) {
                // SQL 注入防护：验证表名合法性
                validateIdentifier(table);
                validateIdentifier(schema);

                writer.println("-- =========================================");
                writer.println("-- 表: " + table);
                writer.println("-- =========================================");

                // 1. 备份序列（KingBase使用information_schema而非pg_sequences）
                backupSequencesKingBase(connection, writer, schema, table);

                // 2. 手动组装 CREATE TABLE 语句（替代 pg_get_tabledef）
                writeCreateTable(connection, writer, schema, table);

                // 3. 获取并输出约束
                backupConstraints(connection, writer, schema, table);

                // 4. 获取并输出索引
                backupIndexes(connection, writer, schema, table);

                // 5. 导出数据
                backupTableData(connection, writer, schema, table);

                writer.println();
            }

            if (writer.checkError()) {
                throw new IOException("写入备份文件失败: " + outputFile.getAbsolutePath());
            }
            log.info("KingBase 备份执行成功, outputFile={}", outputFile.getAbsolutePath());
        }
    }

    /**
     * 使用 KingBase 的 information_schema.sequences 获取序列信息（替代 pg_sequences）。
     * <p>查找与指定表名相关的序列，备份序列定义和当前值。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     */
    private void backupSequencesKingBase(Connection connection, PrintWriter writer, String schema, String table) {
        // The outer catch covers listing and iteration, so any error here is only logged and the
        // caller moves on to CREATE TABLE.
        try {
            // KingBase使用information_schema.sequences而不是pg_sequences
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT sequence_name FROM information_schema.sequences " +
                            "WHERE sequence_schema = ?")) {
                ps.setString(1, schema);
                ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = ps.executeQuery()) {
                    // Matching is a case-insensitive substring test, so for table "user" the
                    // sequences user_id_seq, users_id_seq and app_user_seq are all written.
                    while (rs.next()) {
                        String seqName = rs.getString("sequence_name");
                        // 检查序列是否与当前表相关（通过序列名称匹配）
                        if (seqName != null && seqName.toLowerCase().contains(table.toLowerCase())) {
                            backupSingleSequenceKingBase(connection, writer, schema, seqName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.warn("KingBase获取序列列表失败，跳过序列备份: {}", e.getMessage());
        }
    }

    /**
     * 备份 KingBase 单个序列。
     * <p>输出序列的 CREATE SEQUENCE 语句和当前值 setval 语句。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param seqName 序列名称
     */
    private void backupSingleSequenceKingBase(Connection connection, PrintWriter writer, String schema, String seqName) {
        // The sequence is queried as a relation, schema-qualified without quotes, for its current
        // value and parameters; only the first row is used.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT last_value, increment_by, min_value, max_value, is_cycled " +
                        "FROM " + schema + "." + seqName)) {
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // getLong and getBoolean return 0 and false for SQL NULL, so the boxed values
                    // below are never null and the equals and unboxing calls cannot fail on them.
                    Long lastValue = rs.getLong("last_value");
                    Long incrementBy = rs.getLong("increment_by");
                    Long minValue = rs.getLong("min_value");
                    Long maxValue = rs.getLong("max_value");
                    Boolean isCycled = rs.getBoolean("is_cycled");

                    writer.println("-- 序列: " + seqName);
                    writer.print("CREATE SEQUENCE IF NOT EXISTS \"" + seqName + "\"");
                    // START WITH is set one past the current value and setval then restores it:
                    // with last_value 41 the script writes START WITH 42 and setval(..., 41).
                    writer.print(" START WITH " + (lastValue + 1));
                    writer.print(" INCREMENT BY " + incrementBy);

                    // Bounds equal to Long.MIN_VALUE or Long.MAX_VALUE are omitted, so only
                    // narrowed ranges appear in the statement.
                    if (!minValue.equals(Long.MIN_VALUE)) {
                        writer.print(" MINVALUE " + minValue);
                    }
                    if (!maxValue.equals(Long.MAX_VALUE)) {
                        writer.print(" MAXVALUE " + maxValue);
                    }
                    if (isCycled) {
                        writer.print(" CYCLE");
                    }
                    writer.println(";");

                    // 输出当前值
                    writer.println("SELECT setval('\"" + seqName + "\"', " + lastValue + ");");
                    writer.println();
                }
            }
        } catch (Exception e) {
            // Each sequence fails on its own; the remaining matches from the listing are still
            // processed.
            log.warn("KingBase备份序列 {} 失败: {}", seqName, e.getMessage());
        }
    }

    /**
     * 备份 PostgreSQL 表关联的序列（使用 pg_sequence 系统表）。
     * <p>查询序列的定义信息（起始值、步长、最小/最大值、循环标志）
     * 和当前值，生成 CREATE SEQUENCE 和 setval 语句。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询元数据失败
     */
    private void backupSequences(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        // 查询表关联的序列（通过表名关联）
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT c.relname AS seq_name, " +
                        "       s.seqstart AS start_value, " +
                        "       s.seqincrement AS increment_by, " +
                        "       s.seqmin AS min_value, " +
                        "       s.seqmax AS max_value, " +
                        "       s.seqcycle AS cycle, " +
                        "       last_value AS current_value " +
                        "FROM pg_class c " +
                        "JOIN pg_namespace n ON c.relnamespace = n.oid " +
                        "JOIN pg_sequence s ON c.oid = s.seqrelid, " +
                        "LATERAL (SELECT last_value FROM \"" + schema + "\".\"" + table + "_%_seq\" LIMIT 1) AS lv " +
                        "WHERE n.nspname = ? " +
                        "AND c.relname LIKE ?")) {

            // The LIKE pattern is table plus "_%_seq": for table "orders" it matches orders_id_seq
            // and orders_order_no_seq; the underscores are also single-character wildcards in
            // LIKE.
            ps.setString(1, schema);
            ps.setString(2, table + "_%_seq");
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String seqName = rs.getString("seq_name");
                    // Numeric settings are read as strings and printed verbatim, so whatever
                    // integer type the catalog uses passes through unchanged.
                    String startValue = rs.getString("start_value");
                    String incrementBy = rs.getString("increment_by");
                    String minValue = rs.getString("min_value");
                    String maxValue = rs.getString("max_value");
                    boolean cycle = rs.getBoolean("cycle");
                    Object currentValue = rs.getObject("current_value");

                    writer.println("-- 序列: " + seqName);
                    writer.print("CREATE SEQUENCE IF NOT EXISTS \"" + seqName + "\"");
                    writer.print(" START WITH " + startValue);
                    writer.print(" INCREMENT BY " + incrementBy);

                    // The two literals are the string forms of Long.MIN_VALUE and Long.MAX_VALUE;
                    // bounds equal to them are left out, as in the KingBase variant.
                    if (minValue != null && !"-9223372036854775808".equals(minValue)) {
                        writer.print(" MINVALUE " + minValue);
                    }
                    if (maxValue != null && !"9223372036854775807".equals(maxValue)) {
                        writer.print(" MAXVALUE " + maxValue);
                    }
                    if (cycle) {
                        writer.print(" CYCLE");
                    }
                    writer.println(";");

                    // 输出当前值
                    if (currentValue != null) {
                        writer.println("SELECT setval('\"" + seqName + "\"', " + currentValue + ");");
                    }
                    writer.println();
                }
            }
        } catch (Exception e) {
            // Any failure of the first query switches to a second query without current values;
            // that fallback has no catch, so an error there propagates as SQLException and fails
            // the whole backup.
            log.warn("获取序列当前值失败，仅备份序列定义: {}", e.getMessage());
            // 尝试不获取current_value
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT c.relname AS seq_name, " +
                            "       s.seqstart AS start_value, " +
                            "       s.seqincrement AS increment_by, " +
                            "       s.seqmin AS min_value, " +
                            "       s.seqmax AS max_value, " +
                            "       s.seqcycle AS cycle " +
                            "FROM pg_class c " +
                            "JOIN pg_namespace n ON c.relnamespace = n.oid " +
                            "JOIN pg_sequence s ON c.oid = s.seqrelid " +
                            "WHERE n.nspname = ? " +
                            "AND c.relname LIKE ?")) {

                ps.setString(1, schema);
                ps.setString(2, table + "_%_seq");

                ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String seqName = rs.getString("seq_name");
                        String startValue = rs.getString("start_value");
                        String incrementBy = rs.getString("increment_by");
                        String minValue = rs.getString("min_value");
                        String maxValue = rs.getString("max_value");
                        boolean cycle = rs.getBoolean("cycle");

                        writer.println("-- 序列: " + seqName);
                        writer.print("CREATE SEQUENCE IF NOT EXISTS \"" + seqName + "\"");
                        writer.print(" START WITH " + startValue);
                        writer.print(" INCREMENT BY " + incrementBy);

                        if (minValue != null && !"-9223372036854775808".equals(minValue)) {
                            writer.print(" MINVALUE " + minValue);
                        }
                        if (maxValue != null && !"9223372036854775807".equals(maxValue)) {
                            writer.print(" MAXVALUE " + maxValue);
                        }
                        if (cycle) {
                            writer.print(" CYCLE");
                        }
                        writer.println(";");
                        // In this path no setval line is written, so a restored sequence starts
                        // from its defined start value.
                        writer.println();
                    }
                }
            }
        }
    }

    /**
     * 从 information_schema 手动组装 CREATE TABLE DDL（完全替代 pg_get_tabledef）。
     * <p>查询表的列定义、数据类型、默认值、NOT NULL 约束和排序规则，
     * 生成完整的 CREATE TABLE 语句。支持自定义类型（USER-DEFINED）
     * 和带精度的数据类型。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询元数据失败
     */
    private void writeCreateTable(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        // 查询表的所有列信息
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT column_name, data_type, udt_name, character_maximum_length, " +
                        "       numeric_precision, numeric_scale, datetime_precision, " +
                        "       is_nullable, column_default, is_identity, collation_name " +
                        "FROM information_schema.columns " +
                        "WHERE table_schema = ? " +
                        "AND table_name = ? " +
                        "ORDER BY ordinal_position")) {

            // Columns come back in ordinal_position order, which fixes the column order of the
            // generated CREATE TABLE.
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

            List<String> columnNames = new ArrayList<>();

            try (ResultSet rs = ps.executeQuery()) {
                // The table name is not schema-qualified, so replay creates it in whatever schema
                // the search path selects.
                writer.print("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");

                boolean first = true;
                while (rs.next()) {
                    // A comma is printed before every column except the first, then a newline, so
                    // the list never ends with a trailing comma.
                    if (!first) {
                        writer.print(",");
                    }
                    writer.println();

                    String columnName = rs.getString("column_name");
                    columnNames.add(columnName);
                    String dataType = rs.getString("data_type");
                    String udtName = rs.getString("udt_name");
                    Integer charMaxLength = (Integer) rs.getObject("character_maximum_length");
                    Integer numericPrecision = (Integer) rs.getObject("numeric_precision");
                    Integer numericScale = (Integer) rs.getObject("numeric_scale");
                    Integer datetimePrecision = (Integer) rs.getObject("datetime_precision");

                    // 处理自定义类型和 PostGIS 类型
                    if ("USER-DEFINED".equals(dataType) && udtName != null) {
                        dataType = udtName;
                    }

                    // 确保 timestamp 类型正确处理精度
                    String outputDataType = dataType;
                    // The precision is placed after the type keyword: datetime_precision 3 with
                    // "timestamp without time zone" becomes "timestamp(3) without time zone";
                    // other types keep their name.
                    if (datetimePrecision != null && 
                        ("timestamp without time zone".equals(dataType) || 
                         "timestamp with time zone".equals(dataType) ||
                         "time without time zone".equals(dataType) ||
                         "time with time zone".equals(dataType))) {
                        // 对于有时间精度的类型，动态添加精度参数
                        if ("timestamp without time zone".equals(dataType)) {
                            outputDataType = "timestamp(" + datetimePrecision + ") without time zone";
                        } else if ("timestamp with time zone".equals(dataType)) {
                            outputDataType = "timestamp(" + datetimePrecision + ") with time zone";
                        } else if ("time without time zone".equals(dataType)) {
                            outputDataType = "time(" + datetimePrecision + ") without time zone";
                        } else if ("time with time zone".equals(dataType)) {
                            outputDataType = "time(" + datetimePrecision + ") with time zone";
                        }
                    }

                    writer.print("  \"" + columnName + "\" " + outputDataType);

                    // 添加长度或精度
                    if ("character varying".equals(dataType) || "varchar".equals(dataType) ||
                        "character".equals(dataType) || "char".equals(dataType)) {
                        if (charMaxLength != null) {
                            writer.print("(" + charMaxLength + ")");
                        }
                    } else if ("numeric".equals(dataType) || "decimal".equals(dataType)) {
                        if (numericPrecision != null) {
                            if (numericScale != null) {
                                writer.print("(" + numericPrecision + "," + numericScale + ")");
                            } else {
                                writer.print("(" + numericPrecision + ")");
                            }
                        }
                    } else if ("bit".equals(dataType) || "bit varying".equals(dataType)) {
                        if (charMaxLength != null) {
                            writer.print("(" + charMaxLength + ")");
                        }
                    }

                    // NOT NULL 约束
                    if ("NO".equals(rs.getString("is_nullable"))) {
                        writer.print(" NOT NULL");
                    }

                    // 默认值（过滤换行符和分号，避免生成非法SQL）
                    if (rs.getString("column_default") != null) {
                        String defaultValue = rs.getString("column_default");
                        // 移除换行符
                        defaultValue = defaultValue.replaceAll("[\\r\\n]+", " ");
                        // 移除默认值中多余的分号
                        defaultValue = defaultValue.replaceAll(";+", " ");
                        writer.print(" DEFAULT " + defaultValue);
                    }

                    // 序列/自增
                    if ("YES".equals(rs.getString("is_identity"))) {
                        writer.print(" GENERATED ALWAYS AS IDENTITY");
                    }

                    // 排序规则
                    String collationName = rs.getString("collation_name");
                    // The collation is quoted so names with capitals or dots survive replay.
                    if (StringUtils.isNotBlank(collationName)) {
                        writer.print(" COLLATE \"" + collationName + "\"");
                    }

                    first = false;
                }

                // A table with no visible columns still produces CREATE TABLE IF NOT EXISTS "t" (,
                // a blank line and ); as its output.
                writer.println();
                writer.println(");");
            }
        }
    }

    /**
     * 备份表的约束信息（使用 pg_get_constraintdef）。
     * <p>优先使用 pg_get_constraintdef 获取约束定义，失败时回退到
     * 分别导出主键和唯一约束。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询元数据失败
     */
    private void backupConstraints(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        // Definitions come from pg_get_constraintdef; if preparing, running or reading this query
        // fails, the catch below rebuilds only primary keys and unique constraints.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT tc.constraint_name, tc.constraint_type, " +
                        "       pg_get_constraintdef(tc.oid, true) AS constraint_def " +
                        "FROM information_schema.table_constraints tc " +
                        "JOIN pg_constraint c ON c.conname = tc.constraint_name " +
                        "JOIN pg_class t ON t.oid = c.conrelid " +
                        "JOIN pg_namespace n ON n.oid = t.relnamespace " +
                        "WHERE tc.table_schema = ? " +
                        "AND tc.table_name = ? " +
                        "ORDER BY tc.constraint_type, tc.constraint_name")) {

            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String constraintName = rs.getString("constraint_name");
                    String constraintType = rs.getString("constraint_type");
                    String constraintDef = rs.getString("constraint_def");

                    if (StringUtils.isNotBlank(constraintDef)) {
                        writer.println("-- 约束: " + constraintName + " (" + constraintType + ")");
                        // 替换约束定义中的表名
                        constraintDef = constraintDef.replaceAll("ALTER TABLE [^ ]+ ", "ALTER TABLE \"" + table + "\" ");
                        writer.println(constraintDef + ";");
                    }
                }
            }
        } catch (Exception e) {
            // The fallback lists constraint names from information_schema; CHECK, FOREIGN KEY and
            // other types are listed but not written, and its own failure is only logged.
            log.warn("获取约束信息失败: {}", e.getMessage());
            // 尝试单独备份主键和唯一约束
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT tc.constraint_name, tc.constraint_type " +
                            "FROM information_schema.table_constraints tc " +
                            "WHERE tc.table_schema = ? " +
                            "AND tc.table_name = ? " +
                            "ORDER BY tc.constraint_type, tc.constraint_name")) {

                ps.setString(1, schema);
                ps.setString(2, table);
                ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String constraintName = rs.getString("constraint_name");
                        String constraintType = rs.getString("constraint_type");

                        // Each constraint triggers one more column lookup, so the fallback costs
                        // one query per primary key or unique constraint.
                        if ("PRIMARY KEY".equals(constraintType)) {
                            backupPrimaryKey(connection, writer, schema, table, constraintName);
                        } else if ("UNIQUE".equals(constraintType)) {
                            backupUniqueConstraint(connection, writer, schema, table, constraintName);
                        }
                    }
                }
            } catch (Exception e2) {
                log.warn("备用约束备份也失败: {}", e2.getMessage());
            }
        }
    }

    /**
     * 备份主键约束为 ALTER TABLE ADD CONSTRAINT PRIMARY KEY 语句。
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @param pkName 主键约束名称
     * @throws SQLException 如果查询元数据失败
     */
    private void backupPrimaryKey(Connection connection, PrintWriter writer,
            String schema, String table, String pkName)
            throws SQLException {
        // 获取主键的所有列
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT kcu.column_name " +
                        "FROM information_schema.key_column_usage kcu " +
                        "WHERE kcu.table_schema = ? " +
                        "AND kcu.table_name = ? " +
                        "AND kcu.constraint_name = ? " +
                        "ORDER BY kcu.ordinal_position")) {

            // key_column_usage rows are ordered by ordinal_position, so composite keys keep their
            // declared column order.
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setString(3, pkName);

            List<String> pkColumns = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    pkColumns.add(rs.getString("column_name"));
                }
            }

            // A constraint with no columns found writes nothing; otherwise output looks like ALTER
            // TABLE "t" ADD CONSTRAINT "t_pkey" PRIMARY KEY ("a", "b");
            if (!pkColumns.isEmpty()) {
                writer.println("-- 主键: " + pkName);
                writer.print("ALTER TABLE \"" + table + "\" ADD CONSTRAINT \"" + pkName + "\" PRIMARY KEY (");
                for (int i = 0; i < pkColumns.size(); i++) {
                    if (i > 0) {
                        writer.print(", ");
                    }
                    writer.print("\"" + pkColumns.get(i) + "\"");
                }
                writer.println(");");
            }
        }
    }

    /**
     * 备份唯一约束为 ALTER TABLE ADD CONSTRAINT UNIQUE 语句。
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @param ukName 唯一约束名称
     * @throws SQLException 如果查询元数据失败
     */
    private void backupUniqueConstraint(Connection connection, PrintWriter writer,
            String schema, String table, String ukName)
            throws SQLException {
        // 获取唯一约束的所有列
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT kcu.column_name " +
                        "FROM information_schema.key_column_usage kcu " +
                        "WHERE kcu.table_schema = ? " +
                        "AND kcu.table_name = ? " +
                        "AND kcu.constraint_name = ? " +
                        "ORDER BY kcu.ordinal_position")) {

            // Same lookup as the primary-key case, keyed by the unique constraint's name.
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setString(3, ukName);

            List<String> ukColumns = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ukColumns.add(rs.getString("column_name"));
                }
            }

            // Output mirrors the primary-key form with UNIQUE, e.g. ALTER TABLE "t" ADD CONSTRAINT
            // "t_a_key" UNIQUE ("a");
            if (!ukColumns.isEmpty()) {
                writer.println("-- 唯一约束: " + ukName);
                writer.print("ALTER TABLE \"" + table + "\" ADD CONSTRAINT \"" + ukName + "\" UNIQUE (");
                for (int i = 0; i < ukColumns.size(); i++) {
                    if (i > 0) {
                        writer.print(", ");
                    }
                    writer.print("\"" + ukColumns.get(i) + "\"");
                }
                writer.println(");");
            }
        }
    }

    /**
     * 备份表的索引信息（使用 pg_indexes 视图）。
     * <p>跳过约束所属的索引，这些已由约束备份处理。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询元数据失败
     */
    private void backupIndexes(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        // The NOT EXISTS filter drops indexes owned by primary-key or unique constraints, matched
        // by schema and index name, so replay does not try to create them a second time beside the
        // constraint.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT indexname, indexdef " +
                        "FROM pg_indexes " +
                        "WHERE schemaname = ? " +
                        "AND tablename = ? " +
                        "AND NOT EXISTS (SELECT 1 FROM pg_constraint c " +
                        "JOIN pg_class ci ON ci.oid = c.conindid " +
                        "JOIN pg_namespace ni ON ni.oid = ci.relnamespace " +
                        "WHERE c.contype IN ('p', 'u') " +
                        "AND ni.nspname = pg_indexes.schemaname AND ci.relname = pg_indexes.indexname) " +
                        "ORDER BY indexname")) {

            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String indexName = rs.getString("indexname");
                    String indexDef = rs.getString("indexdef");

                    // 约束所属的索引已在查询中排除（由约束备份处理）
                    if (StringUtils.isNotBlank(indexDef) &&
                            !indexDef.contains("CREATE PRIMARY KEY")) {
                        writer.println("-- 索引: " + indexName);
                        // IF NOT EXISTS is added to the first CREATE INDEX or CREATE UNIQUE INDEX so
                        // the script can be rerun. Indexes that back a constraint were excluded by
                        // the query and come from the constraint output.
                        indexDef = indexDef.replaceFirst("CREATE (UNIQUE )?INDEX ", "CREATE $1INDEX IF NOT EXISTS ");
                        // 处理可能的 schema.table 格式，转换为只使用表名
                        indexDef = indexDef.replace("\"" + schema + "\".\"", "\"");
                        indexDef = indexDef.replace(schema + ".", "");
                        writer.println(indexDef + ";");
                    }
                }
            }
        } catch (Exception e) {
            // Index failures are only logged; the caller goes on to the table data.
            log.warn("获取索引信息失败: {}", e.getMessage());
        }
    }

    /**
     * 备份表数据。
     * <p>将空间字段使用 ST_AsEWKT 导出为 EWKT 格式的 INSERT 语句，
     * 支持分批导出大表数据，避免内存溢出。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询数据失败
     */
    private void backupTableData(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        writer.println();
        writer.println("-- 数据: " + table);

        // 获取表的列类型映射，用于正确处理空间字段
        Map<String, Integer> geometryColumnTypes = getGeometryColumnTypes(connection, schema, table);

        // 构建空间字段转换后的 SELECT 语句
        String selectSql = buildSelectWithGeometryConversion(connection, schema, table);

        // 获取列名列表（用于构建 INSERT 语句）
        List<String> columnNames = getColumnNames(connection, schema, table);

        // 使用分页方式分批查询数据（避免大表内存溢出）
        int offset = 0;
        boolean hasMore = true;

        // 所有分页查询在同一个可重复读快照中执行，并按 ctid 排序，保证分页稳定
        boolean previousAutoCommit = connection.getAutoCommit();
        int previousIsolation = connection.getTransactionIsolation();
        connection.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
        connection.setAutoCommit(false);

        while (hasMore) {
            // 使用分页查询，PostgreSQL使用LIMIT/OFFSET语法
            String paginatedSql = selectSql + " ORDER BY ctid LIMIT " + batchSize + " OFFSET " + offset;

            try (PreparedStatement pstmt = connection.prepareStatement(paginatedSql)) {
                pstmt.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = pstmt.executeQuery()) {
                    int rowCount = 0;

                    while (rs.next()) {
                        writeInsertStatement(writer, rs, "\"" + table + "\"", columnNames, geometryColumnTypes);
                        rowCount++;
                    }

                    // 如果返回的行数小于batchSize，说明已经读完所有数据
                    hasMore = (rowCount == batchSize);
                }
            }

            offset += batchSize;

            // 定期刷新缓冲区，确保数据及时写入
            if (offset % (batchSize * 10) == 0) {
                writer.flush();
            }
        }

        // 结束只读快照事务，恢复连接原有设置
        connection.rollback();
        connection.setAutoCommit(previousAutoCommit);
        connection.setTransactionIsolation(previousIsolation);
    }

    /**
     * 获取表中空间字段的映射。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 空间字段列名到标记值的映射（仅包含空间字段，值为 1）
     * @throws SQLException 如果查询元数据失败
     */
    private Map<String, Integer> getGeometryColumnTypes(Connection connection, String schema, String table)
            throws SQLException {
        // Only keys matter to callers, which test containsKey; the stored 1 is just a marker.
        Map<String, Integer> types = new HashMap<>();

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String typeName = rs.getString("TYPE_NAME");

                // 检查是否为空间字段
                if (isGeometryType(typeName)) {
                    // The key is the column name as metadata reports it, matching the names used
                    // in the INSERT column list.
                    types.put(columnName, 1); // 1表示空间字段
                }
            }
        }

        return types;
    }

    /**
     * 获取表的列名列表（按列位置排序）。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 有序的列名列表
     * @throws SQLException 如果查询元数据失败
     */
    private List<String> getColumnNames(Connection connection, String schema, String table) throws SQLException {
        List<String> columnNames = new ArrayList<>();

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                columnNames.add(rs.getString("COLUMN_NAME"));
            }
        }

        return columnNames;
    }

    /**
     * 构建带空间字段 EWKT 转换的 SELECT 语句。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 包含空间字段 ST_AsEWKT 转换的完整 SELECT SQL
     * @throws SQLException 如果查询元数据失败
     */
    private String buildSelectWithGeometryConversion(Connection connection, String schema, String table)
            throws SQLException {
        // For columns id and geom the result is SELECT "id", ST_AsEWKT("geom") AS "geom" FROM
        // "public"."parcels"; the alias keeps result labels equal to the original column names.
        StringBuilder selectBuilder = new StringBuilder("SELECT ");
        boolean first = true;

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String typeName = rs.getString("TYPE_NAME");

                if (!first) {
                    selectBuilder.append(", ");
                }
                first = false;

                // 空间字段使用 EWKT 格式
                if (isGeometryType(typeName)) {
                    // 使用 ST_AsEWKT 转换，保留SRID信息，字段名使用双引号包裹
                    selectBuilder.append("ST_AsEWKT(\"").append(columnName).append("\")")
                            .append(" AS \"").append(columnName).append("\"");
                } else {
                    // 其他字段正常查询，字段名用双引号包裹
                    selectBuilder.append("\"").append(columnName).append("\"");
                }
            }
        }

        // 使用双引号包裹schema和表名，解决数据库关键字问题
        selectBuilder.append(" FROM ").append("\"").append(schema).append("\"")
                .append(".").append("\"").append(table).append("\"");
        return selectBuilder.toString();
    }

    /**
     * 判断 SQL 类型名称是否为空间/地理字段类型。
     *
     * @param columnTypeName SQL 类型名称字符串
     * @return 如果是空间类型返回 true，否则返回 false
     */
    private boolean isGeometryType(String columnTypeName) {
        if (columnTypeName == null) {
            return false;
        }
        String lower = columnTypeName.toLowerCase();
        // Matching is by substring of the lower-cased name, so geometry, GEOGRAPHY and any name
        // containing point, polygon or linestring all count as spatial.
        return lower.contains("geometry") ||
                lower.contains("geography") ||
                lower.contains("point") ||
                lower.contains("polygon") ||
                lower.contains("linestring") ||
                lower.contains("multipoint") ||
                lower.contains("multipolygon") ||
                lower.contains("multilinestring");
    }

    /**
     * 判断 SQL 类型名称是否为 Oracle SDO_GEOMETRY 类型。
     *
     * @param columnTypeName SQL 类型名称字符串
     * @return 如果是 SDO_GEOMETRY 类型返回 true，否则返回 false
     */
    private boolean isSdoGeometryType(String columnTypeName) {
        if (columnTypeName == null) {
            return false;
        }
        // The check is case-insensitive; any type name containing SDO_GEOMETRY counts,
        // schema-qualified or not.
        String upper = columnTypeName.toUpperCase();
        return upper.contains("SDO_GEOMETRY") ||
                upper.contains("MDSYS.SDO_GEOMETRY");
    }

    // =========================================================================
    // MySQL 备份
    // =========================================================================

    /**
     * 对 MySQL 数据库执行备份导出。
     * <p>使用 SHOW CREATE TABLE 获取表结构，然后分批导出数据。</p>
     *
     * @param conn 数据库连接信息
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件
     * @throws Exception 如果备份过程发生异常
     */
    private void runMySqlBackup(JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task, File outputFile)
            throws Exception {
        // The URL is built directly from host, port and database with Unicode parameters, not
        // through JdbcUrlUtil.
        String jdbcUrl = "jdbc:mysql://" + conn.host + ":" + conn.port + "/" + conn.dbName
                + "?useUnicode=true&characterEncoding=utf8";
        try (Connection connection = DriverManager.getConnection(jdbcUrl,
                task.getDbUsername(), task.getDbPassword());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {

            writer.println("-- 备份时间: " + new Date());
            writer.println("-- 数据库: " + conn.dbName);
            writer.println();

            // The database name is passed where the other exporters pass a schema, so table
            // discovery uses it as the schema pattern.
            List<String> tables = resolveTables(connection, task, conn.dbName);

            for (String table : tables) {
                // SQL 注入防护：验证表名合法性
                validateIdentifier(table);
                writer.println("-- 表: " + table);

                // 使用 SHOW CREATE TABLE 获取表结构
                try (Statement stmt = connection.createStatement()) {
                    stmt.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                    // Identifiers have been checked, so they contain no backtick that could break
                    // the quoted name; the column "Create Table" holds the full DDL.
                    try (ResultSet rs = stmt.executeQuery("SHOW CREATE TABLE `" + table + "`")) {
                        if (rs.next()) {
                            writer.println(rs.getString("Create Table") + ";");
                        }
                    }
                }
                writer.println();

                // 分批导出表数据
                writer.println("-- 数据: " + table);
                // Column names are looked up by table name alone, with no database or schema
                // given.
                List<String> columnNames = getColumnNamesMySql(connection, table);
                backupMySqlTableData(connection, writer, table, columnNames);
                writer.println();
            }

            if (writer.checkError()) {
                throw new IOException("写入备份文件失败: " + outputFile.getAbsolutePath());
            }
            log.info("MySQL 备份执行成功, outputFile={}", outputFile.getAbsolutePath());
        }
    }

    /**
     * 备份 MySQL 表数据。
     * <p>使用 LIMIT/OFFSET 分批查询数据，逐行写入 INSERT 语句。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param table 表名
     * @param columnNames 列名列表
     * @throws SQLException 如果查询数据失败
     */
    private void backupMySqlTableData(Connection connection, PrintWriter writer, String table,
            List<String> columnNames) throws SQLException {
        int offset = 0;
        boolean hasMore = true;

        while (hasMore) {
            // MySQL使用LIMIT/OFFSET语法
            String paginatedSql = "SELECT * FROM `" + table + "` LIMIT " + batchSize + " OFFSET " + offset;

            try (PreparedStatement pstmt = connection.prepareStatement(paginatedSql)) {
                pstmt.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = pstmt.executeQuery()) {
                    int rowCount = 0;

                    while (rs.next()) {
                        writeInsertStatementMySql(writer, rs, "`" + table + "`", columnNames);
                        rowCount++;
                    }

                    // 如果返回的行数小于batchSize，说明已经读完所有数据
                    hasMore = (rowCount == batchSize);
                }
            }

            offset += batchSize;

            // 定期刷新缓冲区
            if (offset % (batchSize * 10) == 0) {
                writer.flush();
            }
        }
    }

    /**
     * 获取 MySQL 表的列名列表（通过 DatabaseMetaData）。
     *
     * @param connection 数据库连接
     * @param table 表名
     * @return 有序的列名列表
     * @throws SQLException 如果查询元数据失败
     */
    private List<String> getColumnNamesMySql(Connection connection, String table) throws SQLException {
        List<String> columnNames = new ArrayList<>();

        // MySQL 使用 DatabaseMetaData 获取列名（更轻量，不解析 DDL）
        try (ResultSet rs = connection.getMetaData().getColumns(null, null, table, null)) {
            while (rs.next()) {
                columnNames.add(rs.getString("COLUMN_NAME"));
            }
        }

        return columnNames;
    }

    /**
     * 遍历结果集，逐行写入 INSERT 语句（一次处理一行数据，不缓存全部数据到内存）。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集
     * @param tableRef 表引用（带反引号的表名）
     * @param columnNames 列名列表
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementsMySql(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames) throws SQLException {
        // Consumes the whole result set itself by calling next, so the caller must pass a fresh
        // cursor and must not advance it.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        // 流式处理 ResultSet（不创建额外的数据缓冲区）
        while (rs.next()) {
            writer.print("INSERT INTO " + tableRef + " (");
            // The column list comes from columnNames while values are taken from every result
            // column, so the two must have the same count for a valid INSERT.
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    writer.print(", ");
                }
                writer.print("`" + columnNames.get(i) + "`");
            }
            writer.print(") VALUES (");

            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    writer.print(", ");
                }
                writeValue(writer, rs, i, metaData);
            }

            writer.println(");");
        }
    }

    /**
     * 流式写入单条 INSERT 语句。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param tableRef 表引用（带反引号的表名）
     * @param columnNames 列名列表
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementMySql(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames) throws SQLException {
        // Writes only the current row; the caller's loop owns cursor movement.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        writer.print("INSERT INTO " + tableRef + " (");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                writer.print(", ");
            }
            writer.print("`" + columnNames.get(i) + "`");
        }
        writer.print(") VALUES (");

        for (int i = 1; i <= columnCount; i++) {
            if (i > 1) {
                writer.print(", ");
            }
            // Values go through the shared writer, so binary data uses the same E'\\x..' hex form
            // as the other vendors.
            writeValueStreaming(writer, rs, i, metaData);
        }

        writer.println(");");
    }

    // =========================================================================
    // Oracle 备份
    // =========================================================================

    /**
     * 对 Oracle 数据库执行备份导出。
     * <p>使用 dbms_metadata.get_ddl 获取表的完整 DDL 语句，
     * SDO_GEOMETRY 类型字段使用 SDO_UTIL.TO_WKTGEOMETRY 导出为 WKT 格式。</p>
     *
     * @param conn 数据库连接信息
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件
     * @throws Exception 如果备份过程发生异常
     */
    private void runOracleBackup(JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task, File outputFile)
            throws Exception {
        // The thin URL uses the host:port:name form, with the task's database name in the last
        // position.
        String jdbcUrl = "jdbc:oracle:thin:@" + conn.host + ":" + conn.port + ":" + conn.dbName;
        try (Connection connection = DriverManager.getConnection(jdbcUrl,
                task.getDbUsername(), task.getDbPassword());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {

            writer.println("-- 备份时间: " + new Date());
            writer.println("-- 数据库: " + conn.dbName);
            writer.println();

            // Oracle的schema默认为用户名
            String schema = StringUtils.isNotBlank(task.getSchema()) ? task.getSchema().toUpperCase()
                    : task.getDbUsername().toUpperCase();
            List<String> tables = resolveTables(connection, task, schema);

            for (String table : tables) {
                // SQL 注入防护：验证表名合法性
                validateIdentifier(table);
                validateIdentifier(schema);

                writer.println("-- 表: " + table);

                // 使用 dbms_metadata.get_ddl 获取完整 DDL
                try (PreparedStatement ps = connection.prepareStatement(
                        "SELECT dbms_metadata.get_ddl('TABLE', ?, ?) AS ddl FROM dual")) {
                    // get_ddl takes object type, object name and owner in that order, hence table
                    // before schema.
                    ps.setString(1, table);
                    ps.setString(2, schema);
                    ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            String ddl = rs.getString("ddl");
                            // 将 schema.table 替换为 table，确保与备份表名一致
                            ddl = ddl.replaceFirst("CREATE TABLE " + schema + "\\.", "CREATE TABLE ");
                            writer.println(ddl + ";");
                        }
                    }
                }
                writer.println();

                // 获取表的列信息
                writer.println("-- 数据: " + table);
                List<String> columnNames = getColumnNamesOracle(connection, schema, table);

                // 获取SDO_GEOMETRY列列表
                Map<String, Integer> geometryColumns = getGeometryColumnsOracle(connection, schema, table);

                // 流式导出表数据（分批查询，不缓存全部数据）
                backupOracleTableData(connection, writer, schema, table, columnNames, geometryColumns);

                writer.println();
            }

            if (writer.checkError()) {
                throw new IOException("写入备份文件失败: " + outputFile.getAbsolutePath());
            }
            log.info("Oracle 备份执行成功, outputFile={}", outputFile.getAbsolutePath());
        }
    }

    /**
     * 备份 Oracle 表数据（流式导出，使用 ROWNUM 分页）。
     * <p>分批查询数据，支持 SDO_GEOMETRY 类型的 WKT 转换。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @param columnNames 列名列表
     * @param geometryColumns SDO_GEOMETRY 列映射
     * @throws SQLException 如果查询数据失败
     */
    private void backupOracleTableData(Connection connection, PrintWriter writer, String schema,
            String table, List<String> columnNames, Map<String, Integer> geometryColumns)
            throws SQLException {

        // 构建空间字段转换后的 SELECT 语句
        String baseSql = buildSelectWithGeometryConversionOracle(connection, schema, table, geometryColumns);

        // 使用 ROWNUM 分批查询
        int offset = 0;
        boolean hasMore = true;

        while (hasMore) {
            // With batchSize 1000 and offset 1000, startRow is 1001 and endRow 2000: the inner
            // query keeps ROWNUM <= 2000 and the outer keeps rn > 1000.
            int startRow = offset + 1;
            int endRow = offset + batchSize;

            // Oracle分页查询语法
            String paginatedSql = "SELECT * FROM (" +
                    "SELECT t.*, ROWNUM rn FROM (" + baseSql + ") t " +
                    "WHERE ROWNUM <= " + endRow +
                    ") WHERE rn > " + (startRow - 1);

            try (PreparedStatement pstmt = connection.prepareStatement(paginatedSql)) {
                pstmt.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = pstmt.executeQuery()) {
                    int rowCount = 0;

                    while (rs.next()) {
                        // 流式写入INSERT语句
                        writeInsertStatementOracle(writer, rs, table, columnNames, geometryColumns);
                        rowCount++;
                    }

                    // 如果返回的行数小于batchSize，说明已经读完所有数据
                    hasMore = (rowCount == batchSize);
                }
            }

            offset += batchSize;

            // 定期刷新缓冲区，确保数据及时写入
            if (offset % (batchSize * 10) == 0) {
                writer.flush();
            }
        }
    }

    /**
     * 获取 Oracle 表中 SDO_GEOMETRY 列的映射。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 列名到 SQL 类型码的映射
     * @throws SQLException 如果查询元数据失败
     */
    private Map<String, Integer> getGeometryColumnsOracle(Connection connection, String schema, String table)
            throws SQLException {
        Map<String, Integer> geometryColumns = new HashMap<>();

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String typeName = rs.getString("TYPE_NAME");

                // 检查是否为 SDO_GEOMETRY 类型
                if (isSdoGeometryType(typeName)) {
                    geometryColumns.put(columnName, rs.getInt("DATA_TYPE"));
                }
            }
        }

        return geometryColumns;
    }

    /**
     * 构建带空间字段 WKT 转换的 Oracle SELECT 语句。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @param geometryColumns SDO_GEOMETRY 列映射
     * @return 包含空间字段 SDO_UTIL.TO_WKTGEOMETRY 转换的 SELECT SQL
     * @throws SQLException 如果查询元数据失败
     */
    private String buildSelectWithGeometryConversionOracle(Connection connection, String schema,
            String table, Map<String, Integer> geometryColumns) throws SQLException {
        StringBuilder selectBuilder = new StringBuilder("SELECT ");
        boolean first = true;

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String typeName = rs.getString("TYPE_NAME");

                if (!first) {
                    selectBuilder.append(", ");
                }
                first = false;

                if (isSdoGeometryType(typeName)) {
                    // SDO_GEOMETRY使用SDO_UTIL.TO_WKTGEOMETRY转换为WKT格式
                    selectBuilder.append("NVL(SDO_UTIL.TO_WKTGEOMETRY(\"").append(columnName).append("\"), 'NULL')")
                            .append(" AS \"").append(columnName).append("\"");
                } else {
                    selectBuilder.append("\"").append(columnName).append("\"");
                }
            }
        }

        // Oracle使用schema.table格式，并用引号保护
        selectBuilder.append(" FROM \"").append(schema).append("\".\"").append(table).append("\"");

        return selectBuilder.toString();
    }

    /**
     * 获取 Oracle 表的列名列表。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 有序的列名列表
     * @throws SQLException 如果查询元数据失败
     */
    private List<String> getColumnNamesOracle(Connection connection, String schema, String table)
            throws SQLException {
        List<String> columnNames = new ArrayList<>();

        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                columnNames.add(rs.getString("COLUMN_NAME"));
            }
        }

        return columnNames;
    }

    /**
     * 遍历结果集，逐行写入 Oracle INSERT 语句（一次处理一行数据，不缓存全部数据到内存）。
     * <p>SDO_GEOMETRY 字段（查询时已转换为 WKT）使用 SDO_GEOMETRY(...) 包装写入。</p>
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集
     * @param tableRef 表引用
     * @param columnNames 列名列表
     * @param geometryColumns SDO_GEOMETRY 列映射
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementsOracle(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames, Map<String, Integer> geometryColumns) throws SQLException {
        // Loops the cursor itself, like the MySQL batch variant.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        // 流式处理 ResultSet（不创建额外的数据缓冲区）
        while (rs.next()) {
            writer.print("INSERT INTO " + tableRef + " (");
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    writer.print(", ");
                }
                writer.print("\"" + columnNames.get(i) + "\"");
            }
            writer.print(") VALUES (");

            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    writer.print(", ");
                }
                // Geometry columns are identified by result column name here, not by position in
                // columnNames.
                String columnName = metaData.getColumnName(i);
                if (geometryColumns.containsKey(columnName)) {
                    // SDO_GEOMETRY列特殊处理（已经是WKT字符串）
                    writeGeometryValue(writer, rs, i, metaData);
                } else {
                    // 普通列使用通用处理
                    writeValue(writer, rs, i, metaData);
                }
            }

            writer.println(");");
        }
    }

    /**
     * 流式写入单条 Oracle INSERT 语句。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param tableRef 表引用
     * @param columnNames 列名列表
     * @param geometryColumns SDO_GEOMETRY 列映射
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementOracle(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames, Map<String, Integer> geometryColumns) throws SQLException {
        // Single-row variant used by backupOracleTableData; the table name is written unquoted
        // while the columns are double-quoted.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        writer.print("INSERT INTO " + tableRef + " (");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                writer.print(", ");
            }
            writer.print("\"" + columnNames.get(i) + "\"");
        }
        writer.print(") VALUES (");

        for (int i = 1; i <= columnCount; i++) {
            if (i > 1) {
                writer.print(", ");
            }
            String columnName = metaData.getColumnName(i);
            if (geometryColumns.containsKey(columnName)) {
                writeGeometryValue(writer, rs, i, metaData);
            } else {
                writeValueStreaming(writer, rs, i, metaData);
            }
        }

        writer.println(");");
    }

    /**
     * 写入 Oracle 空间字段值（WKT 格式，SRID 写为 NULL）。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param columnIndex 列索引（从 1 开始）
     * @param metaData 结果集元数据
     * @throws SQLException 如果读取数据失败
     */
    private void writeGeometryValue(PrintWriter writer, ResultSet rs, int columnIndex,
            ResultSetMetaData metaData) throws SQLException {
        // Oracle的SDO_GEOMETRY已经在SELECT时转换为WKT
        String value = rs.getString(columnIndex);
        // Both SQL NULL and the 'NULL' text from the NVL in the select are written as NULL;
        // anything else is wrapped as SDO_GEOMETRY('<wkt>', NULL), leaving the SRID empty.
        if (value != null && !"NULL".equals(value)) {
            // 对于SDO_GEOMETRY，需要使用SDO_GEOMETRY()包装
            writer.print("SDO_GEOMETRY('" + value + "', NULL)");
        } else {
            writer.print("NULL");
        }
    }

    // =========================================================================
    // SQL Server 备份
    // =========================================================================

    /**
     * 对 SQL Server 数据库执行备份导出。
     * <p>通过 INFORMATION_SCHEMA 元数据构建表结构，然后分批导出数据。</p>
     *
     * @param conn 数据库连接信息
     * @param task 备份计划任务配置
     * @param outputFile 输出的 SQL 文件
     * @throws Exception 如果备份过程发生异常
     */
    private void runSqlServerBackup(JdbcUrlUtil.DbConnInfo conn, BackupScheduledTask task, File outputFile)
            throws Exception {
        // The URL uses the semicolon-delimited databaseName property.
        String jdbcUrl = "jdbc:sqlserver://" + conn.host + ":" + conn.port + ";databaseName=" + conn.dbName;
        try (Connection connection = DriverManager.getConnection(jdbcUrl,
                task.getDbUsername(), task.getDbPassword());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(outputFile), StandardCharsets.UTF_8))) {

            // 写入文件头注释 - 备份时间
            writer.println("-- 备份时间: " + new Date());
            writer.println("-- 数据库: " + conn.dbName);
            writer.println();

            // Defaults to dbo when no schema is given.
            String schema = StringUtils.isNotBlank(task.getSchema()) ? task.getSchema() : "dbo";
            List<String> tables = resolveTables(connection, task, schema);

            for (String table : tables) {
                // SQL 注入防护：验证表名合法性
                validateIdentifier(table);
                validateIdentifier(schema);

                writer.println("-- 表: " + table);

                // 注意：SQL Server 使用 [schema].[table] 格式
                // SQL Server 没有标准的 dbms_metadata，需要手动构建 DDL
                String sourceTableRef = "[" + schema + "].[" + table + "]";

                writeSqlServerDdl(connection, writer, schema, table);
                writer.println();

                // 流式导出表数据（分批查询，不缓存全部数据）
                writer.println("-- 数据: " + table);
                List<String> columnNames = getColumnNamesSqlServer(connection, schema, table);
                backupSqlServerTableData(connection, writer, sourceTableRef, table, columnNames);
                writer.println();
            }

            if (writer.checkError()) {
                throw new IOException("写入备份文件失败: " + outputFile.getAbsolutePath());
            }
            log.info("SQL Server 备份执行成功, outputFile={}", outputFile.getAbsolutePath());
        }
    }

    /**
     * 备份 SQL Server 表数据（流式导出，使用 OFFSET/FETCH 分页）。
     * <p>分批查询数据，不缓存全部数据到内存，大幅减少内存占用。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param sourceTableRef 源表引用
     * @param table 表名
     * @param columnNames 列名列表
     * @throws SQLException 如果查询数据失败
     */
    private void backupSqlServerTableData(Connection connection, PrintWriter writer, String sourceTableRef,
            String table, List<String> columnNames) throws SQLException {
        int offset = 0;
        boolean hasMore = true;

        while (hasMore) {
            // SQL Server使用OFFSET/FETCH进行分页
            String paginatedSql = "SELECT * FROM " + sourceTableRef +
                    " ORDER BY (SELECT NULL) " +
                    "OFFSET " + offset + " ROWS FETCH NEXT " + batchSize + " ROWS ONLY";

            try (PreparedStatement pstmt = connection.prepareStatement(paginatedSql)) {
                pstmt.setQueryTimeout(QUERY_TIMEOUT_SECONDS);
                try (ResultSet rs = pstmt.executeQuery()) {
                    int rowCount = 0;

                    while (rs.next()) {
                        // 流式写入INSERT语句
                        writeInsertStatementSqlServer(writer, rs, "[" + table + "]", columnNames);
                        rowCount++;
                    }

                    // 如果返回的行数小于batchSize，说明已经读完所有数据
                    hasMore = (rowCount == batchSize);
                }
            }

            offset += batchSize;

            // 定期刷新缓冲区，确保数据及时写入
            if (offset % (batchSize * 10) == 0) {
                writer.flush();
            }
        }
    }

    /**
     * 获取 SQL Server 表的列名列表。
     *
     * @param connection 数据库连接
     * @param schema 模式名
     * @param table 表名
     * @return 有序的列名列表
     * @throws SQLException 如果查询元数据失败
     */
    private List<String> getColumnNamesSqlServer(Connection connection, String schema, String table)
            throws SQLException {
        List<String> columnNames = new ArrayList<>();

        // SQL Server 使用 DatabaseMetaData 获取列名
        try (ResultSet rs = connection.getMetaData().getColumns(null, schema, table, null)) {
            while (rs.next()) {
                columnNames.add(rs.getString("COLUMN_NAME"));
            }
        }

        return columnNames;
    }

    /**
     * 遍历结果集，逐行写入 SQL Server INSERT 语句（一次处理一行数据，不缓存全部数据到内存）。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集
     * @param tableRef 表引用（带方括号的表名）
     * @param columnNames 列名列表
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementsSqlServer(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames) throws SQLException {
        // Loops the whole cursor itself; the column list uses square brackets.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        // 流式处理 ResultSet（不创建额外的数据缓冲区）
        while (rs.next()) {
            writer.print("INSERT INTO " + tableRef + " (");
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    writer.print(", ");
                }
                writer.print("[" + columnNames.get(i) + "]");
            }
            writer.print(") VALUES (");

            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    writer.print(", ");
                }
                writeValue(writer, rs, i, metaData);
            }

            writer.println(");");
        }
    }

    /**
     * 流式写入单条 SQL Server INSERT 语句。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param tableRef 表引用（带方括号的表名）
     * @param columnNames 列名列表
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatementSqlServer(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames) throws SQLException {
        // Single-row form used by backupSqlServerTableData; values use the shared formatting.
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        writer.print("INSERT INTO " + tableRef + " (");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                writer.print(", ");
            }
            writer.print("[" + columnNames.get(i) + "]");
        }
        writer.print(") VALUES (");

        for (int i = 1; i <= columnCount; i++) {
            if (i > 1) {
                writer.print(", ");
            }
            writeValueStreaming(writer, rs, i, metaData);
        }

        writer.println(");");
    }

    /**
     * 构建 SQL Server CREATE TABLE 语句（使用 INFORMATION_SCHEMA 元数据）。
     * <p>SQL Server 没有标准的 dbms_metadata，需要通过元数据手动构建。</p>
     *
     * @param connection 数据库连接
     * @param writer SQL 输出写入器
     * @param schema 模式名
     * @param table 表名
     * @throws SQLException 如果查询元数据失败
     */
    private void writeSqlServerDdl(Connection connection, PrintWriter writer, String schema, String table)
            throws SQLException {
        // 查询表信息
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, IS_NULLABLE, COLUMN_DEFAULT " +
                        "FROM INFORMATION_SCHEMA.COLUMNS " +
                        "WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? " +
                        "ORDER BY ORDINAL_POSITION")) {
            ps.setString(1, schema);
            ps.setString(2, table);
            ps.setQueryTimeout(QUERY_TIMEOUT_SECONDS);

            try (ResultSet rs = ps.executeQuery()) {
                // 构建 CREATE TABLE 语句
                writer.print("CREATE TABLE [" + table + "] (");
                boolean first = true;
                while (rs.next()) {
                    if (!first) {
                        writer.print(",");
                    }
                    writer.println();
                    // Columns are written as [name] type, e.g. [title] nvarchar followed by the
                    // length suffix when one is reported.
                    writer.print("[" + rs.getString("COLUMN_NAME") + "] " + rs.getString("DATA_TYPE"));

                    if (rs.getString("CHARACTER_MAXIMUM_LENGTH") != null) {
                        writer.print("(" + rs.getString("CHARACTER_MAXIMUM_LENGTH") + ")");
                    }

                    if ("NO".equals(rs.getString("IS_NULLABLE"))) {
                        writer.print(" NOT NULL");
                    }

                    if (rs.getString("COLUMN_DEFAULT") != null) {
                        // The default is written exactly as stored in INFORMATION_SCHEMA, such as
                        // ((0)).
                        writer.print(" DEFAULT " + rs.getString("COLUMN_DEFAULT"));
                    }

                    first = false;
                }
                writer.println();
                writer.println(");");
            }
        }
    }

    // =========================================================================
    // 备份范围解析
    // =========================================================================

    /**
     * 解析备份任务的备份范围，返回要备份的表名列表。
     * <p>如果备份范围为 "TABLES"，则使用任务中指定的表名列表；
     * 否则获取 schema 下的所有表。</p>
     *
     * @param connection 数据库连接
     * @param task 备份计划任务配置
     * @param schema 模式名
     * @return 要备份的表名列表
     * @throws SQLException 如果查询表列表失败
     */
    private List<String> resolveTables(Connection connection, BackupScheduledTask task, String schema)
            throws SQLException {
        // The scope check ignores case, so "tables" with tableNames ["a","b"] returns exactly a
        // and b without checking they exist; a blank list returns no tables and only the header is
        // written.
        if ("TABLES".equalsIgnoreCase(task.getBackupScope()) && task.getTableNames() != null) {
            return parseTableNames(task.getTableNames());
        }

        List<String> tables = new ArrayList<>();
        // Only objects of type TABLE are listed, so views are not backed up in schema scope.
        try (ResultSet rs = connection.getMetaData().getTables(null, schema, null, new String[]{"TABLE"})) {
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    // =========================================================================
    // 通用数据写入方法（使用 ResultSetMetaData 动态处理数据类型）
    // =========================================================================

    /**
     * 批量写入 INSERT 语句（使用 ResultSetMetaData 动态处理数据类型）。
     * <p>处理空间字段的 EWKT 转换，使用 ST_GeomFromEWKT 写入。</p>
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集
     * @param tableRef 表引用
     * @param columnNames 列名列表
     * @param geometryColumnTypes 空间字段类型映射
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatements(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames, Map<String, Integer> geometryColumnTypes) throws SQLException {
        // Consumes the whole cursor, with geometry columns found by position through
        // columnNames.get(i - 1).
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        while (rs.next()) {
            writer.print("INSERT INTO " + tableRef + " (");
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    writer.print(", ");
                }
                writer.print("\"" + columnNames.get(i) + "\"");
            }
            writer.print(") VALUES (");

            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    writer.print(", ");
                }
                String columnName = columnNames.get(i - 1);
                if (geometryColumnTypes.containsKey(columnName)) {
                    // 空间字段为 EWKT 字符串，使用 ST_GeomFromEWKT 还原
                    String ewkt = rs.getString(i);
                    // wasNull is checked right after getString on the same column, which is the
                    // JDBC way to detect SQL NULL there.
                    if (rs.wasNull()) {
                        writer.print("NULL");
                    } else {
                        writer.print("ST_GeomFromEWKT('" + ewkt.replace("'", "''") + "')");
                    }
                } else {
                    writeValue(writer, rs, i, metaData);
                }
            }

            writer.println(");");
        }
    }

    /**
     * 写入单个值（委托给流式写入方法）。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param columnIndex 列索引（从 1 开始）
     * @param metaData 结果集元数据
     * @throws SQLException 如果读取数据失败
     */
    private void writeValue(PrintWriter writer, ResultSet rs, int columnIndex, ResultSetMetaData metaData)
            throws SQLException {
        // Only delegates, so writeValue and writeValueStreaming always give the same output.
        writeValueStreaming(writer, rs, columnIndex, metaData);
    }

    /**
     * 流式写入单个值（处理 null、byte[]、Blob、Clob、日期、布尔、UUID 等类型）。
     * <p>对 Blob/Clob 使用流式处理，避免将全部数据加载到内存。</p>
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param columnIndex 列索引（从 1 开始）
     * @param metaData 结果集元数据
     * @throws SQLException 如果读取数据失败
     */
    private void writeValueStreaming(PrintWriter writer, ResultSet rs, int columnIndex, ResultSetMetaData metaData)
            throws SQLException {
        // The branch order matters: byte arrays, Blobs and Clobs are handled before the generic
        // toString cases.
        Object value = rs.getObject(columnIndex);

        if (value == null) {
            // NULL 值直接写入
            writer.print("NULL");
        } else if (value instanceof byte[]) {
            // 字节数组使用 PostgreSQL 十六进制格式
            byte[] bytes = (byte[]) value;
            writer.print("E'\\\\x");
            for (byte b : bytes) {
                // The Formatter prints negative bytes as unsigned, so bytes 10 and -1 give
                // E'\\x0aff', which an E-string turns into the bytea literal \x0aff.
                writer.print(String.format("%02x", b));
            }
            writer.print("'");
        } else if (value instanceof Blob) {
            // Blob 使用流式处理，避免加载全部数据到内存
            Blob blob = (Blob) value;
            try (InputStream is = blob.getBinaryStream()) {
                writer.print("E'\\\\x");
                byte[] buffer = new byte[8192];
                int len;
                // Only the first len bytes of each 8192-byte read are written, and the loop stops
                // once read returns zero or less.
                while ((len = is.read(buffer)) > 0) {
                    // 只读取 len 字节，避免写入缓冲区中的旧数据
                    for (int i = 0; i < len; i++) {
                        writer.print(String.format("%02x", buffer[i]));
                    }
                }
                writer.print("'");
            } catch (IOException e) {
                log.error("读取 Blob 失败", e);
                writer.print("NULL");
            }
        } else if (value instanceof Clob) {
            // Clob 使用流式处理，避免加载全部数据到内存
            Clob clob = (Clob) value;
            try (Reader reader = clob.getCharacterStream()) {
                writer.print("'");
                char[] buffer = new char[8192];
                int len;
                while ((len = reader.read(buffer)) > 0) {
                    // 读取并转义单引号
                    String chunk = new String(buffer, 0, len);
                    writer.print(chunk.replace("'", "''"));
                }
                writer.print("'");
            } catch (IOException e) {
                log.error("读取 Clob 失败", e);
                writer.print("NULL");
            }
        } else if (value instanceof String ||
                value instanceof Date ||
                value instanceof java.sql.Date ||
                value instanceof Timestamp ||
                value instanceof Time) {
            // 字符串和日期类型需要加引号
            writer.print("'" + value.toString().replace("'", "''") + "'");
        } else if (value instanceof Boolean) {
            // 布尔值使用 TRUE/FALSE
            writer.print(((Boolean) value) ? "TRUE" : "FALSE");
        } else if (value instanceof UUID) {
            // UUID 需要加引号
            writer.print("'" + value.toString() + "'");
        } else {
            // 数字等其他类型直接输出
            writer.print(value.toString());
        }
    }

    /**
     * 流式写入单条 INSERT 语句，空间字段使用 ST_GeomFromEWKT 还原。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集（游标指向当前行）
     * @param tableRef 表引用
     * @param columnNames 列名列表
     * @param geometryColumnTypes 空间字段类型映射
     * @throws SQLException 如果读取数据失败
     */
    private void writeInsertStatement(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames, Map<String, Integer> geometryColumnTypes) throws SQLException {
        // Single-row writer used by the PostgreSQL data export; spatial columns are found by
        // position through columnNames.get(i - 1).
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();

        writer.print("INSERT INTO " + tableRef + " (");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                writer.print(", ");
            }
            writer.print("\"" + columnNames.get(i) + "\"");
        }
        writer.print(") VALUES (");

        for (int i = 1; i <= columnCount; i++) {
            if (i > 1) {
                writer.print(", ");
            }
            String columnName = columnNames.get(i - 1);
            if (geometryColumnTypes.containsKey(columnName)) {
                // 空间字段为 EWKT 字符串，使用 ST_GeomFromEWKT 还原
                String ewkt = rs.getString(i);
                if (rs.wasNull()) {
                    writer.print("NULL");
                } else {
                    // Quotes inside the EWKT are doubled before it is wrapped in ST_GeomFromEWKT.
                    writer.print("ST_GeomFromEWKT('" + ewkt.replace("'", "''") + "')");
                }
            } else {
                writeValueStreaming(writer, rs, i, metaData);
            }
        }

        writer.println(");");
    }

    /**
     * 批量写入 INSERT 语句（每100条数据一组，提升大表性能）。
     *
     * @param writer SQL 输出写入器
     * @param rs 查询结果集
     * @param tableRef 表引用
     * @param columnNames 列名列表
     * @param geometryColumnTypes 空间字段类型映射
     * @throws SQLException 如果读取数据失败
     */
    private void writeBatchedInsertStatements(PrintWriter writer, ResultSet rs, String tableRef,
            List<String> columnNames, Map<String, Integer> geometryColumnTypes) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        int columnCount = metaData.getColumnCount();
        // This local batchSize of 100 shadows the configured field and controls only how many rows
        // share one multi-row INSERT.
        int batchSize = 100;
        int count = 0;

        while (rs.next()) {
            // For 250 rows a header is written at counts 0, 100 and 200; rows in a group are
            // joined by commas, and the previous group is closed with a semicolon before each new
            // header.
            if (count % batchSize == 0) {
                if (count > 0) {
                    writer.println(";");
                }
                writer.print("INSERT INTO " + tableRef + " (");
                for (int i = 0; i < columnNames.size(); i++) {
                    if (i > 0) {
                        writer.print(", ");
                    }
                    writer.print("\"" + columnNames.get(i) + "\"");
                }
                writer.println(") VALUES");
            }

            // The first row of each group gets no leading comma, which keeps each VALUES list
            // well-formed.
            if (count % batchSize > 0) {
                writer.println(",");
            }
            writer.print("(");

            for (int i = 1; i <= columnCount; i++) {
                if (i > 1) {
                    writer.print(", ");
                }
                String columnName = columnNames.get(i - 1);
                if (geometryColumnTypes.containsKey(columnName)) {
                    String ewkt = rs.getString(i);
                    if (rs.wasNull()) {
                        writer.print("NULL");
                    } else {
                        writer.print("ST_GeomFromEWKT('" + ewkt.replace("'", "''") + "')");
                    }
                } else {
                    writeValueStreaming(writer, rs, i, metaData);
                }
            }

            writer.print(")");
            count++;

            // 定期刷新缓冲区，确保数据及时写入
            if (count % (batchSize * 10) == 0) {
                writer.flush();
            }
        }

        // Closes the last group; with zero rows nothing at all is written for the table.
        if (count > 0) {
            writer.println(";");
        }
    }

    /**
     * 验证 SQL 标识符（表名、列名、模式名）的合法性，防止 SQL 注入。
     * <p>仅允许字母、数字、下划线、美元符号和中文字符。</p>
     *
     * @param identifier 要验证的标识符
     * @throws IllegalArgumentException 如果标识符包含非法字符
     */
    private void validateIdentifier(String identifier) {
        // Accepts ASCII letters, digits, underscore, dollar and characters from U+4E00 to U+9FA5,
        // so order_items passes while my-table, names with spaces or quotes, and null throw.
        if (identifier == null || !identifier.matches("[\\w$\\u4e00-\\u9fa5]+")) {
            throw new IllegalArgumentException("非法的数据库标识符: " + identifier);
        }
    }

    // =========================================================================
    // ZIP 压缩
    // =========================================================================

    /**
     * 将 SQL 文件压缩为 ZIP 文件。
     * <p>压缩完成后，仅保留 ZIP 文件供上传，SQL 文件由调用方删除。</p>
     *
     * @param sqlFile 源 SQL 文件
     * @param zipFile 目标 ZIP 文件
     * @throws IOException 如果压缩过程发生异常
     */
    private void compressToZip(File sqlFile, File zipFile) throws IOException {
        // Resources close in reverse order, so the ZipOutputStream writes its central directory
        // before the file stream closes and before the size is logged.
        try (FileOutputStream fos = new FileOutputStream(zipFile);
                ZipOutputStream zos = new ZipOutputStream(fos);
                FileInputStream fis = new FileInputStream(sqlFile)) {

            // The archive holds one entry named after the SQL file.
            zos.putNextEntry(new ZipEntry(sqlFile.getName()));

            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }

            zos.closeEntry();
        }

        log.info("ZIP 压缩完成, zipFile={}, size={} bytes", zipFile.getAbsolutePath(), zipFile.length());
    }

    // =========================================================================
    // 工具方法
    // =========================================================================

    /**
     * 解析 JSON 格式的表名列表字符串。
     * <p>支持 JSON 数组格式（优先）和逗号分隔格式（备用解析）。</p>
     *
     * @param tableNamesJson JSON 格式的表名列表字符串
     * @return 解析后的表名列表
     */
    private List<String> parseTableNames(String tableNamesJson) {
        if (StringUtils.isBlank(tableNamesJson)) {
            return Collections.emptyList();
        }
        try {
            // JSON input such as ["a","b"] parses directly; a null element in the array would
            // later fail validateIdentifier.
            return OBJECT_MAPPER.readValue(tableNamesJson,
                    new TypeReference<List<String>>() {
                    });
        } catch (Exception e) {
            // JSON 解析失败时回退为逗号分隔解析
            log.warn("解析表名 JSON 失败，尝试逗号分隔解析: {}", tableNamesJson);
            List<String> result = new ArrayList<>();
            for (String part : tableNamesJson.split(",")) {
                // In the fallback, a, "b" ,c becomes [a, b, c]: each part is trimmed and one
                // surrounding quote is stripped on each side; empty parts such as in a,,b are
                // dropped.
                String name = part.trim().replaceAll("^\"|\"$", "").trim();
                if (!name.isEmpty()) {
                    result.add(name);
                }
            }
            return result;
        }
    }

    /**
     * 构建运行中的备份操作记录。
     *
     * @param task 备份计划任务对象
     * @param operator 操作人标识
     * @return 初始化完成的备份操作记录
     */
    private BackupOperation buildRunningOperation(BackupScheduledTask task, String operator) {
        BackupOperation op = new BackupOperation();
        // A random UUID string is the record's ID, set here because executeBackup needs it for
        // logging and updates.
        op.setId(UUID.randomUUID().toString());
        op.setTaskId(task.getId());
        op.setOpType("BACKUP");
        op.setStatus("RUNNING");
        op.setDbUrl(task.getDbUrl());
        op.setBackupScope(task.getBackupScope());
        // Scope, table list and schema are copied from the task, so the record reflects what this
        // run used even if the task changes later.
        op.setTableNames(task.getTableNames());
        op.setSchema(task.getSchema());
        op.setOperator(operator);
        // startTime is what both update methods subtract from to compute the duration.
        op.setStartTime(new Date());
        op.setCreateTime(new Date());
        return op;
    }

    /**
     * 更新备份操作记录为成功状态，并递增备份计划任务的备份文件数。
     *
     * @param op 备份操作记录对象
     * @param storagePath 备份文件在存储中的路径
     * @param fileSize 备份文件大小（字节）
     * @param dbKey 文件存储数据源标识
     */
    @Transactional(rollbackFor = Exception.class)
    private void updateOperationSuccess(BackupOperation op, String storagePath, long fileSize, String dbKey) {
        // 记录任务结束
        Date endTime = new Date();
        op.setStatus("SUCCESS");
        op.setStoragePath(storagePath);
        op.setFileSize(fileSize);
        op.setDbkey(dbKey);
        op.setEndTime(endTime);
        // Duration is in whole seconds, truncated: a run of 2.9 seconds is stored as 2.
        op.setDuration((int) ((endTime.getTime() - op.getStartTime().getTime()) / 1000));
        operationMapper.updateById(op);

        if (op.getTaskId() != null) {
            // 递增任务的备份文件数
            BackupScheduledTask task = scheduledTaskMapper.selectById(op.getTaskId());
            if (task != null) {
                // A null counter counts as 0, so the first successful backup sets it to 1.
                Integer currentNum = task.getBackupFilesNum();
                if (currentNum == null) {
                    currentNum = 0;
                }
                task.setBackupFilesNum(currentNum + 1);
                scheduledTaskMapper.updateById(task);
            }
        }
    }

    /**
     * 更新备份操作记录为失败状态。
     *
     * @param op 备份操作记录对象
     * @param errorMsg 错误信息（超过 2000 字符将被截断）
     */
    private void updateOperationFailed(BackupOperation op, String errorMsg) {
        Date endTime = new Date();
        op.setStatus("FAILED");
        // Messages over 2000 characters are cut to their first 2000; a null message is stored as
        // null.
        op.setErrorMsg(errorMsg != null && errorMsg.length() > 2000 ? errorMsg.substring(0, 2000) : errorMsg);
        op.setEndTime(endTime);
        // Computed the same way as on success, in truncated whole seconds.
        op.setDuration((int) ((endTime.getTime() - op.getStartTime().getTime()) / 1000));
        operationMapper.updateById(op);
    }

    /**
     * 静默删除临时文件（忽略删除异常）。
     *
     * @param file 要删除的文件，传入 null 或不存在的文件时不进行任何操作
     */
    private void deleteSilently(File file) {
        // The exists check keeps Files.delete from throwing for a file never created; any other
        // delete error is logged and not rethrown.
        if (file != null && file.exists()) {
            try {
                Files.delete(file.toPath());
            } catch (Exception e) {
                log.warn("删除临时文件失败: {}", file.getAbsolutePath(), e);
            }
        }
    }
}

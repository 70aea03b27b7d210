/*
 * Restores a database from a SQL script that is either fetched from a file storage data source by
 * key and path, or taken from an uploaded stream. Both public entry points follow one sequence.
 * They validate the task's connection settings, reject the call if a RESTORE record for the same
 * database URL is RUNNING, and insert a RUNNING record under a static lock. They then copy the
 * script into the temp directory, unzip it if the name ends in .zip, and run it statement by
 * statement over JDBC. Any failure after the record exists is caught and written to that record as
 * FAILED rather than thrown, so callers learn the outcome from the record whose id is returned.
 * Temp files are deleted in a finally block however the run ends.
 */
package com.garralin.ns.mdc.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.adf.dms.datasource.util.FileStorageUtil;
import com.garralin.adf.gis.fs.IFileStorage;
import com.garralin.adf.gis.fs.IFileset;
import com.garralin.ns.mdc.domain.BackupOperation;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.mapper.BackupOperationMapper;
import com.garralin.ns.mdc.mapper.BackupScheduledTaskMapper;
import com.garralin.ns.mdc.service.IRestoreExecutorService;
import com.garralin.ns.mdc.util.JdbcUrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;

/**
 * 数据库恢复执行服务实现
 * <p>
 * 核心流程：
 * 1. 创建恢复记录（RUNNING，独占检查：同一数据库同时只允许一个RESTORE）
 * 2. 从存储服务下载备份文件（或保存上传文件）到临时目录
 * 3. ZIP自动解压
 * 4. 通过JDBC执行SQL恢复
 * 5. 更新恢复记录（SUCCESS/FAILED）
 * 6. 清理临时文件
 * <p>
 * 独占检查仅防止同一数据库并发恢复
 */
@Service
public class RestoreExecutorServiceImpl implements IRestoreExecutorService {

    private static final Logger log = LoggerFactory.getLogger(RestoreExecutorServiceImpl.class);

    /**
     * Base directory for downloaded, uploaded and unzipped scripts, defaulting to /tmp/db-backup.
     * Each restore creates it with mkdirs if it is absent, and any write failure there lands in
     * the catch block that marks the record FAILED.
     */
    @Value("${backup.temp-dir:/tmp/db-backup}")
    private String tempDir;

    @Autowired
    private BackupOperationMapper operationMapper;

    @Autowired
    private BackupScheduledTaskMapper scheduledTaskMapper;

    @Autowired
    private FileStorageService fileStorageService;

    @Resource
    private DataSourceManager dataSourceManager;

    private static final int BATCH_SIZE = 1000;

    /**
     * Monitor guarding the count-then-insert in insertRestoreExclusively. Because it is static, it
     * serializes that step across every instance of this class in the same JVM, while the database
     * count is what ties concurrent restores to one URL.
     */
    private static final Object RESTORE_LOCK = new Object();

    /**
     * Validation failures and the RUNNING pre-check throw to the caller before any record exists.
     * From the record insert on, every exception is caught, so the returned id may belong to a
     * SUCCESS or a FAILED record. dbKey names the storage data source and outputPath the file
     * inside it.
     */
    @Override
    public String executeRestore(String taskId, String dbKey, String outputPath, String operator,String schema) {
        // 1. 检查任务是否存在，获取数据库连接信息
        BackupScheduledTask task = scheduledTaskMapper.selectById(taskId);
        if (task == null) {
            throw new IllegalArgumentException("数据库连接不存在: " + taskId);
        }
        if (!StringUtils.hasText(task.getDbUrl())) {
            throw new IllegalArgumentException("数据库连接URL未配置");
        }
        if (!StringUtils.hasText(task.getDbUsername()) || !StringUtils.hasText(task.getDbPassword())) {
            throw new IllegalArgumentException("数据库用户名或密码未配置");
        }

        // 2. 校验下载参数
        if (!StringUtils.hasText(dbKey)) {
            throw new IllegalArgumentException("备份文件存储键(dbKey)不能为空");
        }
        if (!StringUtils.hasText(outputPath)) {
            throw new IllegalArgumentException("备份文件路径(outputPath)不能为空");
        }

        // 3. 独占检查：同一数据库不允许并发恢复
        long runningRestoreCount = operationMapper.selectCount(
                new LambdaQueryWrapper<BackupOperation>()
                        .eq(BackupOperation::getOpType, "RESTORE")
                        .eq(BackupOperation::getStatus, "RUNNING")
                        .eq(BackupOperation::getDbUrl, task.getDbUrl())
        );
        // Fast pre-check outside the lock, so a busy database is rejected before a record object
        // is built. insertRestoreExclusively repeats the same count under RESTORE_LOCK, and that
        // repeat is what stops two callers in this JVM from both getting through.
        if (runningRestoreCount > 0) {
            throw new IllegalStateException("该数据库已有恢复任务正在执行，请等待完成后再试");
        }

        // 4. 创建恢复记录（状态=RUNNING）
        String restoreSchema = StringUtils.hasText(schema) ? schema : task.getSchema();
        // A schema argument with text wins over the task's stored schema. This resolved value is
        // both recorded on the operation and passed to runRestore, so the log row shows the schema
        // actually used.
        BackupOperation restoreOp = buildRunningRestoreOperation(task, dbKey, outputPath, operator, restoreSchema);
        insertRestoreExclusively(restoreOp);
        String restoreOpId = restoreOp.getId();

        // 5. 同步执行恢复
        File downloadedFile = null;
        File sqlFile = null;
        // Everything inside this try ends in either updateOperationSuccess or
        // updateOperationFailed; nothing is rethrown to the caller.
        try {
            // 5.1 下载备份文件到临时目录
            File tmpDir = new File(tempDir);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            // 从存储服务下载备份文件
            String storagePath = outputPath;
            log.info("开始下载备份文件, dbKey={}, storagePath={}", dbKey, storagePath);

            IFileStorage fileStorage = null;

            // The storage data source is looked up by dbKey and opened through the shared utility.
            // A failure here, like every later step, is caught below and recorded as FAILED.
            DataSourceDTO dataSourceDTO = dataSourceManager.getDataSourceDetail(dbKey);
            fileStorage = FileStorageUtil.openFileStorage(dataSourceDTO);

            IFileset srcFile = fileStorage.getFile(storagePath);
            // A missing file is signalled with a NOT_FOUND HttpClientErrorException, but the catch
            // block below absorbs it. The caller therefore only sees it as the record's error
            // message, never as an HTTP status.
            if (srcFile == null){
                throw new HttpClientErrorException(HttpStatus.NOT_FOUND,storagePath + " 不存在");
            }
            InputStream inputStream = srcFile.openFileStream();
            // 根据文件后缀名确定下载文件扩展名
            String fileExt = storagePath.toLowerCase().endsWith(".zip") ? ".zip" : ".sql";
            // Only the extension decision carries over into the temp name. A path ending in .zip
            // in any case, such as full.ZIP, gives .zip and is unzipped next; any other path, such
            // as full.sql or dump.txt, is saved as .sql and run as plain SQL text. The UUID keeps
            // concurrent restores from sharing a file name.
            String tempFileName = "restore_" + UUID.randomUUID().toString().replace("-", "") + fileExt;
            downloadedFile = new File(tempDir, tempFileName);
            // saveInputStream closes inputStream when it finishes, so the storage stream is not
            // used again after this call.
            saveInputStream(inputStream, downloadedFile);

            log.info("备份文件下载完成, localPath={}", downloadedFile.getAbsolutePath());

            // 5.2 ZIP 解压（如果是 ZIP 格式）
            if (storagePath.toLowerCase().endsWith(".zip")) {
                // extractZip returns a new file beside the archive, so downloadedFile and sqlFile
                // differ afterwards and the finally block deletes both.
                sqlFile = extractZip(downloadedFile, tempDir);
                log.info("ZIP 解压完成, sqlFile={}", sqlFile.getAbsolutePath());
            } else {
                sqlFile = downloadedFile;
            }

            // 5.3 执行 JDBC 恢复
            DataSourceTypeEnum dbType = JdbcUrlUtil.parseDbType(task.getDbUrl());
            // Host, port and database name come from parsing the task URL, while credentials come
            // from the task's own fields. runRestore builds a fresh JDBC URL from these parts
            // rather than using the stored URL directly.
            DbConnInfo dbConn = resolveDbConnInfo(task);
            runRestore(dbType, dbConn, sqlFile, restoreSchema);

            // 5.4 标记成功
            updateOperationSuccess(restoreOp);
            log.info("恢复任务执行成功, restoreOpId={}", restoreOpId);

        } catch (Exception e) {
            log.error("恢复任务执行失败, restoreOpId={}", restoreOpId, e);
            // e.getMessage() can be null, for example for a bare NullPointerException, and
            // updateOperationFailed stores that null as is.
            updateOperationFailed(restoreOp, e.getMessage());
        } finally {
            // 6. 清理临时文件
            deleteSilently(downloadedFile);
            // Without an unzip, sqlFile is the same File as downloadedFile and was just deleted,
            // so it is skipped. If the unzip itself threw, sqlFile is still null.
            if (sqlFile != null && !sqlFile.equals(downloadedFile)) {
                deleteSilently(sqlFile);
            }
        }

        // Returned for both outcomes; the status on the stored record tells which one happened.
        return restoreOpId;
    }

    /**
     * Same flow as executeRestore, except the script comes from the caller's stream and the
     * extension is taken from originalFilename. There is no dbKey or outputPath check here. A null
     * originalFilename makes the toLowerCase call inside the try throw, so the record is marked
     * FAILED instead of the call throwing.
     */
    @Override
    public String executeRestoreFromUpload(String taskId, InputStream inputStream,
                                           String originalFilename, String operator,String schema) {
        // 1. 检查任务是否存在
        BackupScheduledTask task = scheduledTaskMapper.selectById(taskId);
        if (task == null) {
            throw new IllegalArgumentException("数据库连接不存在: " + taskId);
        }
        if (!StringUtils.hasText(task.getDbUrl())) {
            throw new IllegalArgumentException("数据库连接URL未配置");
        }
        if (!StringUtils.hasText(task.getDbUsername()) || !StringUtils.hasText(task.getDbPassword())) {
            throw new IllegalArgumentException("数据库用户名或密码未配置");
        }

        // 3. 独占检查
        long runningRestoreCount = operationMapper.selectCount(
                new LambdaQueryWrapper<BackupOperation>()
                        .eq(BackupOperation::getOpType, "RESTORE")
                        .eq(BackupOperation::getStatus, "RUNNING")
                        .eq(BackupOperation::getDbUrl, task.getDbUrl())
        );
        if (runningRestoreCount > 0) {
            throw new IllegalStateException("该数据库已有恢复任务正在执行，请等待完成后再试");
        }

        // 4. 创建恢复记录（使用上传文件名作为标识）
        String restoreSchema = StringUtils.hasText(schema) ? schema : task.getSchema();
        // The record stores UPLOAD: plus the original name in place of a storage path and leaves
        // dbkey unset.
        BackupOperation restoreOp = buildRunningRestoreOperationForUpload(task, originalFilename, operator, restoreSchema);
        insertRestoreExclusively(restoreOp);
        String restoreOpId = restoreOp.getId();

        File uploadFile = null;
        File sqlFile = null;
        try {
            // 5.1 将上传文件保存到临时目录
            File tmpDir = new File(tempDir);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }

            // 根据原始文件名确定扩展名
            String fileExt = originalFilename.toLowerCase().endsWith(".zip") ? ".zip" : ".sql";
            String tempFileName = "upload_" + UUID.randomUUID().toString().replace("-", "") + fileExt;
            uploadFile = new File(tempDir, tempFileName);
            // The caller's stream is consumed and closed here and cannot be read again after the
            // restore.
            saveInputStream(inputStream, uploadFile);

            log.info("上传文件保存完成, localPath={}", uploadFile.getAbsolutePath());

            // 5.2 ZIP 解压
            if (originalFilename.toLowerCase().endsWith(".zip")) {
                sqlFile = extractZip(uploadFile, tempDir);
                log.info("ZIP 解压完成, sqlFile={}", sqlFile.getAbsolutePath());
            } else {
                sqlFile = uploadFile;
            }

            // 5.3 执行 JDBC 恢复
            DataSourceTypeEnum dbType = JdbcUrlUtil.parseDbType(task.getDbUrl());
            DbConnInfo dbConn = resolveDbConnInfo(task);
            runRestore(dbType, dbConn, sqlFile, restoreSchema);

            // 5.4 标记成功
            updateOperationSuccess(restoreOp);
            log.info("恢复任务执行成功, restoreOpId={}", restoreOpId);

        } catch (Exception e) {
            log.error("恢复任务执行失败, restoreOpId={}", restoreOpId, e);
            updateOperationFailed(restoreOp, e.getMessage());
        } finally {
            // 6. 清理临时文件
            deleteSilently(uploadFile);
            if (sqlFile != null && !sqlFile.equals(uploadFile)) {
                deleteSilently(sqlFile);
            }
        }

        return restoreOpId;
    }

    /**
     * 执行数据库恢复，根据 dbType 构建对应的 JDBC URL 后执行 SQL 文件
     */
    private void runRestore(DataSourceTypeEnum dbType, DbConnInfo dbConn,
                            File sqlFile, String restoreSchema) throws Exception {
        // 统一使用 JDBC 方式恢复
        String jdbcUrl;
        String dbDisplayName;
        // Each supported type maps to a URL form and to a display name used only in log and
        // exception text. PostgreSQL-family types and KingBase add currentSchema, MySQL adds
        // database, and SQL Server adds a braced schema property. Oracle puts no schema in the URL
        // and relies on setDatabaseSchema alone.
        switch (dbType) {
            case PostgreSql:
            case Highgo:
            case HighgoSecurity:
            case GaussDB:
                // PostgreSQL：JDBC 流式恢复
                jdbcUrl = JdbcUrlUtil.buildJdbcUrl(dbConn.host + ":" + dbConn.port + "/" + dbConn.dbName, dbType);
                // PostgreSQL 使用 ?currentSchema= 指定当前 schema
                if (restoreSchema != null && !restoreSchema.isEmpty()) {
                    // The schema is URL-encoded because it goes into a query string. For example,
                    // a schema named sales data becomes currentSchema=sales%20data.
                    jdbcUrl = jdbcUrl + "?currentSchema=" + encodeUrlParam(restoreSchema);
                }
                // All four PostgreSQL-family types share this display name in logs and error text.
                dbDisplayName = "PostgreSQL";
                break;
            case KingBase:
                // KingBase：JDBC 流式恢复
                jdbcUrl = JdbcUrlUtil.buildJdbcUrl(dbConn.host + ":" + dbConn.port + "/" + dbConn.dbName, dbType);
                // KingBase 使用 ?currentSchema= 指定当前 schema
                if (restoreSchema != null && !restoreSchema.isEmpty()) {
                    jdbcUrl = jdbcUrl + "?currentSchema=" + encodeUrlParam(restoreSchema);
                }
                dbDisplayName = "KingBase";
                break;
            case MySql:
                // MySQL：JDBC 流式恢复
                jdbcUrl = "jdbc:mysql://" + dbConn.host + ":" + dbConn.port + "/" + dbConn.dbName
                        + "?useUnicode=true&characterEncoding=utf8";
                // MySQL 使用 &database= 指定数据库（schema）
                if (restoreSchema != null && !restoreSchema.isEmpty()) {
                    // MySQL's URL already carries a query string, so the schema is joined with &
                    // rather than ?.
                    jdbcUrl = jdbcUrl + "&database=" + encodeUrlParam(restoreSchema);
                }
                dbDisplayName = "MySQL";
                break;
            case OracleSpatial:
                // Oracle：JDBC 流式恢复
                jdbcUrl = "jdbc:oracle:thin:@" + dbConn.host + ":" + dbConn.port + ":" + dbConn.dbName;
                dbDisplayName = "Oracle";
                break;
            case SqlServer:
                // SQL Server：JDBC 流式恢复
                jdbcUrl = "jdbc:sqlserver://" + dbConn.host + ":" + dbConn.port + ";databaseName=" + dbConn.dbName;
                if (restoreSchema != null && !restoreSchema.isEmpty()) {
                    // Inside braces, SQL Server property values escape a closing brace by doubling
                    // it, so a schema named a}b becomes schema={a}}b}.
                    jdbcUrl = jdbcUrl + ";schema={" + restoreSchema.replace("}", "}}") + "}";
                }
                dbDisplayName = "SQL Server";
                break;
            default:
                // Thrown inside the caller's try, so an unsupported type ends as a FAILED record
                // rather than reaching the API caller.
                throw new RuntimeException("不支持的数据库类型: " + dbType);
        }
        executeSqlFile(jdbcUrl, dbConn.username, dbConn.password, sqlFile, dbDisplayName, dbType,restoreSchema);
    }

    /**
     * 对 JDBC URL 查询参数值进行 URL 编码
     */
    private String encodeUrlParam(String value) throws UnsupportedEncodingException {
        // URLEncoder encodes for HTML forms and turns spaces into +. Swapping + for %20 cannot
        // touch a real plus, because an input + was already encoded as %2B. Example: a b+c becomes
        // a%20b%2Bc.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    /**
     * 通过 JDBC 执行 SQL 恢复语句
     */
    private void executeSqlFile(String jdbcUrl, String username, String password,
                                 File sqlFile, String dbName, DataSourceTypeEnum dbType,String schema) throws Exception {
        // The connection, statement and reader are closed by try-with-resources after the inner
        // try has committed or rolled back. The script is read as UTF-8 line by line, so only the
        // current statement's text is held in memory, not the whole file.
        try (Connection conn = DriverManager.getConnection(jdbcUrl, username, password);
             Statement stmt = conn.createStatement();
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(new FileInputStream(sqlFile), StandardCharsets.UTF_8))) {

            // The timeout applies to each execute call on this statement, not to the restore as a
            // whole.
            stmt.setQueryTimeout(1800); // 单条 SQL 最长 30 分钟
            // Auto-commit is off so that work between the explicit commits below can be rolled
            // back as one unit.
            conn.setAutoCommit(false);

            // 设置当前 schema（用于无 schema 前缀的 SQL）
            setDatabaseSchema(conn, dbType, schema);

            // 执行失败时回滚
            try {
                // sb collects the current statement's text across lines. Statements are cut only
                // at semicolons seen outside quotes and comments, and each one is run with its own
                // execute call.
                StringBuilder sb = new StringBuilder();
                String line;
                int count = 0;
                int insertCount = 0;
                // Every 1000th INSERT since the last counter reset triggers a commit, and each
                // CREATE, ALTER, DROP or TRUNCATE commits at once; everything else waits for the
                // final commit. With 2500 INSERTs, commits happen after the 1000th and 2000th, and
                // the last 500 are committed at the end. A failure at the 1500th rolls back only
                // the 1001st through the 1499th.
                final int BATCH_COMMIT_SIZE = 1000; // 每1000条INSERT提交一次

                // 状态机变量：用于正确处理分号在字符串和注释中的情况
                boolean inSingleQuote = false;    // 是否在单引号字符串中
                boolean inDoubleQuote = false;    // 是否在双引号字符串中
                boolean inEscape = false;         // 上一字符是否是转义字符
                boolean inLineComment = false;    // 是否在行注释中 (--)
                boolean inBlockComment = false;   // 是否在块注释中 (/* */)

                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();

                    // 空行跳过
                    if (trimmed.isEmpty()) {
                        // A blank line still adds a newline to sb, so multi-line statement text
                        // keeps its line breaks, but it leaves all parser state as it was.
                        sb.append("\n");
                        continue;
                    }

                    // 行注释状态重置（每行开始时）
                    inLineComment = false;

                    // readLine drops line endings, so a -- comment ends with its line, which is
                    // why its flag is cleared just above. segStart marks where the unconsumed part
                    // of this line begins and moves past each semicolon, so a;b; on one line is
                    // split into a and b.
                    int segStart = 0;

                    // 逐字符解析，识别字符串和注释边界
                    for (int i = 0; i < line.length(); i++) {
                        char c = line.charAt(i);

                        // 处理转义字符
                        if (inEscape) {
                            // The character after a backslash is skipped for state tracking, so \'
                            // inside a string does not end it.
                            inEscape = false;
                            continue;
                        }

                        // 处理块注释
                        if (inBlockComment) {
                            if (c == '*' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
                                inBlockComment = false;
                                i++; // 跳过 '/'
                            }
                            continue;
                        }

                        // 行注释内的字符忽略，直到行尾
                        if (inLineComment) {
                            continue;
                        }

                        // 处理反斜杠转义（PostgreSQL/MySQL 风格）
                        if (c == '\\') {
                            inEscape = true;
                            continue;
                        }

                        // 处理单引号
                        if (c == '\'') {
                            // Each quote flips the flag, so the doubled quote in 'it''s' flips it
                            // four times and leaves the parser outside the string, matching SQL's
                            // way of writing an embedded quote.
                            inSingleQuote = !inSingleQuote;
                            continue;
                        }

                        // 处理双引号
                        if (c == '"') {
                            inDoubleQuote = !inDoubleQuote;
                            continue;
                        }

                        // 不在字符串中时才处理注释起始标记
                        if (!inSingleQuote && !inDoubleQuote) {
                            if (c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
                                inLineComment = true;
                                continue;
                            }
                            if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '*') {
                                inBlockComment = true;
                                i++; // 跳过 '*'
                                continue;
                            }
                            // 语句结束标记（仅在不在字符串/注释中时识别）
                            if (c == ';' && !inSingleQuote && !inDoubleQuote) {
                                // The buffer holds the text up to and including this semicolon. The
                                // trailing semicolon is cut before comments are removed.
                                sb.append(line, segStart, i + 1);
                                String sql = sb.toString().trim();
                                // 去除末尾的分号
                                if (sql.endsWith(";")) {
                                    sql = sql.substring(0, sql.length() - 1);
                                }
                                // 去除注释内容
                                sql = removeComments(sql).trim();
                                // A segment holding only comments or whitespace, such as a lone ;
                                // after a comment line, is empty here and is skipped without being
                                // counted.
                                if (!sql.isEmpty()) {
                                    log.debug("执行 sql：{}", sql.substring(0, Math.min(sql.length(), 200)));
                                    // Any SQL error here jumps to the outer catch, which rolls
                                    // back only the work done since the last commit.
                                    stmt.execute(sql);
                                    count++;

                                    // 对 INSERT 语句进行批量提交
                                    String upperSql = sql.toUpperCase().trim();
                                    // The type test reads the first word after comments are
                                    // removed. A statement that starts with WITH, even one that
                                    // inserts, falls into neither group and waits for the final
                                    // commit.
                                    if (upperSql.startsWith("INSERT")) {
                                        insertCount++;
                                        if (insertCount >= BATCH_COMMIT_SIZE) {
                                            conn.commit();
                                            log.info("已提交 {} 条INSERT语句", insertCount);
                                            // Only the INSERT counter resets here; DDL commits
                                            // leave it as is. So INSERTs before and after a DDL
                                            // statement add up toward the same next batch commit.
                                            insertCount = 0; // 提交后归零
                                        }
                                    } else {
                                        // CREATE、ALTER、DROP、TRUNCATE 等 DDL 语句立即提交
                                        if (upperSql.startsWith("CREATE") ||
                                                upperSql.startsWith("ALTER") ||
                                                upperSql.startsWith("DROP") ||
                                                upperSql.startsWith("TRUNCATE")) {
                                            conn.commit();
                                            log.info("DDL语句已提交: {}", upperSql.substring(0, Math.min(upperSql.length(), 50)));
                                        }
                                    }
                                }
                                // A fresh builder starts the next statement; the text after the
                                // semicolon is added from segStart onward.
                                sb = new StringBuilder(); // 重置
                                segStart = i + 1;
                            }
                        }
                    }
                    // Text after the last semicolon, or the whole line if it had none, joins sb
                    // with a newline. removeComments ends a -- comment at that newline, so the
                    // comment cannot swallow the next line's SQL.
                    sb.append(line, segStart, line.length()).append("\n");
                }

                // 处理剩余的 SQL（可能没有末尾的分号）
                String remaining = sb.toString().trim();
                // A final statement without a closing semicolon is still run. It is not added to
                // count, is not classified for commits, and is covered by the final commit.
                if (!remaining.isEmpty()) {
                    // 去除末尾的分号
                    if (remaining.endsWith(";")) {
                        remaining = remaining.substring(0, remaining.length() - 1);
                    }
                    // 去除注释
                    remaining = removeComments(remaining).trim();
                    if (!remaining.isEmpty()) {
                            log.debug("执行 remaining sql：{}", remaining.substring(0, Math.min(remaining.length(), 200)));
                        stmt.execute(remaining);
                    }
                }

                // 最终提交所有操作
                conn.commit();
                log.info("{} 恢复执行成功, 共执行 {} 条SQL语句, sqlFile={}", dbName, count, sqlFile.getAbsolutePath());
            } catch (Exception sqlEx) {
                // 执行失败时回滚未提交的操作
                conn.rollback();
                log.error("{} 恢复失败，已回滚: {}", dbName, sqlEx.getMessage());
                // Rollback undoes only the statements since the last commit; earlier INSERT
                // batches and committed DDL stay in the database. The wrapper keeps the original
                // exception as its cause, and its message becomes the record's error text.
                throw new RuntimeException(dbName + " 恢复失败，已回滚: " + sqlEx.getMessage(), sqlEx);
            }
        }
    }

    /**
     * 移除SQL语句中的注释（行注释和块注释）
     */
    private String removeComments(String sql) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        boolean inEscape = false;
        boolean inLineComment = false;
        boolean inBlockComment = false;

        while (i < sql.length()) {
            char c = sql.charAt(i);

            if (inEscape) {
                result.append(c);
                inEscape = false;
                i++;
                continue;
            }

            if (inBlockComment) {
                if (c == '*' && i + 1 < sql.length() && sql.charAt(i + 1) == '/') {
                    inBlockComment = false;
                    i += 2;
                } else {
                    i++;
                }
                continue;
            }

            if (inLineComment) {
                if (c == '\n') {
                    inLineComment = false;
                    result.append(c);
                }
                i++;
                continue;
            }

            // 处理转义字符
            if (c == '\\') {
                // The backslash and the character after it are both copied, so escapes inside
                // literals reach the database unchanged.
                result.append(c);
                inEscape = true;
                i++;
                continue;
            }

            // 处理单引号
            if (c == '\'') {
                result.append(c);
                inSingleQuote = !inSingleQuote;
                i++;
                continue;
            }

            // 处理双引号
            if (c == '"') {
                result.append(c);
                inDoubleQuote = !inDoubleQuote;
                i++;
                continue;
            }

            // 不在字符串中时，检查注释
            if (!inSingleQuote && !inDoubleQuote) {
                if (c == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
                    inLineComment = true;
                    i += 2;
                    continue;
                }
                if (c == '/' && i + 1 < sql.length() && sql.charAt(i + 1) == '*') {
                    inBlockComment = true;
                    i += 2;
                    continue;
                }
            }

            result.append(c);
            i++;
        }

        return result.toString();
    }

    /**
     * 设置数据库schema
     * 对于PostgreSQL/Highgo等使用SET search_path
     * 对于MySQL使用USE database
     * <p>
     * 异常时记录 warn 日志但不抛出
     */
    private void setDatabaseSchema(Connection conn, DataSourceTypeEnum dbType, String schema) {
        // A null or empty schema leaves the connection on its default, and no statement is issued.
        if (schema == null || schema.isEmpty()) {
            return;
        }

        try (Statement stmt = conn.createStatement()) {
            switch (dbType) {
                case PostgreSql:
                case Highgo:
                case HighgoSecurity:
                case GaussDB:
                case KingBase:
                    // PostgreSQL设置搜索路径
                    stmt.execute("SET search_path TO \"" + schema.replace("\"", "\"\"") + "\", public");
                    log.info("已创建并设置当前 schema 为: {}", schema);
                    break;

                case MySql:
                    // MySQL picks the schema by switching database with USE, and backticks in the
                    // name are doubled.
                    stmt.execute("USE `" + schema.replace("`", "``") + "`");
                    log.info("已创建并切换 MySQL 数据库为: {}", schema);
                    break;

                case OracleSpatial:
                    // Oracle设置当前schema
                    stmt.execute("ALTER SESSION SET CURRENT_SCHEMA = \"" + schema.replace("\"", "\"\"") + "\"");
                    log.info("已设置 Oracle 当前 schema 为: {}", schema);
                    break;

                case SqlServer:
                    // SQL Server设置当前schema
                    stmt.execute("SET SCHEMA [" + schema.replace("]", "]]") + "]");
                    log.info("已创建并设置 SQL Server 当前 schema 为: {}", schema);
                    break;

                default:
                    log.warn("不支持为数据库类型 {} 设置 schema", dbType);
                    break;
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, and the restore goes on with whatever schema
            // the URL or the login default provides.
            log.warn("设置 schema 失败，将继续恢复流程: {}", e.getMessage());
        }
        return;
    }

    /**
     * 保存 InputStream 到文件
     */
    private void saveInputStream(InputStream is, File dest) throws IOException {
        // Both streams are closed by try-with-resources, including the caller's stream, which is
        // aliased as in.
        try (InputStream in = is;
             FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        }
    }

    /**
     * ZIP 解压（安全检查：防止路径穿越攻击）
     */
    private File extractZip(File zipFile, String destDir) throws IOException {
        // Only the first file entry is extracted, under a generated name, so entry paths never
        // choose the target. The canonical target must start with the canonical directory plus a
        // separator, throwing before any bytes are written.
        String canonicalDestDir = new File(destDir).getCanonicalPath();
        // Holds the first extracted file. Once it is set, later entries are skipped but still
        // closed, so at most one script per archive is restored.
        File firstSqlFile = null;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && firstSqlFile == null) {
                    // The output name ends in .sql whatever the entry was called, so the first
                    // file entry is handed to the SQL runner regardless of its own extension.
                    File outFile = new File(destDir, "unzip_" + UUID.randomUUID().toString().replace("-", "") + ".sql");
                    // 安全检查：防止 ZIP 路径穿越攻击
                    if (!outFile.getCanonicalPath().startsWith(canonicalDestDir + File.separator)) {
                        throw new IOException("ZIP 路径穿越攻击，拒绝解压: " + entry.getName());
                    }
                    try (FileOutputStream fos = new FileOutputStream(outFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = zis.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                    }
                    if (firstSqlFile == null) {
                        firstSqlFile = outFile;
                    }
                }
                zis.closeEntry();
            }
        }
        // An empty archive, or one with only directory entries, reaches here and throws, and the
        // caller records that as FAILED.
        if (firstSqlFile == null) {
            throw new RuntimeException("ZIP 包中未找到可恢复的 SQL 文件");
        }
        return firstSqlFile;
    }

    /**
     * Builds the record for a storage-based restore. Its dbUrl is the value the exclusivity
     * queries match on, and its random id is what the public method returns.
     */
    private BackupOperation buildRunningRestoreOperation(BackupScheduledTask task,
                                                         String dbKey,
                                                         String outputPath,
                                                         String operator,
                                                         String restoreSchema) {
        BackupOperation op = new BackupOperation();
        op.setId(UUID.randomUUID().toString());
        op.setTaskId(task.getId());
        op.setOpType("RESTORE");
        op.setStatus("RUNNING");
        op.setDbUrl(task.getDbUrl());
        op.setBackupScope("-");  // 恢复操作不涉及备份范围
        op.setStoragePath(outputPath);  // 恢复时存储实际恢复的文件路径
        op.setDbkey(dbKey);
        op.setSchema(restoreSchema);  // 记录恢复时使用的schema
        op.setOperator(operator);  // 记录操作人
        // Start and create times come from separate Date objects taken one after the other;
        // startTime is the base for the duration computed on completion.
        op.setStartTime(new Date());
        op.setCreateTime(new Date());
        return op;
    }

    /**
     * 构建上传恢复记录（使用上传文件名作为标识，而非下载路径）
     */
    private BackupOperation buildRunningRestoreOperationForUpload(BackupScheduledTask task,
                                                                  String originalFilename,
                                                                  String operator,
                                                                  String restoreSchema) {
        BackupOperation op = new BackupOperation();
        op.setId(UUID.randomUUID().toString());
        op.setTaskId(task.getId());
        op.setOpType("RESTORE");
        op.setStatus("RUNNING");
        op.setDbUrl(task.getDbUrl());
        op.setBackupScope("-");
        // 上传场景下无 storagePath，使用文件名作为标识
        op.setStoragePath("UPLOAD:" + originalFilename);
        // 上传场景下无 dbkey
        op.setSchema(restoreSchema);
        op.setOperator(operator);  // 记录操作人
        op.setStartTime(new Date());
        op.setCreateTime(new Date());
        return op;
    }

    /**
     * Updates the same record object inserted earlier and writes it back by id. Duration is in
     * whole seconds, truncated: an end 65,900 ms after the start gives 65.
     */
    private void updateOperationSuccess(BackupOperation op) {
        Date now = new Date();
        op.setStatus("SUCCESS");
        op.setEndTime(now);
        op.setDuration((int) ((now.getTime() - op.getStartTime().getTime()) / 1000));
        operationMapper.updateById(op);
    }

    private void updateOperationFailed(BackupOperation op, String errorMsg) {
        Date now = new Date();
        op.setStatus("FAILED");
        // A message longer than 2000 characters keeps only its first 2000, so a 2500-character
        // message loses its last 500; a null message is stored unchanged.
        op.setErrorMsg(errorMsg != null && errorMsg.length() > 2000 ? errorMsg.substring(0, 2000) : errorMsg);
        op.setEndTime(now);
        op.setDuration((int) ((now.getTime() - op.getStartTime().getTime()) / 1000));
        operationMapper.updateById(op);
    }

    /**
     * 解析 JDBC URL 获取连接参数（使用 JdbcUrlUtil 统一解析）
     */
    private DbConnInfo resolveDbConnInfo(BackupScheduledTask task) {
        JdbcUrlUtil.DbConnInfo jdbcInfo = JdbcUrlUtil.parseConnInfo(task.getDbUrl());
        // Only host, port and database name come from the parsed URL; username and password come
        // from the task fields.
        return new DbConnInfo(jdbcInfo.host, jdbcInfo.port, jdbcInfo.dbName,
                task.getDbUsername(), task.getDbPassword());
    }

    /**
     * Repeats the RUNNING count and the insert under RESTORE_LOCK, so two calls in this JVM for
     * the same URL cannot both see zero and both insert. Matching is by exact dbUrl equality, and
     * a RESTORE row left RUNNING keeps blocking that URL until its status changes.
     */
    private void insertRestoreExclusively(BackupOperation op) {
        synchronized (RESTORE_LOCK) {
            long running = operationMapper.selectCount(new LambdaQueryWrapper<BackupOperation>()
                    .eq(BackupOperation::getOpType, "RESTORE")
                    .eq(BackupOperation::getStatus, "RUNNING")
                    .eq(BackupOperation::getDbUrl, op.getDbUrl()));
            if (running > 0) {
                throw new IllegalStateException("该数据库已有恢复任务正在执行，请等待完成后再试");
            }
            operationMapper.insert(op);
        }
    }

    /**
     * A deletion error is logged and never thrown, so cleanup in the finally blocks cannot replace
     * the restore's recorded outcome.
     */
    private void deleteSilently(File file) {
        if (file != null && file.exists()) {
            try {
                Files.delete(file.toPath());
            } catch (Exception e) {
                log.warn("删除临时文件失败: {}", file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Immutable holder for the parsed host, port and database name plus the task's credentials.
     * runRestore reads it to build the JDBC URL and open the connection.
     */
    private static class DbConnInfo {
        final String host;
        final int port;
        final String dbName;
        final String username;
        final String password;

        DbConnInfo(String host, int port, String dbName, String username, String password) {
            this.host = host;
            this.port = port;
            this.dbName = dbName;
            this.username = username;
            this.password = password;
        }
    }
}

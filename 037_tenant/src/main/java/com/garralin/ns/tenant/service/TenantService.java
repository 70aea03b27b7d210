/*
 * Creates, removes and migrates one database schema per tenant, and records each
 * tenant/application pair as a row in tb_tenant_app. Creating a schema runs a bootstrap SQL script
 * from the classpath, then Flyway migrations for each module, then inserts or restores the record,
 * then copies base configuration from the public schema. Removing marks the record inactive, and
 * drops the schema only once no active record for that tenant key remains. At startup, when both
 * tenant flags are on, every schema named by an active record is migrated again.
 */
package com.garralin.ns.tenant.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.adf.dms.common.util.ListUtil;
import com.garralin.adf.dms.config.dao.CmBaseLayerMapDao;
import com.garralin.adf.dms.config.dao.CmBaseMapDao;
import com.garralin.adf.dms.config.dao.CmColorItemDao;
import com.garralin.adf.dms.config.dao.CmColorSchemeDao;
import com.garralin.adf.dms.config.dao.DmDictValueDao;
import com.garralin.adf.dms.config.dao.DmDictionaryDao;
import com.garralin.adf.dms.config.dao.SysParamDao;
import com.garralin.adf.dms.config.dto.baselayermap.BaseMapType;
import com.garralin.adf.dms.config.dto.basemap.BaseMapItemTypeEnum;
import com.garralin.adf.dms.config.entity.CmBaseLayerMap;
import com.garralin.adf.dms.config.entity.CmBaseMap;
import com.garralin.adf.dms.config.entity.CmColorItem;
import com.garralin.adf.dms.config.entity.CmColorScheme;
import com.garralin.adf.dms.config.entity.DmDictValue;
import com.garralin.adf.dms.config.entity.DmDictionary;
import com.garralin.adf.dms.config.entity.SysParam;
import com.garralin.adf.dms.config.service.ColorItemService;
import com.garralin.adf.dms.config.service.ColorSchemeService;
import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.adf.dms.datasource.dao.DmDistrictDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictItemDao;
import com.garralin.adf.dms.datasource.dao.DmDistrictLevelDao;
import com.garralin.adf.dms.datasource.dao.DsDataStoreDao;
import com.garralin.adf.dms.datasource.dto.DatasetNameInfo;
import com.garralin.adf.dms.datasource.entity.DmDistrict;
import com.garralin.adf.dms.datasource.entity.DmDistrictItem;
import com.garralin.adf.dms.datasource.entity.DmDistrictLevel;
import com.garralin.adf.dms.datasource.entity.DsDataStore;
import com.garralin.adf.dms.datasource.util.DatasetUtil;
import com.garralin.ns.sys.service.TenantSchemaService;
import com.garralin.ns.sys.utils.TenantUserUtil;
import com.garralin.ns.tenant.config.AfterMigrateCallback;
import com.garralin.ns.tenant.domain.TenantAppRecord;
import com.garralin.ns.tenant.dto.SysTenant;
import com.garralin.ns.tenant.mapper.TenantAppRecordMapper;
import com.github.pagehelper.util.StringUtil;
import com.zaxxer.hikari.HikariDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.callback.Callback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 租户Schema服务
 */
@Service
public class TenantService implements ApplicationRunner, TenantSchemaService {

    /**
     * Tenant mode switch, off by default; run() only migrates at startup when this and
     * tenantFlywayEnabled are both exactly true.
     */
    @Value("${right.tenant-enabled:false}")
    private Boolean tenantEnabled;

    /**
     * Default is true, so with tenant mode on, startup migration happens unless this is turned off
     * explicitly.
     */
    @Value("${spring.flyway.tenant.enabled:true}")
    private Boolean tenantFlywayEnabled;

    private final static Logger log = LoggerFactory.getLogger(TenantService.class);
    /**
     * Used both to read the bootstrap SQL script and as the Flyway script encoding.
     */
    private static final String ENCODING = "UTF-8";

    @Autowired
    private TenantAppRecordMapper tenantAppRecordMapper;
    @Autowired
    private TenantUserUtil tenantUserUtil;
    /**
     * Optional bean; when it is absent, syncDictionary logs a warning and copies nothing.
     */
    @Autowired(required = false)
    private DictionaryService dictionaryService;

    @Resource
    private DmDictionaryDao dmDictionaryDao;
    @Resource
    private DmDictValueDao dmDictValueDao;
    /**
     * Optional like the DAOs and services below; each sync step checks its own dependencies and
     * skips itself when one is null.
     */
    @Autowired(required = false)
    private SysParamDao sysParamDao;
    //区域
    @Autowired(required = false)
    private DmDistrictDao dmDistrictDao;
    @Autowired(required = false)
    private DmDistrictLevelDao districtLevelDao;
    @Autowired(required = false)
    private DmDistrictItemDao dmDistrictItemDao;
    @Autowired(required = false)
    private DsDataStoreDao dataStoreDao;
    @Autowired(required = false)
    private CmBaseLayerMapDao cmBaseLayerMapDao;
    @Autowired(required = false)
    private CmBaseMapDao cmBaseMapDao;
    @Autowired(required = false)
    private ColorSchemeService colorSchemeService;
    @Autowired(required = false)
    private CmColorSchemeDao cmColorSchemeDao;
    @Autowired(required = false)
    private CmColorItemDao cmColorItemDao;
    /**
     * The sync steps send their raw INSERT statements through this template instead of the DAO
     * insert methods.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired(required = false)
    private ColorItemService colorItemService;

    /**
     * Replaces the ${schema_name} placeholder in the bootstrap script, so the script can refer to
     * the public schema by name.
     */
    @Value("${spring.flyway.placeholders.schema_name}")
    private String publicSchemaName;

    /**
     * These four settings open the direct JDBC connections in this class and also configure the
     * Hikari pool built in migrateDatabase.
     */
    @Value("${spring.datasource.driver-class-name}")
    private String driverClassName;
    @Value("${spring.datasource.url}")
    private String url;
    @Value("${spring.datasource.username}")
    private String username;
    @Value("${spring.datasource.password}")
    private String password;



    /**
     * 创建空间Schema
     *
     * @param tenantKey
     */
    public void CreatTenantDbSchema(String tenantKey, SysTenant sysTenant) {
        // systemId is read from sysTenant before any check, and both it and tenantKey must be
        // non-empty.
        String systemId = sysTenant.getSystemId();
        if (StringUtil.isEmpty(tenantKey)) {
            throw new RuntimeException("租户Key不能为空");
        }
        if (StringUtil.isEmpty(systemId)) {
            throw new RuntimeException("应用标识(systemId)不能为空");
        }

        // The keys public and sde are refused: they skip this whole block and reach the exception
        // at the end.
        if (!"public".equalsIgnoreCase(tenantKey) && !"sde".equalsIgnoreCase(tenantKey)) {
            // 检查 tb_tenant_app 是否已存在相同的 tenantKey + systemId
            TenantAppRecord existing = tenantAppRecordMapper.selectOne(
                new LambdaQueryWrapper<TenantAppRecord>()
                    .eq(TenantAppRecord::getTenantKey, tenantKey)
                    .eq(TenantAppRecord::getSystemId, systemId)
                    .last("LIMIT 1")
            );

            // An active row ends the call here. An inactive row goes on so its schema is checked
            // and created again if missing, and the row is restored below.
            if (existing != null) {
                // Only status 1 counts as active; a null or any other status is treated like a
                // removed record, so the schema check and restore still run.
                if (existing.getStatus() != null && existing.getStatus() == 1) {
                    // status=1 已存在且可用，不需要重复操作
                    log.info("tenantKey={} systemId={} 记录已存在且可用，无需操作", tenantKey, systemId);
                    return;
                }
            }

            // 不存在则创建 schema（若 schema 已存在则跳过）
            String sqlFilePath = "db/zhkweb.sql";
            // All failures below, including the RuntimeExceptions thrown inside for a missing
            // script or failed migration, are logged and rethrown wrapped in a RuntimeException.
            try {
                boolean schemaExists = false;
                // Loading the configured driver class first turns a missing driver into
                // ClassNotFoundException, which is reported separately.
                Class.forName(driverClassName);

                // A direct connection with the configured credentials, separate from the
                // Spring-managed data source; the plain statement is used for both CREATE SCHEMA
                // and the script.
                try (Connection conn = DriverManager.getConnection(url, username, password);
                     Statement stmt = conn.createStatement()) {

                    // 检查 schema 是否已存在
                    String checkSchemaSQL = "SELECT schema_name FROM information_schema.schemata WHERE schema_name = ?";
                    // The name is compared exactly, so the key must match in case; quoteIdentifier
                    // below keeps the case too, so a key such as "Abc" is both checked and created
                    // as Abc.
                    try (PreparedStatement pstmt = conn.prepareStatement(checkSchemaSQL)) {
                        pstmt.setString(1, tenantKey);
                        try (ResultSet rs = pstmt.executeQuery()) {
                            if (rs.next()) {
                                schemaExists = true;
                            }
                        }
                    }

                    // When the schema already exists, no script, migration or config sync runs;
                    // only the record handling below happens.
                    if (!schemaExists) {
                        // 创建新schema
                        stmt.executeUpdate("CREATE SCHEMA " + quoteIdentifier(tenantKey) + ";");
                        // Setting search_path on this same connection makes unqualified names in
                        // the bootstrap script resolve to the new schema.
                        stmt.executeUpdate("SET search_path TO " + quoteIdentifier(tenantKey) + ";");

                        ClassLoader classLoader = TenantService.class.getClassLoader();
                        // The script is looked up on the classpath at db/zhkweb.sql; when it is
                        // absent the schema has already been created but nothing runs in it.
                        InputStream inputStream = classLoader.getResourceAsStream(sqlFilePath);
                        if (inputStream == null) {
                            throw new RuntimeException("无法找到资源文件: " + sqlFilePath);
                        }
                        StringBuilder sqlScript = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING))) {
                            String line;
                            // Lines are joined with newline separators into one string, so the
                            // script keeps its line structure for single-line comments.
                            while ((line = reader.readLine()) != null) {
                                sqlScript.append(line).append("\n");
                                if (log.isDebugEnabled()) {
                                    log.debug("执行SQL: {}", line);
                                }
                            }
                        } catch(IOException ioEx) {
                            log.error("读取SQL文件失败", ioEx);
                            throw new RuntimeException("读取SQL文件失败", ioEx);
                        }

                        String sqlScriptStr = sqlScript.toString();

                        // 替换占位符
                        if (sqlScriptStr.contains("${schema_name}")) {
                            // Each occurrence of the placeholder is replaced, not only the first.
                            sqlScriptStr = sqlScriptStr.replace("${schema_name}", publicSchemaName);
                        }

                        // The whole script goes to the server in one execute call, so all its
                        // statements share this connection and its search_path.
                        stmt.execute(sqlScriptStr);

                        // Migrations run first so the tables exist before base config is copied
                        // into them (after the tb_tenant_app record below, which the sync requires).
                        migrateDatabase(tenantKey);

                        // Reached only after all module migrations succeed; migrateDatabase throws
                        // after trying every module if any of them failed.
                        log.info("租户 {} 的 Schema 创建成功", tenantKey);
                    } else {
                        log.info("租户 {} 的 Schema 已存在，跳过创建", tenantKey);
                    }
                }

                // Restoring sets status back to 1 and clears deletetime, undoing what
                // removeSpaceDbSchema wrote, while the original row and its other fields stay.
                if (existing != null) {
                    // 已存在而不可用，恢复为可用
                    tenantAppRecordMapper.update(null,
                        new LambdaUpdateWrapper<TenantAppRecord>()
                            .eq(TenantAppRecord::getTenantKey, tenantKey)
                            .eq(TenantAppRecord::getSystemId, systemId)
                            .set(TenantAppRecord::getStatus, 1)
                            .set(TenantAppRecord::getDeletetime, null));
                    log.info("tenantKey={} systemId={} 记录已恢复为可用", tenantKey, systemId);
                } else {
                    // 插入 tb_tenant_app 记录
                    TenantAppRecord entity = new TenantAppRecord();
                    // When the tenant has no id, the key is used as the tenant id, as the
                    // one-argument overload also does.
                    entity.setTenantId(sysTenant.getId() != null ? sysTenant.getId() : tenantKey);
                    entity.setTenantName(sysTenant.getName());
                    entity.setTenantKey(tenantKey);
                    entity.setSystemId(systemId);
                    // The tenant's bz value is stored as the record's parameter JSON unchanged.
                    entity.setParamJson(sysTenant.getBz());
                    entity.setCreatetime(new Date());
                    entity.setStatus(1);
                    tenantAppRecordMapper.insert(entity);
                    log.info("tenantKey={} systemId={} 记录已插入", tenantKey, systemId);
                }
                // Base config is copied only into a schema created in this call; restoring an
                // inactive record on an existing schema keeps that schema's current data.
                if (!schemaExists) {
                    syncBaseConfig(tenantKey);
                }

            } catch (ClassNotFoundException e) {
                log.error("PostgreSQL JDBC驱动未找到", e);
                throw new RuntimeException("PostgreSQL JDBC驱动未找到", e);
            } catch (SQLException se) {
                log.error("数据库操作失败", se);
                throw new RuntimeException("数据库操作失败", se);
            } catch (Exception e) {
                log.error("创建租户Schema失败", e);
                throw new RuntimeException("创建租户Schema失败", e);
            }
            // The success path and the active-record early return both end without reaching the
            // illegal-key exception below.
            return;
        }
        throw new RuntimeException("非法租户Key");
    }

    /**
     * 创建空间Schema（systemId 默认等于 tenantId）
     *
     * @param tenantId
     */
    @Override
    public void CreatTenantDbSchema(String tenantId) {
        // Uses the single id as id, key and systemId, so the record is keyed (id, id); name and bz
        // stay unset, so the inserted record has a null tenant name and parameter JSON.
        SysTenant sysTenant = new SysTenant();
        sysTenant.setId(tenantId);
        sysTenant.setKey(tenantId);
        sysTenant.setSystemId(tenantId);
        CreatTenantDbSchema(tenantId, sysTenant);
    }

    /**
     * 删除空间Schema
     *
     * @param tenantKey
     * @param systemId 应用标识，唯一确定一条 tb_tenant_app 记录
     */
    @Override
    public void removeSpaceDbSchema(String tenantKey, String systemId) {
        // 安全检查
        if (StringUtil.isEmpty(tenantKey)) {
            // The same validation as creation, so reserved keys can never be dropped through this
            // method.
            throw new RuntimeException("租户Key不能为空");
        }
        if (StringUtil.isEmpty(systemId)) {
            throw new RuntimeException("应用标识(systemId)不能为空");
        }
        if ("public".equalsIgnoreCase(tenantKey) || "sde".equalsIgnoreCase(tenantKey)) {
            throw new RuntimeException("非法租户Key，禁止删除");
        }

        // 查询 tb_tenant_app 中是否存在该记录
        TenantAppRecord existing = tenantAppRecordMapper.selectOne(
            new LambdaQueryWrapper<TenantAppRecord>()
                .eq(TenantAppRecord::getTenantKey, tenantKey)
                .eq(TenantAppRecord::getSystemId, systemId)
                .last("LIMIT 1")
        );

        // Without a matching record nothing changes, and the schema is left alone even if it
        // exists.
        if (existing == null) {
            log.warn("tb_tenant_app 中未找到 tenantKey={} systemId={} 的记录，跳过", tenantKey, systemId);
            return;
        }

        // 将记录标记为不可用
        tenantAppRecordMapper.update(null,
            new LambdaUpdateWrapper<TenantAppRecord>()
                .eq(TenantAppRecord::getTenantKey, tenantKey)
                .eq(TenantAppRecord::getSystemId, systemId)
                .set(TenantAppRecord::getStatus, 0)
                .set(TenantAppRecord::getDeletetime, new Date()));
        // The row is kept with status 0 and a deletion time rather than deleted, which lets a
        // later CreatTenantDbSchema restore it.
        log.info("tenantKey={} systemId={} 记录已标记不可用", tenantKey, systemId);

        // 检查同 tenantKey 下是否还有其他状态=1 的记录
        long activeCount = tenantAppRecordMapper.selectCount(
            new LambdaQueryWrapper<TenantAppRecord>()
                .eq(TenantAppRecord::getTenantKey, tenantKey)
                .eq(TenantAppRecord::getStatus, 1)
        );

        // The count covers every systemId under this key; the record just updated is already 0 and
        // not counted. Example: key k with active A and B; removing A leaves count 1 and the
        // schema stays; removing B next gives 0 and drops it.
        if (activeCount > 0) {
            log.info("tenantKey={} 下仍有 {} 条可用记录，保留 schema", tenantKey, activeCount);
            return;
        }

        // 没有其他可用记录，删除 schema
        try {
            // The drop uses its own direct connection; driver and SQL failures are wrapped in
            // RuntimeException as in creation.
            Class.forName(driverClassName);
            try (Connection conn = DriverManager.getConnection(url, username, password)) {
                dropSchemaIfExists(conn, tenantKey);
            }
        } catch (ClassNotFoundException e) {
            log.error("PostgreSQL JDBC驱动未找到", e);
            throw new RuntimeException("PostgreSQL JDBC驱动未找到", e);
        } catch (SQLException se) {
            log.error("删除 schema 失败", se);
            throw new RuntimeException("删除 schema 失败", se);
        }
    }

    /**
     * 删除 schema（如果存在）
     */
    private void dropSchemaIfExists(java.sql.Connection conn, String schemaName) throws SQLException {
        // 检查 schema 是否存在
        String checkSql = "SELECT schema_name FROM information_schema.schemata WHERE schema_name = ?";
        // The existence check is an exact-name match, so a schema differing only in case is
        // treated as absent and kept.
        boolean schemaExists = false;
        try (PreparedStatement pstmt = conn.prepareStatement(checkSql)) {
            pstmt.setString(1, schemaName);
            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next()) {
                    schemaExists = true;
                } else {
                    log.info("租户{}的Schema不存在，跳过删除", schemaName);
                }
            }
        }

        if (schemaExists) {
            try (Statement stmt = conn.createStatement()) {
                // CASCADE removes every table and object in the tenant schema together with it.
                stmt.executeUpdate("DROP SCHEMA " + quoteIdentifier(schemaName) + " CASCADE;");
                log.info("租户{}的Schema已成功删除", schemaName);
            }
        }
    }

    /**
     * 以双引号包裹标识符，内部双引号转义
     */
    private static String quoteIdentifier(String name) {
        // Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b" and
        // is read as one identifier with its case kept.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 租户业务库升级
     *
     * @param tenantId
     */
    @Override
    public void migrateDatabase(String tenantId) {
        // Maps each classpath migration location to its own Flyway history table, so each module's
        // versions are tracked independently in the tenant schema; HashMap gives no fixed order
        // across modules.
        Map<String, String> map = new HashMap<>();
        map.put("adf/db/sql", "t_adf_history");
        map.put("webstore/db/sql", "t_webstore_history");
        map.put("/db/govt", "t_govt4_history");
        map.put("/db/onemap4", "t_onemap4_history");
        map.put("/db/smart", "t_smart_history");
        map.put("/db/sys", "t_sys4_history");
        map.put("/db/proxy", "t_proxy4_history");
        map.put("/db/zyfx", "t_zyfx_history");
        map.put("/db/analy", "t_zbgl4_history");
        map.put("/db/analy", "t_zxfx4_history");
        map.put("/db/doc", "t_doc_history");
        map.put("/db/hztj4", "t_hztj4_history");
        map.put("/db/mdc", "t_mdc_history");


        // Keeps only the first failure so the loop goes on and migrates the remaining modules; it
        // is thrown after the pool is closed.
        RuntimeException failure = null;
        // One pool built from the configured credentials serves every Flyway instance in the loop
        // and is closed once at the end.
        HikariDataSource hikariDataSource = new HikariDataSource();
        hikariDataSource.setJdbcUrl(url);
        hikariDataSource.setUsername(username);
        hikariDataSource.setPassword(password);

        for(Map.Entry<String, String> entry : map.entrySet()) {
            try {
                log.info("开始更新业务库表：" + entry.getKey() + "," + entry.getValue());
                // schemas and defaultSchema both target the tenant schema; baselineOnMigrate lets
                // a schema with tables but no history table start a history;
                // ignoreFutureMigrations accepts applied versions newer than any script found;
                // cleanDisabled blocks Flyway clean.
                Flyway zyfxflyway = org.flywaydb.core.Flyway.configure()
                        .dataSource(hikariDataSource)
                        .schemas(tenantId)
                        .defaultSchema(tenantId)
                        .locations(entry.getKey())
                        .callbacks(new AfterMigrateCallback())
                        .encoding(ENCODING)
                        .baselineOnMigrate(true)
                        .table(entry.getValue())
                        .cleanDisabled(true)
                        .ignoreFutureMigrations(true)
                        .load();
                zyfxflyway.migrate();
            } catch (Exception exception) {
                // The error is both printed to stderr and logged, and the next module is still
                // attempted.
                exception.printStackTrace();
                log.error("业务库更新失败", exception);
                if (failure == null) {
                    failure = new RuntimeException("业务库更新失败", exception);
                }
            }
        }
        hikariDataSource.close();
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public List<String> queryAllTenantSchemas() {
        // Only active records are read, and only their tenant key column is selected.
        List<TenantAppRecord> records = tenantAppRecordMapper.selectList(
            new LambdaQueryWrapper<TenantAppRecord>()
                .eq(TenantAppRecord::getStatus, 1)
                .select(TenantAppRecord::getTenantKey)
        );
        List<String> schemas = new ArrayList<>();
        for (TenantAppRecord record : records) {
            String key = record.getTenantKey();
            // Null and empty keys are skipped, and duplicates from several systemIds are collapsed
            // in first-seen order: rows (k1,A), (k1,B), (k2,A) give [k1, k2].
            if (key != null && !key.isEmpty() && !schemas.contains(key)) {
                schemas.add(key);
            }
        }
        return schemas;
    }

    /**
     * 项目启动，判断进行flyway更新操作
     */
    @Override
    public void run(ApplicationArguments args) {
        // 非租户模式或租户flyway未开启，直接跳过
        if (!Boolean.TRUE.equals(tenantEnabled) || !Boolean.TRUE.equals(tenantFlywayEnabled)) {
            // A null flag counts as off, since only Boolean.TRUE passes the check.
            log.info("租户模式未开启或者租户flyway更新不支持，跳过租户 schema flyway 自动更新");
            return;
        }

        // 查询所有租户 schema
        List<String> tenantSchemas = queryAllTenantSchemas();
        // With no active records there is nothing to migrate and startup goes on.
        if (tenantSchemas.isEmpty()) {
            log.info("未发现租户 schema，跳过 flyway 自动更新");
            return;
        }

        log.info("系统启动，开始对 {} 个租户 schema 执行 flyway 更新检查: {}", tenantSchemas.size(), tenantSchemas);

        // Each schema is migrated independently; a failure is logged and the loop moves on, so one
        // broken tenant blocks neither the others nor startup.
        for (String schema : tenantSchemas) {
            try {
                log.info("开始更新租户 schema: {}", schema);
                migrateDatabase(schema);
                log.info("租户 schema {} flyway 更新完成", schema);
            } catch (Exception e) {
                log.error("租户 schema {} flyway 更新失败", schema, e);
            }
        }

        log.info("所有租户 schema flyway 更新检查完成");
    }

    /**
     * 同步“字典，参数，辖区，颜色，底图”五个基础配置
     */
    @Transactional
    public void syncBaseConfig(String tenantKey) {
        // Repeats the key checks because this method is public and can be called without
        // CreatTenantDbSchema.
        if (StringUtil.isEmpty(tenantKey)) {
            throw new RuntimeException("租户Key不能为空");
        }
        if ("public".equalsIgnoreCase(tenantKey) || "sde".equalsIgnoreCase(tenantKey)) {
            throw new RuntimeException("非法租户Key");
        }

        // 校验：tb_tenant_app 中必须有记录，否则禁止同步
        tenantUserUtil.userManage();
        // The record lookup is bracketed by userManage() and removeUser(); it matches on tenantKey
        // alone, so a record of any systemId or status allows the sync.
        TenantAppRecord existing = tenantAppRecordMapper.selectOne(
            new LambdaQueryWrapper<TenantAppRecord>()
                .eq(TenantAppRecord::getTenantKey, tenantKey)
                .last("LIMIT 1")
        );
        tenantUserUtil.removeUser();
        // Without a record the sync is skipped silently instead of failing.
        if (existing == null) {
            log.warn("tb_tenant_app 中未找到 tenantKey={} 的记录，跳过", tenantKey);
            return;
        }

        // A missing schema throws a RuntimeException that the two catch clauses do not match, so
        // it propagates as is with its own message.
        try {
            Class.forName(driverClassName);
            try (Connection connection = DriverManager.getConnection(url, username, password)) {

                // 检查 schema 是否存在
                String checkSchemaSQL = "SELECT schema_name FROM information_schema.schemata WHERE schema_name = ?";
                try (PreparedStatement pstmt = connection.prepareStatement(checkSchemaSQL)) {
                    pstmt.setString(1, tenantKey);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        if (!rs.next()) {
                            throw new RuntimeException("租户 schema " + tenantKey + " 不存在");
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            log.error("PostgreSQL JDBC驱动未找到", e);
            throw new RuntimeException("PostgreSQL JDBC驱动未找到", e);
        } catch (SQLException se) {
            log.error("数据库操作失败", se);
            throw new RuntimeException("数据库操作失败", se);
        }

        log.info("开始同步基础配置到租户: {}", tenantKey);

        // Dictionary, parameters, district, color and base map are synced in this order, and the
        // first failing step stops the rest.
        try {
            syncDictionary(tenantKey);
            syncSysParam(tenantKey);
            syncDistrict(tenantKey);
            syncColorScheme(tenantKey);
            syncBaseMap(tenantKey);
            log.info("租户 {} 的基础配置同步完成", tenantKey);
        } finally {
            // Runs even when a step fails, so the context left by the last userManage call inside
            // the steps is always cleared.
            tenantUserUtil.removeUser();
        }
    }

    private void syncDictionary(String tenantKey) {
        // Without DictionaryService the dictionary step does nothing, while the later steps still
        // run.
        if(dictionaryService == null) {
            log.warn("DictionaryService 未注入，跳过字典同步");
            return;
        }
        log.info("开始同步字典数据");
        // Every sync step reads after userManage() and writes after userManage(tenantKey), as the
        // comments on the reads say; the order of these calls decides which side each DAO call
        // reaches.
        tenantUserUtil.userManage();
        //查询公共信息库的所有字典
        List<DmDictionary> dictionaries = dictionaryService.list(null);
        // Counts dictionary values processed across all dictionaries, whether updated or inserted,
        // for the final log line.
        Integer dictValuesNum = 0;

        //将字典数据从公共schema同步到业务schema
        for (DmDictionary dict : dictionaries) {
            // The existence check is by dictionary key while the update is by primary key, so a
            // row must match on both for the update to hit it.
            tenantUserUtil.userManage(tenantKey);
            DmDictionary item = dmDictionaryDao.selectByKey(dict.getDictionaryKey());
            if (item != null) {
                dmDictionaryDao.updateByPrimaryKey(dict);
            } else {
                dmDictionaryDao.insert(dict);
            }

            // The values of each dictionary are read from the public side one dictionary at a
            // time, switching back to the tenant before writing them.
            tenantUserUtil.userManage();
            // 查询公共schema的所有字典值
            List<DmDictValue> dictValues = dmDictValueDao.queryAllDictValue(dict.getDictionaryId());

            tenantUserUtil.userManage(tenantKey);
            for (DmDictValue value : dictValues) {
                // Upsert by value id; new rows go through raw SQL, where fatherId fills f_pid,
                // order fills f_corder and dictionaryId fills f_dicno.
                DmDictValue _item = dmDictValueDao.selectByPrimaryKey(value.getId());
                if(_item != null) {
                    dmDictValueDao.updateByPrimaryKey(value);
                } else {
                    String sql = "INSERT INTO tbdm_domainvalue (f_id, f_code, f_name, f_remark, f_pid, f_corder, f_dicno, f_level) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    jdbcTemplate.update(sql, value.getId(), value.getCode(), value.getName(),
                            value.getRemark(), value.getFatherId(), value.getOrder(), value.getDictionaryId(), value.getLevel());
                }
                dictValuesNum++;
            }
        }
        log.info("字典数据同步完成，共 {} 个字典，{} 个字典值", dictionaries.size(), dictValuesNum);
    }

    /**
     * 同步系统参数
     */
    private void syncSysParam(String tenantKey) {
        // Without the parameter DAO this step is skipped and the remaining steps still run.
        if(sysParamDao == null) {
            log.warn("sysParamDao 未注入，跳系统参数同步");
            return;
        }
        log.info("开始同步系统参数");
        // All parameters are read in one query, then a single switch covers every write.
        tenantUserUtil.userManage();
        List<SysParam> allSysParams = sysParamDao.selectAll();

        tenantUserUtil.userManage(tenantKey);
        for (SysParam param : allSysParams) {
            // Rows are matched by id: existing ones are overwritten with the public values and
            // missing ones are inserted.
            SysParam item = sysParamDao.selectByPrimaryKey(param.getId());
            if (item != null) {
                sysParamDao.updateByPrimaryKey(param);
            } else {
                sysParamDao.insert(param);
            }
        }

        log.info("系统参数同步完成，共 {} 条记录", allSysParams.size());
    }

    /**
     * 同步辖区数据
     */
    private void syncDistrict(String tenantKey) {
        // All four DAOs are needed because levels can pull in data stores; if any one is missing,
        // the whole district step is skipped.
        if(dmDistrictDao == null || dmDistrictItemDao == null || districtLevelDao == null || dataStoreDao == null){
            log.warn("dmDistrictDao或dmDistrictItemDao或则districtLevelDao或者dataStoreDao 未注入，跳过辖区数据同步");
            return;
        }
        log.info("开始同步辖区数据");
        tenantUserUtil.userManage();
        //查询公共schema的辖区数据
        List<DmDistrict> districtList = dmDistrictDao.queryByKeyword("");
        // num1 counts district items and num2 counts levels, across all districts.
        Integer num1 = 0;
        Integer num2 = 0;
        Integer num3 = 0;
        for (DmDistrict district : districtList) {
            // Each district is upserted by id in the tenant first, then its children are read from
            // the public side and written back to the tenant.
            tenantUserUtil.userManage(tenantKey);
            //先判斷區域项是否存在
            DmDistrict _item = dmDistrictDao.selectByPrimaryKey(district.getId());
            if(_item != null) {
                dmDistrictDao.updateByPrimaryKey(district);
            } else {
                String sql = "INSERT INTO tbdm_district (f_id, f_code, f_name, f_data_phase, f_type, f_desc, f_is_default, f_default_item_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                // New districts are inserted with raw SQL that lists the eight columns explicitly,
                // id included, so tenant and public ids stay the same.
                jdbcTemplate.update(sql, district.getId(), district.getCode(), district.getName(), district.getDataPhase(), district.getType(), district.getDesc(), district.getIsDefault(), district.getDefaultItemId());
            }

            // Items and levels are fetched per district id, with a null second argument to the
            // item query.
            tenantUserUtil.userManage();
            //查询公共schema的辖区项数据
            List<DmDistrictItem> districtItems = dmDistrictItemDao.selectByDistrictId(district.getId(), (String) null);
            //查询公共schema的辖区级别数据
            List<DmDistrictLevel> districtLevels = districtLevelDao.selectByDistrictId(district.getId());

            // Items are upserted by id; levels are looked up by the pair of district id and level
            // index.
            tenantUserUtil.userManage(tenantKey);
            for (DmDistrictItem item : districtItems) {
                num1++;
                DmDistrictItem _item2 = dmDistrictItemDao.selectByPrimaryKey(item.getId());
                if(_item2 != null) {
                    dmDistrictItemDao.updateByPrimaryKey(item);
                } else {
                    String sql = "INSERT INTO tbdm_district_item (f_id, f_district_id, f_pid, f_name, f_code, f_ext, f_order, f_level_index, f_center_x, f_center_y, f_xmin, f_ymin, f_xmax, f_ymax) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    jdbcTemplate.update(sql, item.getId(), item.getDistrictId(), item.getPid(), item.getName(), item.getCode(), item.getExt(), item.getOrder(), item.getLevelIndex(), item.getCenterX(), item.getCenterY(), item.getXmin(), item.getYmin(), item.getXmax(), item.getYmax());
                }
            }
            for (DmDistrictLevel level : districtLevels) {
                num2++;
                // The lookup uses the parent district's id while an insert writes
                // level.getDistrictId(), so both are expected to be equal.
                DmDistrictLevel _item3 = districtLevelDao.selectByPrimaryKey(district.getId(), level.getIndex());
                if (_item3 != null) {
                    districtLevelDao.updateByPrimaryKey(level);
                } else {
                    String sql = "INSERT INTO tbdm_district_level (f_district_id, f_index, f_name, f_desc, f_dataset_id, f_code_fld_name, f_name_fld_name, f_dataset_render) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    jdbcTemplate.update(sql, level.getDistrictId(), level.getIndex(), level.getName(), level.getDesc(), level.getDatasetId(), level.getCodeFldName(), level.getNameFldName(), level.getDatasetRender());
                }
                // A level that names a dataset also gets that dataset's data store copied, so the
                // tenant can resolve the dataset.
                if (StringUtils.isNotEmpty(level.getDatasetId())) {
                    tenantUserUtil.userManage();
                    // The data store key is taken from the dataset id, and the store is read on
                    // the public side before switching back to the tenant for the write.
                    DatasetNameInfo disDatasetNameInfo = DatasetUtil.getDatasetNameInfo(level.getDatasetId());
                    DsDataStore dataStore = dataStoreDao.selectByPrimaryKey(disDatasetNameInfo.getDsKey());
                    tenantUserUtil.userManage(tenantKey);
                    // The context is left on the tenant here, which the next level and the next
                    // item loop depend on for their writes.
                    DsDataStore _dataStore = dataStoreDao.selectByPrimaryKey(disDatasetNameInfo.getDsKey());
                    if (_dataStore != null) {
                        dataStoreDao.updateByPrimaryKey(dataStore);
                    } else {
                        String sql = "INSERT INTO tbds_data_store (f_ds_key, f_ds_name, f_db_type, f_ds_type, f_db_url, f_db_user, f_db_password, f_is_default, f_category) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        // The insert copies the public store's URL, user and password columns as
                        // they are.
                        jdbcTemplate.update(sql, dataStore.getKey(), dataStore.getName(), dataStore.getDataStoreType()
                                , dataStore.getDataSourceType(), dataStore.getUrl(), dataStore.getUserName(),
                                dataStore.getPassword(), dataStore.getIsDefault(), dataStore.getCategory());
                    }
                }
            }
        }

        log.info("辖区数据同步完成，区: {}, 区项: {}, 区级别: {},  数据存储: {}",
                districtList.size(), num1, num2, num2);
    }

    /**
     * 同步颜色方案
     */
    private void syncColorScheme (String tenantKey) {
        // Only the two services are checked, while the scheme and item writes go through the DAO
        // fields.
        if (colorSchemeService == null || colorItemService == null) {
            log.warn("ColorSchemeService或colorItemService 未注入，跳过颜色配置同步");
            return;
        }
        log.info("开始同步颜色配置");
        tenantUserUtil.userManage();
        //查询公共schema的颜色方案
        List<CmColorScheme> colorSchemes = colorSchemeService.queryList();
        // Schemes are upserted by id in the tenant; for each scheme the context goes back to
        // public to read its items.
        tenantUserUtil.userManage(tenantKey);
        Integer colorItemNum = 0;
        //公共schmea的颜色方案全量更新
        for (CmColorScheme scheme : colorSchemes) {
            // An existing scheme is overwritten in full with the public row; a missing one is
            // inserted.
            CmColorScheme updateOne = cmColorSchemeDao.selectByPrimaryKey(scheme.getId());
            if(updateOne != null) {
                cmColorSchemeDao.updateByPrimaryKey(scheme);
            } else {
                cmColorSchemeDao.insert(scheme);
            }

            // Items are fetched per scheme id from the public side, then written to the tenant
            // after switching back.
            tenantUserUtil.userManage();
            List<CmColorItem> colorItems = colorItemService.queryByScheme(scheme.getId());
            tenantUserUtil.userManage(tenantKey);
            for (CmColorItem item : colorItems) {
                CmColorItem updateOne2 = cmColorItemDao.selectByPrimaryKey(item.getId());
                if(updateOne2 != null) {
                    cmColorItemDao.updateByPrimaryKey(item);
                } else {
                    cmColorItemDao.insert(item);
                }
                // Counts items processed across all schemes, whether updated or inserted.
                colorItemNum++;
            }
        }
        log.info("颜色配置同步完成，方案: {}, 项: {}", colorSchemes.size(), colorItemNum);
    }

    /**
     * 同步底图
     */
    private void syncBaseMap(String tenantKey) {
        // Without either base map DAO this step is skipped; it is the last step, so nothing else
        // is affected.
        if (cmBaseMapDao == null || cmBaseLayerMapDao == null) {
            log.warn("cmBaseMapDao或cmBaseLayerMapDao 未注入，跳过低图配置同步");
            return;
        }
        log.info("开始同步底图配置");
        tenantUserUtil.userManage();
        // Collects the value of every BaseMapItemTypeEnum constant, so base maps of all these
        // types are copied, while layer maps are limited to the MapScheme type.
        List<Integer> typeList = ListUtil.convertAll(BaseMapItemTypeEnum.values(), BaseMapItemTypeEnum::getValue);
        List<CmBaseMap> allBaseMap = cmBaseMapDao.selectByTypes(typeList);
        List<CmBaseLayerMap> baseLayerMaps = cmBaseLayerMapDao.selectByTypes(Collections.singletonList(BaseMapType.MapScheme.getValue()));

        // One switch covers both upsert loops, and both match rows by id.
        tenantUserUtil.userManage(tenantKey);
        for (CmBaseMap baseMap : allBaseMap) {
            CmBaseMap cmBaseMap = cmBaseMapDao.selectByPrimaryKey(baseMap.getId());
            if (cmBaseMap != null) {
                cmBaseMapDao.updateByPrimaryKey(baseMap);
            } else {
                cmBaseMapDao.insert(baseMap);
            }
        }
        for (CmBaseLayerMap baseMap : baseLayerMaps) {
            CmBaseLayerMap cmBaseMap = cmBaseLayerMapDao.selectByPrimaryKey(baseMap.getId());
            if (cmBaseMap != null) {
                cmBaseLayerMapDao.updateByPrimaryKey(baseMap);
            } else {
                cmBaseLayerMapDao.insert(baseMap);
            }
        }
        log.info("底图配置同步完成，底图: {}, 底图层: {}", allBaseMap.size(), baseLayerMaps.size());
    }
}

/*
 * Manages scheduled backup tasks, whose rows also hold database connection details, and keeps the
 * scheduler in step with the stored rows. create, update, toggleEnabled and delete write through
 * the mapper and then schedule, reschedule or cancel the job. createDb and updateDb store
 * connection rows without touching the scheduler. The listing methods read a stored row's URL and
 * credentials and derive the database type. Then they either open a geodatabase workspace or run a
 * plain JDBC query to list schemas or tables.
 */
package com.garralin.ns.mdc.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.util.GeoDatabaseUtil;
import com.garralin.adf.gis.geodb.IFeatureWorkspace;
import com.garralin.adf.gis.geodb.IPgWorkspace;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.mapper.BackupScheduledTaskMapper;
import com.garralin.ns.mdc.service.BackupSchedulerManager;
import com.garralin.ns.mdc.service.IBackupScheduledTaskService;
import com.garralin.ns.mdc.util.JdbcUrlUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class BackupScheduledTaskServiceImpl implements IBackupScheduledTaskService {

    @Autowired
    private BackupScheduledTaskMapper taskMapper;
    @Autowired
    private BackupSchedulerManager schedulerManager;

    @Override
    public void create(BackupScheduledTask task) {
        Assert.hasText(task.getTaskName(), "任务名称不能为空");
        Assert.hasText(task.getPolicy(), "执行策略不能为空");
        Assert.hasText(task.getCron(), "Cron 表达式不能为空");
        // A fresh random UUID always replaces any id the caller supplied, and the executed count
        // starts at 0.
        task.setId(UUID.randomUUID().toString());
        task.setExecutedCount(0);
        // A null enabled flag becomes false, so a new task is scheduled only when the caller
        // enabled it explicitly.
        if (task.getEnabled() == null) {
            task.setEnabled(false);
        }
        task.setCreateTime(new Date());
        task.setUpdateTime(new Date());
        taskMapper.insert(task);

        // Scheduling comes after the insert, so the scheduler receives a task whose id and
        // timestamps are already set.
        if (Boolean.TRUE.equals(task.getEnabled())) {
            schedulerManager.schedule(task);
        }
    }

    @Override
    public void update(BackupScheduledTask task) {
        Assert.hasText(task.getId(), "任务ID不能为空");
        Assert.hasText(task.getTaskName(), "任务名称不能为空");
        Assert.hasText(task.getPolicy(), "执行策略不能为空");
        Assert.hasText(task.getCron(), "Cron 表达式不能为空");
        task.setUpdateTime(new Date());
        // Reschedule is called whatever the enabled flag is, and it gets the caller's object
        // rather than a row read back from the database.
        taskMapper.updateById(task);

        // 重新调度
        schedulerManager.reschedule(task);
    }

    @Override
    public void delete(String id) {
        Assert.hasText(id, "任务ID不能为空");
        // The job is cancelled before the row is deleted, so no scheduled job is left for an id
        // whose row has been removed.
        schedulerManager.cancel(id);
        taskMapper.deleteById(id);
    }

    @Override
    public void toggleEnabled(String id, boolean enabled) {
        Assert.hasText(id, "任务ID不能为空");
        // The row is read back so that the scheduler gets the full stored task, not only the id
        // and flag passed in.
        BackupScheduledTask task = taskMapper.selectById(id);
        Assert.notNull(task, "定时任务不存在");
        task.setEnabled(enabled);
        task.setUpdateTime(new Date());
        taskMapper.updateById(task);

        if (enabled) {
            schedulerManager.schedule(task);
        } else {
            schedulerManager.cancel(id);
        }
    }

    @Override
    public IPage<BackupScheduledTask> pageList(int pageIndex, int pageSize, String taskName, String policy) {
        // The page index and size go unchanged into the MyBatis-Plus Page.
        Page<BackupScheduledTask> page = new Page<>(pageIndex, pageSize);
        return taskMapper.pageList(page, taskName, policy);
    }

    @Override
    public BackupScheduledTask getById(String id) {
        Assert.hasText(id, "任务ID不能为空");
        return taskMapper.selectById(id);
    }

    @Override
    public void createDb(BackupScheduledTask task) {
        Assert.hasText(task.getTaskName(), "连接名称不能为空");
        // Uses the same id, count and flag defaults as create, but only the name is required and
        // nothing is scheduled.
        task.setId(UUID.randomUUID().toString());
        task.setExecutedCount(0);
        if (task.getEnabled() == null) {
            task.setEnabled(false);
        }
        task.setCreateTime(new Date());
        task.setUpdateTime(new Date());
        taskMapper.insert(task);
    }

    @Override
    public void updateDb(BackupScheduledTask task) {
        Assert.hasText(task.getId(), "数据库ID不能为空");
        Assert.hasText(task.getTaskName(), "连接名称不能为空");
        task.setUpdateTime(new Date());
        taskMapper.updateById(task);
    }

    @Override
    public void deleteDb(String id) {
        Assert.hasText(id, "数据库ID不能为空");
        // Connection rows share the task table and its ids, so any job under this id is cancelled
        // before the row goes.
        schedulerManager.cancel(id);
        taskMapper.deleteById(id);
    }

    @Override
    public List<String> listAllGeDBSchemas(String id) {
        // Unlike the other lookups, the id is not checked for text first; a missing row fails at
        // the notNull assert with IllegalArgumentException.
        BackupScheduledTask task = taskMapper.selectById(id);
        Assert.notNull(task, "数据库连接不存在");
        // 解析数据库类型
        DataSourceTypeEnum dataSourceTypeEnum = parseDbType(task.getDbUrl());

        // 判断是否是 pg 库
        if (dataSourceTypeEnum == DataSourceTypeEnum.PostgreSql
                || dataSourceTypeEnum == DataSourceTypeEnum.KingBase
                || dataSourceTypeEnum == DataSourceTypeEnum.Highgo
                || dataSourceTypeEnum == DataSourceTypeEnum.HighgoSecurity
                || dataSourceTypeEnum == DataSourceTypeEnum.GaussDB) {

            // The workspace is declared outside the try so that the finally block can close it
            // even when the schema lookup throws.
            IFeatureWorkspace workspace = null;
            DataSourceDTO databaseDTO = new DataSourceDTO();
            databaseDTO.setDataSourceType(dataSourceTypeEnum.getValue());
            databaseDTO.setDataStoreType(1);
            databaseDTO.setName(task.getTaskName());
            databaseDTO.setPassword(task.getDbPassword());
            databaseDTO.setUserName(task.getDbUsername());
            databaseDTO.setUrl(task.getDbUrl());
            try {
                workspace = GeoDatabaseUtil.openGeoDatabase(databaseDTO);
                Assert.notNull(workspace, "数据源连接失败！");
                // The cast relies on the workspace opened for these PostgreSQL-family types being
                // an IPgWorkspace; any other workspace type would throw ClassCastException.
                IPgWorkspace pgWorkspace = (IPgWorkspace) workspace;
                return pgWorkspace.getSchemaNames();
            } finally {
                if (workspace != null) {
                    workspace.close();
                }
            }
        } else {
            // Oracle, SQL Server, MySQL and any other type end here, even though
            // listTablesBySchema and queryAllSchemas handle them through JDBC.
            throw new RuntimeException("不支持的类型：" + dataSourceTypeEnum);
        }
    }

    /**
     * Package-private wrapper, so the type is derived from the stored URL in one place for all
     * three listing methods.
     */
    DataSourceTypeEnum parseDbType(String dbUrl) {
        return JdbcUrlUtil.parseDbType(dbUrl);
    }

    private String buildJdbcUrl(String dbUrl, DataSourceTypeEnum dbType) {
        return JdbcUrlUtil.buildJdbcUrl(dbUrl, dbType);
    }

    @Override
    public List<String> listTablesBySchema(String id, String schemaName) {
        Assert.hasText(id, "数据库连接ID不能为空");
        Assert.hasText(schemaName, "schemaName不能为空");
        BackupScheduledTask task = taskMapper.selectById(id);
        Assert.notNull(task, "数据库连接不存在");

        // 解析数据库类型
        DataSourceTypeEnum dbType = parseDbType(task.getDbUrl());

        // 构建 JDBC URL
        String jdbcUrl = buildJdbcUrl(task.getDbUrl(), dbType);

        List<String> tableNames = new ArrayList<>();
        // try-with-resources closes the connection on every path. Any failure, whether driver,
        // login or SQL, becomes one RuntimeException below.
        try (Connection conn = DriverManager.getConnection(
                jdbcUrl, task.getDbUsername(), task.getDbPassword())) {

            // 针对不同数据库查询 schema 下所有表名
            // 注意：schemaName 表示一个 schema（Oracle 下为 owner），而不是数据库名
            String sql;
            String columnName;
            // Every type except Oracle, SQL Server and MySQL, including types not named in these
            // comments, falls through to the last information_schema query. Each branch sets
            // columnName to the exact column name its query selects.
            if (dbType == DataSourceTypeEnum.OracleSpatial) {
                // Oracle：ALL_TABLES，OWNER 严格等于 schemaName
                sql = "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER = ? ORDER BY TABLE_NAME";
                columnName = "TABLE_NAME";
            } else if (dbType == DataSourceTypeEnum.SqlServer) {
                // SQL Server：information_schema，过滤指定 schema 下的 BASE TABLE
                sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
                        + "WHERE TABLE_SCHEMA = ? AND TABLE_TYPE = 'BASE TABLE' ORDER BY TABLE_NAME";
                columnName = "TABLE_NAME";
            } else if (dbType == DataSourceTypeEnum.MySql) {
                // MySQL：information_schema，table_schema 列
                sql = "SELECT table_name FROM information_schema.tables "
                        + "WHERE table_schema = ? AND table_type = 'BASE TABLE' ORDER BY table_name";
                columnName = "table_name";
            } else {
                // PostgreSQL / KingBase / GaussDB / Highgo：information_schema，严格过滤指定 schema
                sql = "SELECT table_name FROM information_schema.tables "
                        + "WHERE table_schema = ? AND table_type = 'BASE TABLE' ORDER BY table_name";
                columnName = "table_name";
            }

            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                // The schema name is bound as the single query parameter in every branch.
                ps.setString(1, schemaName);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        tableNames.add(rs.getString(columnName));
                    }
                }
            }
        } catch (Exception e) {
            // The wrapper copies the cause's message into its own text and keeps the original
            // exception as its cause.
            throw new RuntimeException("查询表名列表失败: " + e.getMessage(), e);
        }
        // When the schema holds no base tables, an empty list is returned rather than an error.
        return tableNames;
    }

    @Override
    public List<String> queryAllSchemas(String id) {
        Assert.hasText(id, "数据库连接ID不能为空");
        BackupScheduledTask task = taskMapper.selectById(id);
        Assert.notNull(task, "数据库连接不存在");

        // 解析数据库类型
        DataSourceTypeEnum dbType = parseDbType(task.getDbUrl());

        // 构建 JDBC URL
        String jdbcUrl = buildJdbcUrl(task.getDbUrl(), dbType);

        List<String> schemas = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection(
                jdbcUrl, task.getDbUsername(), task.getDbPassword())) {

            String sql;
            String columnName;
            // The Oracle branch lists every user as a schema, while the other branches exclude the
            // system schemas named in their queries.
            if (dbType == DataSourceTypeEnum.OracleSpatial) {
                // Oracle：ALL_USERS，不过滤系统用户
                sql = "SELECT USERNAME FROM ALL_USERS ORDER BY USERNAME";
                columnName = "USERNAME";
            } else if (dbType == DataSourceTypeEnum.SqlServer) {
                // SQL Server：过滤系统 schema
                sql = "SELECT name FROM sys.schemas "
                        + "WHERE name NOT IN ('sys', 'INFORMATION_SCHEMA') ORDER BY name";
                columnName = "name";
            } else if (dbType == DataSourceTypeEnum.MySql) {
                // MySQL：过滤系统 schema
                sql = "SELECT schema_name FROM information_schema.schemata "
                        + "WHERE schema_name NOT IN ('mysql', 'information_schema', 'performance_schema', 'sys') "
                        + "ORDER BY schema_name";
                columnName = "schema_name";
            } else {
                // PostgreSQL / KingBase / GaussDB / Highgo：过滤系统 schema
                sql = "SELECT schema_name FROM information_schema.schemata "
                        + "WHERE schema_name NOT LIKE 'pg_%' AND schema_name != 'information_schema' "
                        + "ORDER BY schema_name";
                columnName = "schema_name";
            }

            // These queries have no parameters, so every row that passes each database's filter is
            // returned in name order.
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        schemas.add(rs.getString(columnName));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("查询 schema 列表失败: " + e.getMessage(), e);
        }
        return schemas;
    }
}

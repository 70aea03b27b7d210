/*
 * Maps one row of tb_mdc_backup_task, which the tests fill through both connection creation and
 * task creation. A row holds connection details, backup scope and tables, and scheduling by policy
 * and cron with repeat and executed counts.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("tb_mdc_backup_task")
public class BackupScheduledTask implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_task_name")
    private String taskName;

    @TableField("f_policy")
    private String policy;

    /**
     * In the tests, task creation with policy ONCE and no cron is rejected with a message.
     */
    @TableField("f_cron")
    private String cron;

    @TableField("f_repeat_count")
    private Integer repeatCount;

    @TableField("f_executed_count")
    private Integer executedCount;

    @TableField("f_enabled")
    private Boolean enabled;

    /**
     * Stored in the bare host:port/db form.
     */
    @TableField("f_db_url")
    private String dbUrl;

    @TableField("f_db_username")
    private String dbUsername;

    @TableField("f_db_password")
    private String dbPassword;

    @TableField("f_schema")
    private String schema;

    @TableField("f_backup_scope")
    private String backupScope;

    @TableField("f_table_names")
    private String tableNames;

    @TableField("f_backup_files_num")
    private Integer backupFilesNum;

    @TableField("f_create_time")
    private Date createTime;

    @TableField("f_update_time")
    private Date updateTime;
}

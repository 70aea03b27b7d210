/*
 * Maps one row of tb_mdc_backup_operation: a backup or restore run for a task, with its connection
 * and scope, file path and size, operator, timing and any error.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("tb_mdc_backup_operation")
public class BackupOperation implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_task_id")
    private String taskId;

    /**
     * The tests filter on BACKUP and RESTORE.
     */
    @TableField("f_op_type")
    private String opType;

    /**
     * SUCCESS on a finished run, as the tests expect.
     */
    @TableField("f_status")
    private String status;

    @TableField("f_db_url")
    private String dbUrl;

    /**
     * The restore test reads this back and sends it as dbKey together with storagePath.
     */
    @TableField("f_dbkey")
    private String dbkey;

    @TableField("f_schema")
    private String schema;

    @TableField("f_backup_scope")
    private String backupScope;

    @TableField("f_table_names")
    private String tableNames;

    @TableField("f_storage_path")
    private String storagePath;

    @TableField("f_file_size")
    private Long fileSize;

    @TableField("f_operator")
    private String operator;

    @TableField("f_start_time")
    private Date startTime;

    @TableField("f_end_time")
    private Date endTime;

    @TableField("f_duration")
    private Integer duration;

    @TableField("f_error_msg")
    private String errorMsg;

    @TableField("f_create_time")
    private Date createTime;
}

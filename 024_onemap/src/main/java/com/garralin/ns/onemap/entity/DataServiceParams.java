/*
 * MyBatis-Plus entity for tb_biz_data_service_params. It stores the table, filters and field list
 * used by one task, and links them to a data service.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_data_service_params")
public class DataServiceParams {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * These rows reference their task and data service by string ids, and one task can have
     * several rows, one for each table.
     */
    @TableField("f_taskid")
    private String taskId;
    @TableField("f_tableid")
    private String tableId;
    @TableField("f_dataserviceid")
    private String dataServiceId;
    /**
     * filters and flds are stored as plain strings, and this entity does not parse them.
     */
    @TableField("f_filters")
    private String filters;
    @TableField("f_flds")
    private String flds;
    @TableField("f_tablename")
    private String tableName;
}

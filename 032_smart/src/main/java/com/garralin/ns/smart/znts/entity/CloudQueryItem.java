/*
 * Maps one item row of tb_cloud_query_item with a name, tag, nodeid, time, order and displaySet
 * value.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.Date;
import lombok.Data;

@Data
@TableName(value = "tb_cloud_query_item", autoResultMap = true)
public class CloudQueryItem implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_tag")
    private String tag;

    @TableField("f_nodeid")
    private String nodeid;

    @TableField("f_time")
    private Date time;

    /**
     * The column is f_order, so the SQL keyword order stays out of generated SQL.
     */
    @TableField("f_order")
    private Integer order;

    @TableField("f_display_set")
    private Integer displaySet;
}

/*
 * Maps one record of tb_cloud_query_record: the user, name, address, tag, type, parameter and wkt
 * text, area and point, status, result, collect flag, sort key, and query and update times. It
 * also holds requestId, cloudId and cloudRuleId; the builder and both constructors serve code and
 * MyBatis-Plus alike.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** 云查询记录: status 0查询中 1成功 -1失败 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query_record", autoResultMap = true)
public class CloudQueryRecord implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_request_id")
    private String requestId;

    @TableField("f_cloud_id")
    private String cloudId;

    /**
     * The column f_cloudrule_id has no underscore between cloud and rule, so the name has to be
     * given explicitly here.
     */
    @TableField("f_cloudrule_id")
    private String cloudRuleId;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_name")
    private String name;

    @TableField("f_address")
    private String address;

    @TableField("f_tag")
    private String tag;

    @TableField("f_type")
    private Integer type;

    @TableField("f_param")
    private String param;

    @TableField("f_wkt")
    private String wkt;

    @TableField("f_area")
    private Double area;

    @TableField("f_lon")
    private Double lon;

    @TableField("f_lat")
    private Double lat;

    @TableField("f_status")
    private Integer status;

    @TableField("f_result")
    private String result;

    @TableField("f_collect")
    private Integer collect;

    /**
     * sort is a Long here, while the task tables keep sort as an Integer.
     */
    @TableField("f_sort")
    private Long sort;

    /**
     * queryTime maps to f_querytime, also spelled without an underscore.
     */
    @TableField("f_querytime")
    private Date queryTime;

    @TableField("f_update_time")
    private Date updateTime;
}

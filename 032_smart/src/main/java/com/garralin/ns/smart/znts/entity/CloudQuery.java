/*
 * Maps one cloud query request row of tb_cloud_query, carrying the request id, name, xzqdm, wkt,
 * node and tag, parameter, user, query and reply times, area and point, weight, state, result,
 * type and the mark, collect and deletion flags. The builder and both constructors let code build
 * rows fluently while a no-argument constructor still exists.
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

/** 国家级云查询请求: state见CloudQueryState */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_cloud_query", autoResultMap = true)
public class CloudQuery implements Serializable {

    /**
     * IdType.INPUT generates nothing: the caller must set id before insert, because MyBatis-Plus
     * fills none.
     */
    @TableId(value = "f_id", type = IdType.INPUT)
    private String id;

    @TableField("f_request_id")
    private String requestId;

    @TableField("f_name")
    private String name;

    @TableField("f_xzqdm")
    private String xzqdm;

    @TableField("f_wkt")
    private String wkt;

    @TableField("f_node_id")
    private String nodeId;

    @TableField("f_tag")
    private String tag;

    @TableField("f_param")
    private String param;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_querytime")
    private Date querytime;

    @TableField("f_reply_time")
    private Date replyTime;

    @TableField("f_area")
    private Double area;

    @TableField("f_lon")
    private Double lon;

    @TableField("f_lat")
    private Double lat;

    @TableField("f_weight")
    private Integer weight;

    @TableField("f_state")
    private Integer state;

    @TableField("f_result")
    private String result;

    @TableField("f_type")
    private Integer type;

    @TableField("f_mark")
    private Integer mark;

    @TableField("f_is_collect")
    private Integer isCollect;

    /**
     * isCollect and isDeleted are Integers, so unset values are null rather than 0.
     */
    @TableField("f_is_deleted")
    private Integer isDeleted;
}

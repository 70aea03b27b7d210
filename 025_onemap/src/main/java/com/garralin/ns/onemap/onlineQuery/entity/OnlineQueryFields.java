/*
 * Maps a row of tb_onemap4_online_query_fields, pairing a field name and its display alias with
 * the node id they belong to; Lombok @Data generates the accessors.
 */
package com.garralin.ns.onemap.onlineQuery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 在线查询-节点字段配置
 */
@Data
@TableName("tb_onemap4_online_query_fields")
public class OnlineQueryFields implements Serializable {

    /**
     * When an insert leaves id null, MyBatis-Plus fills it with a generated UUID string.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_node_id")
    private String nodeId;

    @TableField("f_field_name")
    private String fieldName;

    @TableField("f_alias")
    private String alias;
}

/*
 * Maps rows of tb_onemap4_codequery_catalog into a tree of nodes. pId holds a parent node's id,
 * and children carries the nested nodes. The three exist=false fields are not columns, so
 * MyBatis-Plus neither writes nor reads them, and they must be filled outside persistence.
 * ASSIGN_ID makes MyBatis-Plus generate a numeric snowflake id on insert, stored as its digits in
 * this String field.
 */
package com.garralin.ns.smart.codequery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

/** 微观查询目录: type 1分组 2图层 */
@Data
@TableName(value = "tb_onemap4_codequery_catalog", autoResultMap = true)
public class CodequeryCatalog implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Lombok generates getPId. Jackson would name that property "pid", so the annotation keeps the
     * JSON key as "pId".
     */
    @JsonProperty("pId")
    @TableField("f_pid")
    private String pId;

    @TableField("f_scheme_id")
    private String schemeId;

    @TableField("f_group_id")
    private String groupId;

    @TableField("f_name")
    private String name;

    @TableField("f_type")
    private Integer type;

    /**
     * The column is f_order, so the field name never appears as the SQL keyword ORDER.
     */
    @TableField("f_order")
    private Integer order;

    @TableField("f_service_id")
    private String serviceId;

    @TableField("f_service_name")
    private String serviceName;

    @TableField("f_service_type")
    private String serviceType;

    @TableField("f_url")
    private String url;

    @TableField("f_custom_service_class")
    private String customServiceClass;

    @TableField("f_other_params")
    private String otherParams;

    /**
     * Only this string column is persisted. The list versionTableMappings below is not a column
     * and is not read or written with it.
     */
    @TableField("f_version_table_mapping")
    private String versionTableMapping;

    @TableField(exist = false)
    private Integer displayConfigStatus;

    @TableField(exist = false)
    private List<com.garralin.ns.smart.codequery.dto.VersionTableMapping> versionTableMappings;

    @TableField(exist = false)
    private List<CodequeryCatalog> children;
}

/*
 * Maps a node of the thematic analysis catalog tree in tb_onemap4_ztfx_catalog; each node belongs
 * to a scheme and points to its parent through pId. Persisted columns describe the backing
 * service, and the year-to-table mappings are kept as a JSON string. Fields marked exist = false
 * are filled in memory only: the parsed mappings, a display status and the node's children.
 */
package com.garralin.ns.onemap.ztfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.garralin.ns.onemap.ztfx.dto.VersionTableMapping;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 专题分析目录：type 1 分组，type 2 分析项；版本表映射以 JSON 存在 versionTableMapping
 */
@Data
@TableName("tb_onemap4_ztfx_catalog")
public class TbZTFXCatalog implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_scheme_id")
    private String schemeId;

    /**
     * Lombok names the accessors getPId and setPId, from which Jackson would derive the key pid;
     * the annotation keeps the JSON key as pId.
     */
    @JsonProperty("pId")
    @TableField("f_pid")
    private String pId;

    @TableField("f_name")
    private String name;

    @TableField("f_type")
    private Integer type;

    @TableField("f_order")
    private Integer order;

    @TableField("f_status")
    private Integer status;

    @TableField("f_service_type")
    private String serviceType;

    @TableField("f_url")
    private String url;

    @TableField("f_other_params")
    private String otherParams;

    @TableField("f_service_id")
    private String serviceId;

    @TableField("f_service_name")
    private String serviceName;

    @TableField("f_custom_service_class")
    private String customServiceClass;

    @TableField("f_version_table_mapping")
    private String versionTableMapping;

    @TableField(exist = false)
    private List<VersionTableMapping> versionTableMappings;

    @TableField(exist = false)
    private int displayConfigStatus;

    @TableField(exist = false)
    private List<TbZTFXCatalog> children;
}

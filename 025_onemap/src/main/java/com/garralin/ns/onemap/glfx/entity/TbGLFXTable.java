/*
 * Maps one row of tb_onemap4_glfx_table and carries extra catalog and render data alongside the
 * stored columns. MyBatis-Plus leaves the fields marked exist = false out of its generated SQL, so
 * the caller must fill them. The two fields tagged JsonIgnore are also left out of JSON output.
 */
package com.garralin.ns.onemap.glfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_onemap4_glfx_table")
public class TbGLFXTable implements Serializable {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @ApiModelProperty(value = "关联分析方案标识", required = true)
    @TableField("f_glfx_id")
    private Long glfxId;

    @TableField("f_service_id")
    private String serviceId;

    @TableField("f_node_id")
    private String nodeId;

    @TableField("f_order")
    private Integer order;

    /**
     * 目录树节点名称
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "节点名称", hidden = true)
    private String nodeName;

    /**
     * 目录树节点时相
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "节点时相", hidden = true)
    private String nodePhase;

    /***
     * 目录树资源来源
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "数据来源", hidden = true)
    private String dataSource;

    /**
     * Not stored in the table. It starts at 0 for each object built by the no-args constructor,
     * but the all-args constructor sets it from its argument.
     */
    @TableField(exist = false)
    @ApiModelProperty(hidden = true)
    private int displayConfigStatus = 0;
    
    /**
     * 目录树节点相关信息
     */
    @TableField(exist = false)
    @JsonIgnore
    @ApiModelProperty(value = "节点信息", hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    private ResCatalogNodeDTO resCatalogNodeDTO;

	/**
	 * Unlike the node name and phase above, the service name and phase are real columns, so they
	 * are saved and loaded with the row.
	 */
	@ApiModelProperty(value = "压占分析服务名称", hidden = true)
	@TableField("f_service_name")
    private String serviceName;

    @ApiModelProperty(value = "压占分析服务时相", hidden = true)
    @TableField("f_service_phase")
    private String servicePhase;

	/**
	 * Like resCatalogNodeDTO, kept only in memory and left out of both SQL and JSON.
	 */
	@TableField(exist = false)
	@JsonIgnore
	@ApiModelProperty(value = "渲染索引", hidden = true, accessMode = ApiModelProperty.AccessMode.READ_ONLY)
	private DatasetRenderDTO render;
}

/*
 * Maps one row of tb_onemap4_overlay_cache to one node of a user's overlay tree. Each row stores
 * its own id and its parent's id in pid, so the flat table describes a hierarchy whose roots have
 * pid "-1". Besides naming and ordering the node, a row holds a node type, a data type, JSON
 * display settings, an optional link to a service resource and an offline WKT string. The service
 * reads the rows as a flat list and links them through the in-memory children list.
 */
package com.garralin.ns.onemap.overlay.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

/**
 * The getters Lombok generates are what the service's lambda query wrappers resolve to columns,
 * through the TableField names above each field.
 */
@Getter
@Setter
@TableName("tb_onemap4_overlay_cache")
@ApiModel(value="叠加缓存", description="")
public class TbOverlayCache implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * ID
     */
    @TableId(value = "f_id", type = IdType.AUTO)
    private String id;

    /**
     * 父节点ID 根节点为-1
     */
    @ApiModelProperty(value = "父节点ID")
    @TableField("f_pid")
    private String pid;

    /**
     * 用户id
     */
    @ApiModelProperty(value = "用户ID")
    @TableField("f_userid")
    private String userid;

    /**
     * 节点名称
     */
    @ApiModelProperty(value = "节点名称", example = "")
    @TableField("f_name")
    private String name;

    /**
     * 节点类型(1 组节点 2.数据节点）
     */
    @ApiModelProperty(value = "节点类型( 1 组节点  2.数据节点）", required = true)
    @TableField("f_nodetype")
    private Integer nodetype;

    /**
     * 数据类型(1 服务资源 2.第三方服务 3.离线文件）
     */
    @ApiModelProperty(value = "数据类型( 1 服务资源  2.第三方服务 3.离线文件）")
    @TableField("f_datatype")
    private Integer datatype;

    /**
     * 	图层四至、最大最小层级等参数（json）
     */
    @ApiModelProperty(value = "图层四至、最大最小层级等参数（json）", example = "")
    @TableField("f_datarender")
    private String datarender;
    
    /**
     * 服务资源节点关联ID
     */
    @ApiModelProperty(value = "服务资源节点关联ID", example = "")
    @TableField("f_objectid")
    private String objectid;

    /**
     * 1 正式授权，0 临时授权
     */
    @ApiModelProperty(value = "是否临时授权(1正式授权，0临时授权）", example = "")
    @TableField("f_tempauthorization")
    private Integer tempauthorization;
    
    /**
     * 第三方服务地址
     */
    @ApiModelProperty(value = "第三方服务地址", example = "")
    @TableField("f_servertype")
    private String servertype;

    /**
     * 数据范围X最小值
     */
    @ApiModelProperty(value = "数据范围X最小值", example = "")
    @TableField("f_serverurl")
    private String serverurl;

    /**
     * 服务WKT
     */
    @ApiModelProperty(value = "离线文件解析wkt字符串", example = "")
    @TableField("f_offlinewkt")
    private String offlinewkt;
    
    /**
     * 离线文件设置
     */
    @ApiModelProperty(value = "图层颜色、透明度、线宽等设置（json）", example = "")
    @TableField("f_offlinesetting")
    private String offlinesetting;

    /**
     * 排序值
     */
    @ApiModelProperty(value = "排序值", example = "")
    @TableField("f_sort")
    private Integer sort;

    /**
     * This is not a column (exist = false), so MyBatis-Plus neither reads nor writes it. It is
     * filled only in memory by the service's tree build, and stays null on rows loaded any other
     * way.
     */
    @TableField(exist = false)
    private List<TbOverlayCache> children;

}

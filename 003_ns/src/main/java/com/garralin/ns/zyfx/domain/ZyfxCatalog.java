/*
 * Maps one row of table tb_zyfx_catalog through MyBatis-Plus to a node of a catalog tree, and also
 * serves as the Swagger API model for it. Lombok's @Data generates the accessors, equals and
 * hashCode. Fields bound to f_ columns are stored. Fields marked exist = false are filled only in
 * memory, such as the child nodes in children and the linked ZyfxObject items in catalogObjects.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@TableName("tb_zyfx_catalog")
@Data
@ApiModel
public class ZyfxCatalog implements Serializable {

    /**
     * IdType.INPUT means MyBatis-Plus generates no key, so the id must be set before insert even
     * though the API model tells clients to leave it empty on create.
     */
    @TableId(value = "f_id",type=IdType.INPUT)
    @ApiModelProperty(value = "id,新增不填", required = false)
    private String id;

    /**
     * The API example marks a root node with pid "-1".
     */
    @TableField("f_pid")
    @ApiModelProperty(value = "父id,没有填-1", required = true,example="-1")
    private String pid;


    @TableField("f_level")
    @ApiModelProperty(value = "级别", required = false,hidden=true)
    private Integer level;

    @TableField("f_imgid")
    @ApiModelProperty(value = "图片id", required = false,hidden = true)
    private String imgid;

    @TableField("f_logoid")
    @ApiModelProperty(value = "logoid", required = false,hidden = true)
    private String logoid;

    @TableField("f_name")
    @ApiModelProperty(value = "目录名称", required = true)
    private String name;

    @TableField("f_bm")
    @ApiModelProperty(value = "编码", required = false)
    private String bm;

    /**0 目录  1数据节点*/
    @TableField("f_nodetype")
    @ApiModelProperty(value = "节点类型（0 目录 1数据节点）", required = true,example="1")
    private Integer nodetype = 0;

    /**1.数据集节点 2.服务集节点  3.工具集节点*/
    @TableField("f_grouptype")
    @ApiModelProperty(value = "分组类型（1.数据集节点 2.服务集节点  3.工具集节点 不同方案根据不同业务类型自定义分组类型）", required = true,example="1")
    private Integer grouptype = 0;

    /**节点编码（从根目录开始自动编码，子节点按照添加时间递增编码，参考行政区编码*/
    @TableField("f_code")
    @ApiModelProperty(value = "节点编码（从根目录开始自动编码，子节点按照添加时间递增编码，参考行政区编码），新增不用填", required = false,hidden=true)
    @JsonIgnore
    private String code;

    /**
     * Sort is hidden from the API docs, so clients are not shown it as an input.
     */
    @TableField("f_sort")
    @ApiModelProperty(value = "排序", required = false,hidden=true)
    private Integer sort;

    @TableField("f_schemeid")
    @ApiModelProperty(value = "方案id", required = true)
    private String schemeid;

    /**
     * Jackson ignores oid on both input and output; its Swagger label is the same as schemeid's.
     */
    @TableField("f_oid")
    @ApiModelProperty(value = "方案id",hidden = true)
    @JsonIgnore
    private String oid;

    @TableField("f_bz")
    @ApiModelProperty(value = "备注信息", required = false)
    private String bz;

    /**
     * The Java name otherparams differs from its column f_params, so query wrappers must use the
     * column name.
     */
    @TableField("f_params")
    @ApiModelProperty(value = "扩展信息,son存储", required = false)
    private String otherparams;

    @TableField(exist = false)
    private String gs;

    @TableField(exist = false)
    private String version;

    @TableField(exist = false)
    private String lb;

    @TableField(exist = false)
    private Integer kflx;

    @TableField(exist = false)
    private Integer gxlx;

    @TableField(exist = false)
    private String hjdwid;

    /**
     * A primitive long defaults to 0, so objectCount is never null even when no count is set; it
     * is not stored.
     */
    @TableField(exist = false)
    @ApiModelProperty(value = "绑定对象数量", example="1",hidden = true)
    private long objectCount;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Holds the subtree of this node in memory only; there is no column for it.
     */
    @TableField(exist = false)
    @ApiModelProperty(hidden=true)
    private List<ZyfxCatalog> children;

    @TableField(exist = false)
    @ApiModelProperty(hidden=true)
    private List<ZyfxObject> catalogObjects;



}

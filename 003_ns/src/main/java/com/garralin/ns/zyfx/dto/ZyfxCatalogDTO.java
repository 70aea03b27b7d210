/*
 * Carries one catalog node's fields between API clients and the service layer, with Lombok
 * generating accessors, equals, hashCode and toString. Swagger annotations document each field and
 * hide imgid, code, sort and oid from the generated API docs.
 */
package com.garralin.ns.zyfx.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel
@Data
public class ZyfxCatalogDTO {

    @ApiModelProperty(value = "id,新增不填", required = false)
    private String id;

    /**
     * Per the API doc, -1 marks a node that has no parent.
     */
    @ApiModelProperty(value = "父id,没有填-1", required = true, example = "-1")
    private String pid;

    @ApiModelProperty(value = "图片id", required = false, hidden = true)
    private String imgid;

    @ApiModelProperty(value = "目录名称", required = true)
    private String name;

    @ApiModelProperty(value = "编码", required = false)
    private String bm;

    /**
     * Defaults to 0 when the request omits it, even though the documented example is 1.
     */
    @ApiModelProperty(value = "节点类型（0 目录 1数据节点）", required = true, example = "1")
    private Integer nodetype = 0;

    /**
     * Also defaults to 0 when omitted.
     */
    @ApiModelProperty(value = "分组类型（1.数据集节点 2.服务集节点  3.工具集节点 不同方案根据不同业务类型自定义分组类型）", required = true, example = "1")
    private Integer grouptype = 0;

    /**
     * Jackson skips this field when reading and writing JSON, so clients can neither send nor
     * receive it.
     */
    @JsonIgnore
    @ApiModelProperty(value = "节点编码（从根目录开始自动编码，子节点按照添加时间递增编码，参考行政区编码），新增不用填", hidden = true)
    private String code;

    @ApiModelProperty(value = "排序", hidden = true)
    private Integer sort;

    @ApiModelProperty(value = "方案id", required = true)
    private String schemeid;

    @ApiModelProperty(value = "方案id", hidden = true)
    private String oid;

    @ApiModelProperty(value = "备注信息", required = false)
    private String bz;

    @ApiModelProperty(value = "扩展信息,son存储", required = false)
    private String otherparams;
}

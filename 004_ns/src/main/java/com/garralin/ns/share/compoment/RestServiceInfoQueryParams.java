/*
 * Paged query parameters for listing REST services. It extends PageQureyParam with filters by
 * type, name, favourites, group, label, catalog node, catalog, region, year and secrecy level,
 * plus a sort column and direction. Lombok's Data generates the getters, setters, equals, hashCode
 * and toString, and NoArgsConstructor lets a framework build the object empty and fill it through
 * setters.
 */
package com.garralin.ns.share.compoment;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述：restService分页查询参数类
 */
@ApiModel(value = "服务分页查询参数", description = "服务申请分页查询参数")
@Data
@NoArgsConstructor
public class RestServiceInfoQueryParams extends PageQureyParam {
    @ApiModelProperty(value = "服务类型：4代表数据，5代表分析服务，6代表组件服务", example = "4", required = true)
    private Integer type;
    @ApiModelProperty(value = "名称：模糊查找", example = "10", required = false)
    private String name;
    @ApiModelProperty(value = "名称：只查询用户收藏的服务，设置为1起作用，0不起作用，默认值为0", example = "0", required = false)
    private Integer isCollect = 0;
    @ApiModelProperty(value = "指定的组id", example = "1238799087", required = false)
    private String groupId;
    @ApiModelProperty(value = "指定的标签id", example = "1238799087", required = false)
    private String labelId;
    /**
     * Hidden from the generated Swagger documentation, so clients are not shown this field, though
     * it is still a normal property with accessors.
     */
    @ApiModelProperty(hidden = true)
    private String userId;
    @ApiModelProperty(value = "只查询指定目录节点下的服务", example = "1238799087", required = false)
    private String catalogNodeId;
    @ApiModelProperty(value = "将指定目录节点id的服务排除掉", example = "1238799087", required = false)
    private String notInCatalogNodeId;
    @ApiModelProperty(value = "指定目录id", example = "1238799087", required = false)
    private String catalogId;
    @ApiModelProperty(value = "排序字段，" +
            "f_groupid，" +
            "f_name，" +
            "f_createtime，" +
            "f_method，" +
            "f_count，" +
            "f_year，" +
            "f_produceunit，" +
            "f_producetime，" +
            "f_secret," +
            "f_dataservicetype," +
            "f_count", example = "f_name", required = false)
    private String order;
    @ApiModelProperty(value = "排序方法：ASC,DESC", example = "1238799087", required = false)
    private String orderType;
    @ApiModelProperty(value = "数组，指定行政区划内的数据", example = "", required = false)
    private List<String> xzqdmList;
    @ApiModelProperty(value = "数组，指定的生产时间内进行过滤", example = "", required = false)
    private List<String> yearList;
    @ApiModelProperty(value = "查询指定密级的服务,0:公开,1:秘密,2:机密,3:绝密", example = "", required = false)
    private Integer secret;
    /**
     * The same 0 to 3 codes as secret, but this field holds several levels at once where secret
     * holds one.
     */
    @ApiModelProperty(value = "查询指定密级的服务,0:公开,1:秘密,2:机密,3:绝密", example = "", required = false)
    private List<Integer> secretList;
    /**
     * The fields from here to the end have no ApiModelProperty, so the generated documentation
     * gives them no description, but Lombok still generates their accessors.
     */
    private List<String> catalogNodeIdList;
    private List<String> groupIdList;
    private Integer isInCatalog;
    private String serviceId;
    private String xzqCode;
}

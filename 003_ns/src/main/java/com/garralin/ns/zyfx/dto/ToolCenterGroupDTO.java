/*
 * Carries one group ID with its toolset IDs, with Lombok @Data generating the accessors, equals,
 * hashCode and toString.
 */
package com.garralin.ns.zyfx.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
@ApiModel("工具集分组DTO")
public class ToolCenterGroupDTO {

    @ApiModelProperty("分组ID")
    private String groupId;

    /**
     * No initializer, so this stays null until set.
     */
    @ApiModelProperty("工具集ID列表")
    private List<String> toolsetIds;
}

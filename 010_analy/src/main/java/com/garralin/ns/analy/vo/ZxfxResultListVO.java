/*
 * Serializable result node with Lombok-generated accessors, constructors and builder; nodes nest
 * through children to form a tree of typed, named, grouped results.
 */
package com.garralin.ns.analy.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * @Title: ZxfxResultListVO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ApiModel("结果列表")
public class ZxfxResultListVO implements Serializable {


    @ApiModelProperty(value = "结果类型，枚举值：Table/File/Directory")
    private String resultType;

    @ApiModelProperty(value = "结果名称")
    private String resultName;

    @ApiModelProperty(value = "结果值")
    private String resultValue;

    @ApiModelProperty(value = "分组")
    private String group;

    private String dkKey;

    private String datasetId;

    private String fullPath;

    private String relativePath;

    /**
     * Same type as the enclosing class, so results nest to any depth; null when not set by builder
     * or setter.
     */
    private List<ZxfxResultListVO> children;


}

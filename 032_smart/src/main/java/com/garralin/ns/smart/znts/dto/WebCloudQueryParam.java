/*
 * Carries the input of a cloud query request: a required WKT geometry string plus optional height,
 * width, group and layer list, with Lombok generating accessors, builder and constructors.
 */
package com.garralin.ns.smart.znts.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description webCloudQuery接口入参
 *
 **/
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WebCloudQueryParam implements Serializable {
    private static final long serialVersionUID = 8508747482760316129L;

    /**
     * NotBlank rejects null, empty or whitespace-only text, but only when this object is put
     * through bean validation.
     */
    @ApiModelProperty(value = "wkt 字符串",required = true)
    @NotBlank
    private String wkt;

    @ApiModelProperty(value = "高度")
    private Integer height;

    @ApiModelProperty(value = "宽度")
    private Integer width;

    @ApiModelProperty(value = "分组（高级查询、时序查询等）")
    private String group;

    @ApiModelProperty(value = "单图层或多图层（如自然保护区分析,基准地价分析,矿业权探矿权,城乡规划分析等）多图层用英文逗号隔开")
    private String layers;
}

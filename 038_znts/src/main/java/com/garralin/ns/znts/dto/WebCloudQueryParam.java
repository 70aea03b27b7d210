/*
 * Holds the input of a cloud query as a Lombok bean with a builder and both constructors, so it
 * can be bound, built or serialized.
 */
package com.garralin.ns.znts.dto;

import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 地质云查询入参
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class WebCloudQueryParam implements Serializable {

    private static final long serialVersionUID = 8508747482760316129L;

    /**
     * Bean validation rejects this field when it is null or only whitespace. The other fields may
     * stay null.
     */
    @ApiModelProperty(value = "wkt 字符串", required = true)
    @NotBlank
    private String wkt;

    @ApiModelProperty(value = "高度")
    private Integer height;

    @ApiModelProperty(value = "宽度")
    private Integer width;

    @ApiModelProperty(value = "分组（高级查询、时序查询等）")
    private String group;
}

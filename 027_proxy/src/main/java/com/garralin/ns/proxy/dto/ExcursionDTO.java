/*
 * Carries tile x, y, level, width and height plus three flags that default to false when not
 * supplied.
 */
package com.garralin.ns.proxy.dto;

import lombok.Data;

/**
 * 偏移瓦片请求参数
 */
@Data
public class ExcursionDTO {

    private Integer x;

    private Integer y;

    private Integer level;

    private Integer width;

    private Integer height;

    private Boolean cache = false;

    private Boolean mask = false;

    private Boolean exception = false;
}

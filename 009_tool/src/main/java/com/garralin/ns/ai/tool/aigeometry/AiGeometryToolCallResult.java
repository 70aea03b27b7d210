/*
 * Lombok @Data holder with no logic; shape, location and the place fields stay strings, and
 * relationType is a geodb SpatialRelationType.
 */
package com.garralin.ns.ai.tool.aigeometry;

import com.garralin.adf.gis.geodb.filter.SpatialRelationType;

import lombok.Data;

/**
 * 从用户问题中解析出的空间范围: 行政区或地名地址(含缓冲)
 */
@Data
public class AiGeometryToolCallResult {
    private Boolean isXzq;
    private String shape;
    private SpatialRelationType relationType;
    private String address;
    private String location;
    private String name;
}

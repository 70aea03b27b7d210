/*
 * Serializable value holding an id and a name; Lombok generates the accessors, equals, hashCode
 * and toString.
 */
package com.garralin.ns.geo.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 分析引擎中的一个行政区数据版本（区划组），由 RegionAnalysisEngineServiceImpl.getRegionVersions 列出；id 即各查询的 groupId。
 */
@Data
public class RegionVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}

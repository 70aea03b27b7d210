/*
 * Holds cloud query values as mutable fields; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, and no validation is applied here.
 */
package com.garralin.ns.znts.dto;

import lombok.Data;

/**
 * 云上查询参数
 */
@Data
public class CloudQueryParamDTO {
    /** 影像服务ID/功能ID */
    private String id;

    private String missionId;

    private Double mj;
    private Integer height;
    private Integer width;

    /** 分析类型 */
    private String analyzetype;

    /** 分析展示方式 */
    private String anlysedisplay;

    /**
     * These ranges are kept as unparsed strings.
     */
    private String range;
    private String sourceRange;
    private String range2000;

    /** 经度 */
    private String lon;

    /** 纬度 */
    private String lat;
}

/*
 * Lombok's @Data gives this set of query parameters getters, setters, equals, hashCode and
 * toString; longitude and latitude are kept as strings.
 */
package com.garralin.ns.smart.znts.dto;

import lombok.Data;

@Data
public class CloudQueryParamDTO {
    private String id;
    private String missionId;
    private Double mj;
    private Integer height;
    private Integer width;
    private String analyzetype;
    private String anlysedisplay;
    private String range;
    private String sourceRange;
    private String range2000;
    private String lon;
    private String lat;
}

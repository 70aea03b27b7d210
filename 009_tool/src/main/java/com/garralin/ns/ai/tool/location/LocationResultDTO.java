/*
 * location starts as an empty Location, so it is non-null unless set to null; lon and lat are
 * nullable Doubles.
 */
package com.garralin.ns.ai.tool.location;

import lombok.Data;

/**
 * 地名地址查询结果
 */
@Data
public class LocationResultDTO {
    private Location location = new Location();
    private String address;
    private String name;
    private String oid;
    private String shape;

    @Data
    public static class Location {
        private Double lon;
        private Double lat;
    }
}

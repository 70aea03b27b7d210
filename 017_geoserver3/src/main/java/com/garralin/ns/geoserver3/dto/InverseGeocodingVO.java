/*
 * A Lombok bean holding a reverse-geocoding result as three strings.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 逆地理编码结果（地名、区县、乡镇）
 */
@Data
public class InverseGeocodingVO {
    private String name;
    private String district;
    private String township;
}

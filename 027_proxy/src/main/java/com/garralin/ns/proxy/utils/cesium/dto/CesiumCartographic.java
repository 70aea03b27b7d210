/*
 * Holds a position's longitude and latitude in radians as primitive doubles.
 */
package com.garralin.ns.proxy.utils.cesium.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 经纬度(弧度)
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CesiumCartographic {

    private double longitude;

    private double latitude;
}

/*
 * Holds a tile's column x and row y as nullable Integers, with Lombok accessors.
 */
package com.garralin.ns.proxy.utils.cesium.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 瓦片行列号(x 列，y 行)
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CesiumCartesian2 {

    private Integer x;

    private Integer y;
}

/*
 * One zoom level of a tiling scheme: its id, scale and resolution.
 */
package com.garralin.adf.gis.tile.meta;

import lombok.Data;

/**
 * 瓦片层级信息
 */
@Data
public class LODInfo {
    private Integer levelID;
    private Double scale;
    private Double resolution;
}

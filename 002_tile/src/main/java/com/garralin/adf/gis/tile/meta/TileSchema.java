/*
 * Tiling scheme: origin, tile width and height in pixels, dpi, spatial reference and the list of
 * levels.
 */
package com.garralin.adf.gis.tile.meta;

import java.util.List;
import lombok.Data;

/**
 * 瓦片方案
 */
@Data
public class TileSchema {
    private Double originX;
    private Double originY;
    private Integer width;
    private Integer height;
    private Integer dpi;
    private SpatialReference spatialReference;
    private List<LODInfo> lodInfos;
}

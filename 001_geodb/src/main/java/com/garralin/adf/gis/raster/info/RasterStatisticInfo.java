/*
 * Per-band minimum, maximum, mean and standard deviation, each null until set.
 */
package com.garralin.adf.gis.raster.info;

import lombok.Data;

/**
 * 波段统计信息
 */
@Data
public class RasterStatisticInfo {
    private Double minValue;
    private Double maxValue;
    private Double meanValue;
    private Double stdValue;
}

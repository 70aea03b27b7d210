/*
 * Mutable raster summary with Lombok accessors: band count, pixel type, resolutions, invalid
 * values, extent, spatial reference, per-band statistics and storage location, all null until set.
 */
package com.garralin.adf.gis.raster.info;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import lombok.Data;

/**
 * 栅格信息
 */
@Data
public class RasterInfo {
    private Integer bandCount;
    private PixelDataType pixelDataType;
    private Double xResolution;
    private Double yResolution;
    private Boolean hasInvalidValue;
    private Double[] invalidValue;
    private IEnvelope extent;
    private ISpatialReferenceSystem spatialReferenceSystem;
    private RasterStatisticInfo[] statisticInfos;
    private RasterStorageInfo storageInfo;
}

/*
 * A raster source that describes itself through a RasterInfo summary.
 */
package com.garralin.adf.gis.raster;

import com.garralin.adf.gis.raster.info.RasterInfo;

/**
 * 栅格数据集
 */
public interface IRasterDataset {

    RasterInfo getRasterInfo();
}

package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.geometry.IEnvelope;
import com.garralin.adf.gis.basic.geometry.IGeometry;
import com.garralin.adf.gis.basic.geometry.ISpatialReferenceSystem;
import com.garralin.adf.gis.raster.IRasterDataset;
import com.garralin.adf.gis.raster.info.RasterStorageInfo;

/**
 * 镶嵌数据集
 */
public interface IMosaicDataset extends IGeoDataset, IRasterDataset {

    /**
     * 获取空间参考系
     *
     * @return ISpatialReferenceSystem
     */
    ISpatialReferenceSystem getSpatialReferenceSystem();

    /**
     * 获取范围
     *
     * @return IEnvelope
     */
    IEnvelope getExtent();

    // region 要素对象

    /**
     * 获取镶嵌目录
     */
    IFeatureClass getCatalog();

    /**
     * 获取镶嵌覆盖边界
     */
    IFeatureClass getBoundary();

    // endregion

    // region 数据操纵

    /**
     * 更新范围
     *
     * @return IEnvelope
     */
    IEnvelope updateExtent();

    /**
     * 修改范围
     *
     * @param extent 新范围
     * @return boolean
     */
    boolean changeExtent(final IEnvelope extent);

    /**
     * 添加影像数据（路径）
     *
     * @param path               影像路径
     * @param calculateStatistic 是否更新影像数据集统计值
     */
    boolean addRaster(final String path, boolean calculateStatistic);

    /**
     * 添加影像数据
     *
     * @param dataset            影像数据集
     * @param calculateStatistic 是否更新影像数据集统计值
     */
    boolean addRaster(final IRasterDataset dataset, boolean calculateStatistic);

    /**
     * 添加影像数据
     *
     * @param dataset            影像数据集
     * @param footprint          推荐范围
     * @param calculateStatistic 是否更新影像数据集统计值
     * @return 该影像数据集在镶嵌数据集中的id
     */
    int addRaster(IRasterDataset dataset, IGeometry footprint, Boolean calculateStatistic);

    /**
     * 重新计算空间分辨率范围
     */
    boolean calculateCellSizeRanges();

    /**
     * 更新镶嵌的存储信息
     *
     * @param information 存储信息
     */
    boolean updateRasterStorageInfo(RasterStorageInfo information);

    // endregion

}

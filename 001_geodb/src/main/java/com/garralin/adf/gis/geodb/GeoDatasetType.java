/*
 * Enumerates dataset kinds, each pairing a Chinese display description with an integer code. The
 * codes do not follow declaration order; GroupDataset, for example, is 11.
 */
package com.garralin.adf.gis.geodb;

import com.garralin.adf.gis.basic.IEnum;

/**
 * 数据集类型
 */
public enum GeoDatasetType implements IEnum {
    /**
     * 未知类型
     */
    Unknown("未知类型", 0),

    /**
     * 分组数据集
     */
    GroupDataset("分组数据集", 11),

    /**
     * 要素数据集
     */
    FeatureDataset("要素数据集", 1),

    /**
     * 要素类
     */
    FeatureClass("要素类", 2),

    /**
     * 镶嵌数据集
     */
    MosaicDataset("镶嵌数据集", 6),

    /**
     * 表
     */
    Table("表格", 3),

    /**
     * 视图
     */
    TableView("视图", 7);

    GeoDatasetType(final String description, final int value) {
        this.value = value;
        this.description = description;
    }

    private final int value;

    private final String description;

    @Override
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return description;
    }

    public static GeoDatasetType getByValue(Integer type) {
        // Codes with no constant, such as 5, resolve to Unknown, which itself carries code 0.
        return IEnum.getByValue(GeoDatasetType.class, type).orElse(Unknown);
    }
}

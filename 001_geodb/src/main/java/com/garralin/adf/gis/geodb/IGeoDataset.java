/*
 * Declares what every dataset in a workspace offers: naming, type, parent and child datasets,
 * deletion, renaming of the alias, and count and size figures.
 */
package com.garralin.adf.gis.geodb;

import java.util.List;

/**
 * 地理数据集
 */
public interface IGeoDataset {

    IFeatureWorkspace getWorkspace();

    String getName();

    String getAliasName();

    String getFullName();

    GeoDatasetType getType();

    String getParentDatasetName();

    List<IGeoDataset> getSubsets();

    boolean canDelete();

    boolean delete();

    boolean alterAliasName(String newAliasName);

    Long getDataCount();

    Long getDataSize();
}

package com.garralin.adf.gis.geodb;

import java.util.List;

/**
 * 表示拥有 IGeoDataset 对象的工作空间，操作按数据库进行管理
 */
public interface IPgWorkspace {

    /**
     * Sets whether this workspace uses its meta table.
     */
    void setUseMetaTable(boolean useMetaTable);

    /**
     * 获取数据库名称
     *
     * @return List<String>
     */
    List<String> getDatabaseNames();

    /**
     * 获取数据库中的schema名称
     *
     * @return List<String>
     */
    List<String> getSchemaNames();

    /**
     * Synchronizes one dataset by name. The overload below takes full registration parameters
     * instead.
     */
    void synchronize(String datasetName);

    /**
     * 同步数据集
     *
     * @param param 数据集内容
     */
    void synchronize(RegisterDatasetParams param);

    /**
     * 获取指定schema内符合类型的所有数据集
     *
     * @param schemaName schema名称
     * @param datasetType 数据集类型
     * @return List<IGeoDataset>
     */
    List<IGeoDataset> getDatasets(String schemaName, GeoDatasetType... datasetType);
}

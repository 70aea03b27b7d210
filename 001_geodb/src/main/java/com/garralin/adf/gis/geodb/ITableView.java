package com.garralin.adf.gis.geodb;

/**
 * 表视图
 */
public interface ITableView extends IGeoDataset{

    /**
     * The SQL that defines the view, which updateView replaces.
     */
    String getDefinitionSql();

    FeatureType getFeatureType();

    /**
     * 更新视图sql
     * @param sql 视图定义sql
     */
    boolean updateView(String sql);
}

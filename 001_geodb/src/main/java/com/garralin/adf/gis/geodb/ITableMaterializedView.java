/*
 * Adds a single refresh operation on top of the table view contract.
 */
package com.garralin.adf.gis.geodb;

/**
 * 物化视图
 */
public interface ITableMaterializedView extends ITableView {

    void RefreshView();


}

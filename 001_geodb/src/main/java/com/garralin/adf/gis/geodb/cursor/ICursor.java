/*
 * Declares a row cursor over a table that yields rows one at a time and can insert, update or
 * delete through the same handle until it is released.
 */
package com.garralin.adf.gis.geodb.cursor;

import com.garralin.adf.gis.geodb.ITable;
import com.garralin.adf.gis.geodb.field.IFields;

/**
 * 行游标（查询、插入、更新）
 */
public interface ICursor {

    ITable getTable();

    IFields getFields();

    IRow nextRow();

    boolean insertRow(IRow row);

    boolean updateRow(IRow row);

    boolean deleteRow();

    void release();
}

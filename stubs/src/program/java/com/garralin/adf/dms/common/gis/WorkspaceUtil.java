// Stand-in for the maker's class WorkspaceUtil.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;

public class WorkspaceUtil {

    /** Local file geodatabases (shp folders, gdb) are opened by the GIS engine; this stand-in has none. */
    public static IFeatureWorkspace openLocalFileGeodatabase(String path) {
        throw new UnsupportedOperationException("本地文件数据库不可用:" + path);
    }
}

// Stand-in for the maker's class WorkspaceUtil: opens a local folder of shapefiles as a feature workspace.
package com.garralin.adf.dms.common.gis;

import com.garralin.adf.gis.geodb.IFeatureWorkspace;

import java.io.File;

public class WorkspaceUtil {

    /** The path is a folder of shapefiles or a file inside one (e.g. "/data/a.shp" opens "/data"); other geodatabases are not read. */
    public static IFeatureWorkspace openLocalFileGeodatabase(String path) {
        File file = new File(path);
        File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
        if (folder == null || !folder.isDirectory()) {
            throw new IllegalArgumentException("本地文件数据库不存在:" + path);
        }
        return new ShpWorkspace(folder);
    }
}

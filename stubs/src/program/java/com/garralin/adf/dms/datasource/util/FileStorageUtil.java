// Stand-in for the maker's class FileStorageUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.fs.IFileStorage;

public class FileStorageUtil {

    /** The file store of a data source: a local folder at the source's url. */
    public static IFileStorage openFileStorage(DataSourceDTO dataSource) {
        return new com.garralin.adf.gis.fs.LocalFileStorage(dataSource.getUrl());
    }
}

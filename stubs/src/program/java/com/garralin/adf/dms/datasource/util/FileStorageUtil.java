// Stand-in for the maker's class FileStorageUtil.
package com.garralin.adf.dms.datasource.util;

import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.gis.fs.IFileStorage;

public class FileStorageUtil {

    /** File stores (local folders, MinIO) belong to the GIS engine; this stand-in has none. */
    public static IFileStorage openFileStorage(DataSourceDTO dataSource) {
        throw new UnsupportedOperationException("文件存储不可用:" + dataSource.getKey());
    }
}

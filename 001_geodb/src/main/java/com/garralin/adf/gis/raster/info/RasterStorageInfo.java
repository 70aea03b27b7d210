/*
 * Where a raster file is stored: type, url and login credentials.
 */
package com.garralin.adf.gis.raster.info;

import lombok.Data;

/**
 * 栅格文件存储信息
 */
@Data
public class RasterStorageInfo {
    private String type;
    private String url;
    private String userName;
    private String password;
}

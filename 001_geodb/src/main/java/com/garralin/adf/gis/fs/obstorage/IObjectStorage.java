package com.garralin.adf.gis.fs.obstorage;

import com.garralin.adf.gis.fs.IFileStorage;

/**
 * 对象存储（文件夹以分隔符结尾的键表示）
 */
public interface IObjectStorage extends IFileStorage {
}

/*
 * A file or folder inside a storage, addressed by its path from the storage root.
 */
package com.garralin.adf.gis.fs;

import java.io.InputStream;

/**
 * 文件集（文件或文件夹）
 */
public interface IFileset {

    /** 存储内的完整路径（相对存储根，分隔符为存储的分隔符） */
    String getFullPath();

    /** 所在文件夹；存储根本身为 null */
    IFileset getParentFile();

    InputStream openFileStream();
}

package com.garralin.adf.gis.fs;

import java.io.InputStream;

/**
 * 文件存储（文件集的容器）
 */
public interface IFileStorage {

    /** 路径分隔符 */
    String getSeparator();

    /** 取路径（存储内的相对路径，或以存储根开头的完整路径）处的文件集；不存在时为 null */
    IFileset getFile(String path);

    /** 把流写到路径处；overwrite 为 false 且文件已存在时失败 */
    void upload(InputStream inputStream, String path, boolean overwrite);

    void close();
}

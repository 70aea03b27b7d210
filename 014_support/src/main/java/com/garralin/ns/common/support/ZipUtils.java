/*
 * Zips a source directory into a zip file through Hutool's ZipUtil.
 */
package com.garralin.ns.common.support;

import cn.hutool.core.util.ZipUtil;

/**
 * 压缩工具
 */
public class ZipUtils {

    /**
     * 将目录压缩为zip文件
     */
    public void doZip(String srcDir, String zipPath) {
        ZipUtil.zip(srcDir, zipPath);
    }
}

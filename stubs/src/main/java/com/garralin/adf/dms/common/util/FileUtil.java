// Stand-in for the maker's class FileUtil.
package com.garralin.adf.dms.common.util;

import java.io.File;

public class FileUtil {

    public static String getFileNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

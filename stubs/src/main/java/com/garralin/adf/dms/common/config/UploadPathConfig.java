// Stand-in for the maker's class UploadPathConfig.
package com.garralin.adf.dms.common.config;

import java.io.File;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UploadPathConfig {

    private static String uploadPath = System.getProperty("java.io.tmpdir");

    @Value("${upload.path:${java.io.tmpdir}}")
    public void setUploadPath(String path) {
        uploadPath = path;
    }

    /** An upload's relative path resolved under the upload folder; absolute paths stay. */
    public static String getFileFullPath(String relativePath) {
        File file = new File(relativePath);
        return file.isAbsolute() ? file.getPath() : new File(uploadPath, relativePath).getPath();
    }
}

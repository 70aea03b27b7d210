// Stand-in for the maker's class FileDTO.
package com.garralin.adf.dms.datasource.dto.file;

import lombok.Data;

@Data
public class FileDTO {
    private String name;
    private String relativePath;
    private String fullPath;
    private Boolean isDirectory;
    private Long size;
}

// Stand-in for the maker's class SelectFileDataDTO.
package com.garralin.adf.dms.datasource.dto.file;

import lombok.Data;

@Data
public class SelectFileDataDTO {
    private String dsKey;
    private String relativePath;
}

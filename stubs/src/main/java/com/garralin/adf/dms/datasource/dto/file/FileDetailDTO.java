// Stand-in for the maker's class FileDetailDTO.
package com.garralin.adf.dms.datasource.dto.file;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class FileDetailDTO extends FileDTO {
}

// Stand-in for the maker's class ExportParamsDTO.
package com.garralin.webstore.export.dto;

import com.garralin.webstore.export.constant.ExportDataTypeEnum;
import com.garralin.webstore.export.constant.ExportTypeEnum;
import lombok.Data;

@Data
public class ExportParamsDTO {
    private String taskName;
    private String taskDesc;
    private ExportDataTypeEnum dataType;
    private ExportTypeEnum exportType;
}

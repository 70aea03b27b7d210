// Stand-in for the maker's class ExportTaskDTO.
package com.garralin.webstore.export.dto;

import lombok.Data;

@Data
public class ExportTaskDTO {
    private Integer id;
    private String name;
    private Integer status;
    private Integer progSuccess;
    private Integer progTotal;
}

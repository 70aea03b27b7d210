// Stand-in for the maker's class ExportTask.
package com.garralin.webstore.export.entity;

import java.util.Date;
import lombok.Data;

@Data
public class ExportTask {
    private Integer id;
    private String name;
    private String desc;
    private Integer dataType;
    private Integer exportType;
    private Integer status;
    private Integer progSuccess;
    private Integer progTotal;
    private Date createTime;
}

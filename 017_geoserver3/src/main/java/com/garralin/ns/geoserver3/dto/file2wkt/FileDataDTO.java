/*
 * A parsed project file: project info plus its extent as four boxed doubles.
 */
package com.garralin.ns.geoserver3.dto.file2wkt;

import lombok.Data;

/**
 * 项目范围文件解析结果
 */
@Data
public class FileDataDTO {
    private XmxxDTO xmxx;
    private Double xmin;
    private Double xmax;
    private Double ymin;
    private Double ymax;
}

/*
 * An export request holding a file name, a file type, and blocks. Each block is one WKT string
 * with its wkid.
 */
package com.garralin.ns.geoserver3.dto;

import java.util.List;

import lombok.Data;

/**
 * 图形导出参数
 */
@Data
public class WktExportDTO {
    private String fileName;
    /** 导出类型，如 .shp */
    private String fileType;
    private List<BlockDTO> blocks;

    @Data
    public static class BlockDTO {
        private String wkt;
        private Integer wkid;
    }
}

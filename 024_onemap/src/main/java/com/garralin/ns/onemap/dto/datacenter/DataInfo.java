/*
 * Describes one table of a data source by its name, alias and geometry type, and objects made
 * through the builder keep dataType as "table" unless it is set.
 */
package com.garralin.ns.onemap.dto.datacenter;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

// 表具体信息
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DataInfo {
    @Builder.Default
    private String dataType = "table"; // 图层类型
    private String name;
    private String alisaname;
    private String geometryType; // 几何类型

    /**
     * Sets dataType back to "table" before storing the name.
     */
    public void addTable(String name) {
        this.dataType = "table";
        this.name = name;
    }
}

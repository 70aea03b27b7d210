/*
 * Lombok-built description of a spatial layer: its data source, name, geometry type and spatial
 * reference, plus which fields hold the parcel code, area and shape.
 */
package com.garralin.ns.kjgh.domain.plananalysis;

import com.garralin.ns.kjgh.entity.db.MyDataSource;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class PlanAnalysisFeatureClass {
    private MyDataSource ds;//数据源信息
    private String featureClassName;//要素类名称
    private Integer geometryType;//几何类型
    private Integer srid;//空间参考
    private String keyFieldName;//图斑编码字段名
    private String areaFieldName;//面积字段名
    private String shapeFieldName;//图形字段名
}

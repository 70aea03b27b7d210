/*
 * Lombok value object describing one feature class to analyse: the data source it lives in, its
 * name, geometry type and SRID, and the names of its key, area and shape fields.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PlanAnalysisFeatureClass {

    private MyDataSource ds;
    private String featureClassName;
    private Integer geometryType;
    private Integer srid;
    private String keyFieldName;
    private String areaFieldName;
    private String shapeFieldName;

}

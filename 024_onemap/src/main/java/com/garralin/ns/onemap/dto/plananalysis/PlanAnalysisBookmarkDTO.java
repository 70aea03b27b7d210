/*
 * Carries one plan analysis map bookmark as plain string fields, with Lombok-generated accessors,
 * builder, and no-arg and all-args constructors.
 */
package com.garralin.ns.onemap.dto.plananalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 规划分析地图书签
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlanAnalysisBookmarkDTO {

    private String id;

    private String xmbh;

    private String xmmc;

    private String area;

    private String ydlx;

    private String layers;

}

/*
 * Lombok data object carrying a plan-analysis bookmark as six String fields, created through the
 * builder or either constructor.
 */
package com.garralin.ns.kjgh.dto.plananalysis;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class PlanAnalysisBookmarkDTO {

    private String id;

    private String xmbh;

    private String xmmc;

    private String area;

    private String ydlx;

    private String layers;
}

/*
 * Holds the result of one siting analysis: an id plus a list of per-record ResultInfo entries.
 * Lombok generates the builders, the constructors, the accessors and equals/hashCode.
 */
package com.garralin.ns.kjgh.domain.sitinganalysis;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
public class SitingAnalysisResult {
    private String analysisId;

    private List<ResultInfo> resultInfos;

    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class ResultInfo {
        private Integer index;

        private String bsm;

        private String wkt;

        private String xzqdm;

        private String flmc;

        private String zygtyt;

        private String zygktq;

        private Double mj;
    }
}

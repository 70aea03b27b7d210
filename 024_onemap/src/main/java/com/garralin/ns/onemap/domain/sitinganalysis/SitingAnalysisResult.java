/*
 * Plain Lombok data object that pairs an analysis id with its result rows, each row holding a
 * geometry as WKT text plus attributes and an area.
 */
package com.garralin.ns.onemap.domain.sitinganalysis;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SitingAnalysisResult {

    private String analysisId;

    private List<ResultInfo> resultInfos;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class ResultInfo{
        /**
         * All fields are boxed, so any of them may be absent as null.
         */
        private Integer index;
        private String  bsm;
        private String  wkt;
        private String xzqdm;
        private String flmc;
        private String zygtyt;
        private String zygktq;
        private Double mj;
        private Integer objectId;
    }
}

/*
 * Holds the output of a plan analysis as plain Lombok data objects: a BaseInfo for the analysed
 * geometry, plus a list of ResultInfo entries, each tied to a Service and carrying its
 * SingleResult spots. Lombok generates accessors, equals, hashCode, a builder and both
 * constructors for every class, so instances can be built fluently or created empty and filled by
 * setters.
 */
package com.garralin.ns.onemap.domain.plananalysis;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PlanAnalysisResult {
    private BaseInfo baseInfo;
    private List<ResultInfo> result;

    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class BaseInfo{
        private String analysisId;
        /**
         * Geometry held as well-known text, the same form SingleResult uses for each spot.
         */
        private String wkt;
        private String name;
        /**
         * Boxed, so it stays null until set, unlike a primitive double.
         */
        private Double area;
        private String landType;
        private String xmbh;
        private String xmwz;
        private List<String> layerIds;
    }


    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ResultInfo{
        private String id;
        private String name;
        private Integer num;
        private Double area;
        private Integer res;
        private String attrName;
        private Service service;
        /**
         * Each spot records its conflicting area next to its original area, both as nullable
         * Doubles.
         */
        private List<SingleResult> spots;
    }

    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Service{
        private String catalogId;
        private String id;
        private String url;
        private Integer type;
    }

    @Builder
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class SingleResult{
        //图斑id
        private Integer id;
        //冲突要素属性名称
        private String attr;
        //冲突面积
        private Double conflictArea;
        //原图斑面积
        private Double originArea;
        //图斑wkt
        private String wkt;
    }
}

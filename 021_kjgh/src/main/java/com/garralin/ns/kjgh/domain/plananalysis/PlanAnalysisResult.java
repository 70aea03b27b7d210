/*
 * Models a plan analysis result as nested data: BaseInfo describes the analysed input, and a list
 * of ResultInfo entries each holds a count, an area and its matching SingleResult spots. Lombok
 * generates accessors, builders and both constructors for each class here.
 */
package com.garralin.ns.kjgh.domain.plananalysis;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PlanAnalysisResult {
    private BaseInfo baseInfo;
    private List<ResultInfo> result;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BaseInfo {
        private String analysisId;
        private String wkt;
        private String name;
        private Double area;
        private  String landType;

        private String xmbh;
        private String xmwz;
        /**
         * Layer identifiers are kept as plain strings, and the builder leaves this null unless it
         * is set.
         */
        private List<String> layerIds;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResultInfo {
        // ID 序号
        // name 图层名
        private String id;
        private String name;
        private Integer num;
        private Double area;
        private Integer  res;
        private List<SingleResult> spots;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SingleResult {
        /**
         * This id is an Integer, unlike the String id of ResultInfo.
         */
        private Integer id;
        //属性字段
        private JSONArray attr;
        //相交面积
        private Double conflictArea;
        //原始数据面积
        private Double originArea;
        private String wkt;
    }

}

/*
 * A Lombok bean describing one analysis service: its URL, name, type, HTTP method and produced
 * type. It also holds the parameters and results, each kept both as a typed list and as a loose
 * map.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 分析服务元数据（地址、参数、结果说明）
 */
@Data
public class ServiceMetadataDAO {
    private String url;
    private String serviceName;
    private String serviceType;
    private String method;
    private String produces;
    private List<ParamInfo> paramsInfo;
    private Map<String, Object> paramsMap;
    private List<ResultInfo> resultsInfo;
    private Map<String, Object> resultsMap;

    @Data
    public static class ParamInfo {
        private String name;
        private String type;
        private String group;
        private String alias;
        private String description;
        private Integer order;
        /**
         * A primitive boolean, so it reads false when absent, unlike the boxed order.
         */
        private boolean required;
        private String defaultValue;
        private String tag;
    }

    @Data
    public static class ResultInfo {
        private String name;
        private String type;
        private String alias;
        private String description;
        private Integer order;
        private String tag;
        private String tableFieldName;
        /**
         * ResultInfo nests recursively, so result descriptions form a tree.
         */
        private List<ResultInfo> children;
    }
}

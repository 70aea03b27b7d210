/*
 * Groups three Lombok beans for the update tool. The outer class has no @Data and no fields, so it
 * only scopes the nested classes.
 */
package com.garralin.ns.geoserver3.dto;

import java.util.Date;

import lombok.Data;

/**
 * 更新工具的服务、更新记录
 */
public class UpdateToolDTO {
    @Data
    public static class UpdateService {
        private String id;
        private String alias;
        private String group;
    }

    @Data
    public static class UpdateRecordSimple {
        private String uniqueTaskId;
        private String updateServiceId;
        private Date updateTime;
        private Integer status;
        private Integer updateRowCount;
    }

    @Data
    public static class UpdateRecordDetail {
        /**
         * A detail pairs the service info with the field rule that describes its geometry.
         */
        private TbAnalysisUpdateDetail updateServiceInfo;
        private TbAnalysisUpdateField geometryField;
    }
}

/*
 * One flat object for every service type; all fields are boxed, so any field a caller does not set
 * stays null.
 */
package com.garralin.ns.share.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;

/**
 * 服务（页面收发用）：三类服务共有的字段，加数据服务与分析服务各自的字段
 */
@Data
public class RestServiceInfoDTO {
    private String id;
    private String name;
    private Integer type;
    private String groupId;
    private String groupName;
    private String url;
    private Integer count;
    private String labelIds;
    private String desc;
    private Integer serviceCount;
    /**
     * Both timestamps, and produceTime below, are written as year-month-day hour:minute:second in
     * GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateTime;
    /**
     * Because these are boxed, xmax, xmin, ymax and ymin stay null when unset instead of reading
     * 0.0.
     */
    private Double xmax;
    private Double xmin;
    private Double ymax;
    private Double ymin;
    private String year;
    private String xzq;
    private String xzqName;
    private String srs;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date produceTime;
    private String produceUnit;
    private Integer secret;
    private String databaseId;
    private String tableId;
    private String tableName;
    private Integer dataServiceType;
    private String params;
    private Integer responseTime;
    private Integer concurrent;
    private String colony;
    private String involveData;
}

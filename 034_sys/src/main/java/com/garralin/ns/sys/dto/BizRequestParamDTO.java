/*
 * Request parameters for business calls. They hold ids, paging, a user and token, and JSON
 * settings as raw strings. Start and end times are kept both as millisecond numbers and as Date
 * objects.
 */
package com.garralin.ns.sys.dto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 业务请求参数（分页、类型、用户、任务 JSON 等）
 */
@Data
public class BizRequestParamDTO {

    private String id;

    private List<String> idList;

    private String name;

    private Integer type;

    private String userId;

    private String token;

    private Integer page;

    private Integer rows;

    private Boolean refresh;

    private String checkData;

    private String paramsJson;

    private String settingJson;

    private String taskJson;

    /** 开始时间（毫秒） */
    private Long createTime;

    /** 结束时间（毫秒） */
    private Long endTime;

    /**
     * These Date fields sit beside the millisecond Long fields; nothing in this class keeps the
     * two forms in step.
     */
    private Date createDate;

    private Date endDate;
}

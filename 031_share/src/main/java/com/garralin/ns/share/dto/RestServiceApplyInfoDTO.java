/*
 * Form object for a service application, holding applicant contact details, the requested
 * services, an end time and an xzq limit, plus extraction info either as one object or as a list.
 */
package com.garralin.ns.share.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

import java.util.Date;
import java.util.List;

/**
 * 服务申请（页面提交用）；type 为服务类型 4 数据、5 分析、6 组件、7 数据中心、8 数据推送
 */
@Data
public class RestServiceApplyInfoDTO {
    private String id;
    private String name;
    private Short type;
    private String serviceIds;
    private String serviceNames;
    private String serviceGroupNames;
    private String userId;
    private String userName;
    private String department;
    private String leaderName;
    private String address;
    private String email;
    private String tel;
    private String desc;
    /**
     * JsonFormat covers JSON bodies and responses in GMT+8; DateTimeFormat covers form and query
     * parameters with the same pattern.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serviceEndTime;
    private String xzqLimit;
    private String xzqLimitName;
    private String serviceYears;
    private RestDataExtractInfo extractInfo;
    private List<RestDataExtractInfo> extractInfos;
}

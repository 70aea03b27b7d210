/*
 * Form object for a service review, carrying the status, comments, access limits and end time.
 */
package com.garralin.ns.share.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

import java.util.Date;

/**
 * 服务审核（页面提交用）；extractInfos 为提取信息的 JSON 数组
 */
@Data
public class RestServiceCheckDTO {
    private String id;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date serviceEndTime;
    private String checkComments;
    private Integer checkStatus;
    private Integer getType;
    private String frequency;
    private String ipScope;
    private String xzqLimit;
    private String xzqLimitName;
    /**
     * Raw JSON text, unlike the List in RestServiceCheckInfo, so it has to be parsed before it can
     * fill that list.
     */
    private String extractInfos;
}

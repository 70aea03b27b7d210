/*
 * Hot tag fields for pages, with a weight and the creating user.
 */
package com.garralin.ns.share.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;

/**
 * 热门标签（页面收发用）
 */
@Data
public class RestServiceHotTagDTO {
    private String id;
    private String name;
    private Integer type;
    private Integer weight;
    /**
     * Only JsonFormat is applied here, so the pattern covers JSON but not form binding.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    private String userId;
    private String userName;
}

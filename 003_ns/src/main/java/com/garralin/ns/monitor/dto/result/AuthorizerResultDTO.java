/*
 * Carries one authorizer's monitoring result, such as its access counts, timing and exception
 * data, as a Lombok DTO. It can be created through the builder or either constructor, and its
 * getters and setters are generated; Jackson serializes it to JSON.
 */
package com.garralin.ns.monitor.dto.result;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthorizerResultDTO {
    private String id;

    private String name;

    /**
     * 网关名称
     */
    private String authorizerName;

    /**
     * 网关类型
     */
    private Integer authorizerType;


    /**
     * 网关类型别名
     */
    private String authorizerTypeAlias;

    /**
     * 服务数量
     */
    private Integer resources;

    /**
     * 关联服务资源访问ID
     */
    private String accessId;

    /**
     * 接口访问总次数
     */
    private Long accessCount;

    private Long exception;

    private Double costTime;

    /**
     * Jackson reads and writes this as "yyyy-MM-dd HH:mm:ss" text in GMT+8, whatever the server's
     * default zone is.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date accessTime;

    private String params;

    private List exceptionList;

    /**
     * 滚动聚合id
     */
    private String rollId;
    private Integer roll;
    private Integer isHide;
    private Integer serviceCount;
}

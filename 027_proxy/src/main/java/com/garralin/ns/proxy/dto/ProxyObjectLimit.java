/*
 * Carries the limits attached to a proxied object: an IP scope, an expiry date, and frequency,
 * extension and region limits kept as strings.
 */
package com.garralin.ns.proxy.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * Jackson writes expiretime with both date and time in GMT+8, while Spring form binding parses it
 * with a date-only pattern.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
public class ProxyObjectLimit {

    /**
     * ip地址
     */
    private String ipScope;
    /**
     * 过期时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    private Date expiretime;
    /**
     * 访问频率限制
     */
    private String frequency;
    /**
     * 后缀限制
     */
    private String extension;
    /**
     * 行政区划限制
     */
    private String xzqlimit;
}

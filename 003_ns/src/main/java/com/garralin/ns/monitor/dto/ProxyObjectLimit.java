/*
 * Value holder for scope, expiry, frequency and API-id settings, created through Lombok's builder.
 */
package com.garralin.ns.monitor.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Builder;
import lombok.Data;

import java.util.Date;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@Builder
public class ProxyObjectLimit {
    private String ipScope;
    private String refererScope;
    /**
     * Form binding uses a date-only pattern, while JSON uses date and time in GMT+8, so the two
     * formats differ.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date expiretime;
    private String frequency;
    private String extension;
    private String xzqlimit;
    private Boolean useDynamicToken;
    private List<String> apiIds;
}

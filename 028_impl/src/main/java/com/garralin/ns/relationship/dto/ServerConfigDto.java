/*
 * Spring bean whose four fields are injected from relationship.* properties. None has a default,
 * so a missing key stops the context from starting. Lombok keeps the odd names in getters such as
 * getWEBAPP_HOST.
 */
package com.garralin.ns.relationship.dto;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 知识图谱读取数据的服务地址
 */
@Data
@Component
public class ServerConfigDto {

    @Value("${relationship.naturalUrl}")
    private String naturalUrl;

    @Value("${relationship.queryLayer}")
    private String queryLayer;

    @Value("${relationship.webappHost}")
    private String WEBAPP_HOST;

    @Value("${relationship.highGisUrl}")
    private String HIGH_GIS_URL;
}

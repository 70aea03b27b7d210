/*
 * Spring component that fills its fields through @Value from application-monitor.yml: NsOneMap
 * settings, a proxy URL and a TemporaryToken number, all exposed by Lombok-generated getters and
 * setters.
 */
package com.garralin.ns.monitor.utils;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

@Data
@Component
@PropertySource(value = "classpath:application-monitor.yml")
@EqualsAndHashCode
public class MyConfig {

    /**
     * No placeholder has a default, so any missing key fails bean creation.
     */
    @Value("${NsOneMap.url}")
    private String oneMapUrl;

    @Value("${NsOneMap.getResouceInfo}")
    private String getResouceInfo;

    @Value("${NsOneMap.applyAuth}")
    private String applyAuth;

    @Value("${NsOneMap.getResouce}")
    private String resouceById;

    @Value("${NsOneMap.getUsersByCompanyId}")
    private String getUsersByCompanyId;

    @Value("${NsOneMap.ResouceByType}")
    private String ResouceByType;

    @Value("${NsOneMap.UserInfo}")
    private String UserInfo;
    
    @Value("${NsOneMap.dictValue}")
    private String dictValue;

    @Value("${ProxyUrl}")
    private String proxyUrl;

    /**
     * Converted from text to Integer, so non-numeric text fails injection.
     */
    @Value("${TemporaryToken}")
    private Integer TemporaryToken;
}

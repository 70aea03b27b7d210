/*
 * Holds three settings injected from application properties: TemporaryToken, es.index and
 * proxyUrl. None of the placeholders has a default.
 */
package com.garralin.ns.proxy.config;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class ApplicationYmlConfig {

    @Value("${TemporaryToken}")
    public Integer TemporaryToken;

    @Value("${es.index}")
    public String esIndex;

    @Value("${proxyUrl}")
    private String proxyUrl;
}

/*
 * Holds proxy settings read from application properties, each with a default: a token value of 60,
 * the Elasticsearch index name, and empty proxy and mask-service URLs.
 */
package com.garralin.ns.proxy.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Data
public class ApplicationYmlConfig {


    @Value("${TemporaryToken:60}")
    public Integer TemporaryToken;

    @Value("${es.index:proxy_log_test}")
    public String esIndex;

    @Value("${proxyUrl:}")
    private String proxyUrl;

    @Value("${mask-service:}")
    private String maskService;
}

/*
 * Holds the weather warning service address and default query settings read from configuration. It
 * fetches warning data with one GET whose query string is built from a parameter map.
 */
package com.garralin.ns.sx.biz.dzzh.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.util.Map;

/**
 * 气象预警服务：默认参数及按参数取预警面（GeoJSON）
 */
@Component
public class MeteorologicalConfig {

    @Value("${sx.disaster.weather.url:http://localhost:18090/weather/warning}")
    private String url;
    /**
     * When the properties are absent, the id is empty, no is 0 and all four grade flags are false.
     */
    @Value("${sx.disaster.weather.id:}")
    public String id;
    @Value("${sx.disaster.weather.no:0}")
    public Integer no;
    @Value("${sx.disaster.weather.grade1:false}")
    public Boolean grade1;
    @Value("${sx.disaster.weather.grade2:false}")
    public Boolean grade2;
    @Value("${sx.disaster.weather.grade3:false}")
    public Boolean grade3;
    @Value("${sx.disaster.weather.grade4:false}")
    public Boolean grade4;

    private final RestTemplate restTemplate = new RestTemplate();

    public String getMeteorologicalJson(Map<String, Object> params) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
        // params must not be null here, unlike in the platform client; its entries are encoded by
        // encode() below.
        params.forEach((k, v) -> builder.queryParam(k, v));
        return restTemplate.getForObject(builder.build().encode().toUri(), String.class);
    }
}

/*
 * Supplies single sign-on settings to callers of IUISConfigService by returning values Spring
 * injects from sso.* properties when the bean is created. Each getter returns its field as
 * injected and reads nothing again later, so changed properties take effect only in a new bean.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.adf.dms.config.service.DictionaryService;
import com.garralin.ns.sys.service.IUISConfigService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class UISConfigServiceImpl implements IUISConfigService {
    private final String uisDicKey = "DIC_OAUTH";
    private final String enableKey = "enable";
    private final String uisUrlKey = "uisurl";
    private final String appkeyKey = "appkey";
    private final String appsecretKey = "appsecret";
    private final String timeoutKey = "timeout";
    private final String uisVersion = "uis.version";

    /**
     * When sso.enabled is absent the service reports sign-on as enabled.
     */
    @Value("${sso.enabled:true}")
    private Boolean enabled;
    @Value("${sso.version:1.0}")
    private String version;
    /**
     * The empty default means an unset sso.url yields an empty string, not null.
     */
    @Value("${sso.url:}")
    private String uisURL;
    @Value("${sso.appkey:YOUR_APP_KEY}")
    private String appKey;
    @Value("${sso.appsecret:YOUR_APP_SECRET}")
    private String appSecret;
    /**
     * Spring converts the property text to Integer, so a non-numeric value makes bean creation
     * fail.
     */
    @Value("${sso.timeout:7200}")
    private Integer timeout;
    /**
     * Uses the same empty-string default as the URL.
     */
    @Value("${sso.xservice:}")
    private String xservice;

    @Resource
    private DictionaryService dictionaryService;

    @Override
    public boolean isUISEnable() {
        return enabled;
    }

    @Override
    public String getUISURL() {
        return uisURL;
    }

    @Override
    public String getAppkey() {
        return appKey;
    }

    @Override
    public String getAppsecret() {
        return appSecret;
    }

    @Override
    public Integer getTimeout() {
        return timeout;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getXservice() {
        return xservice;
    }

    private String getDictValue(String name, String defaultValue){
        return null;
    }
}

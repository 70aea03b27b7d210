/*
 * Reads the geoserver3 group of system parameters through SysParamsService and checks that the
 * engine can be reached. Each getter looks its key up again on every call, with no caching in this
 * class. A missing parameter throws a message that names the group and key, except in saveRecord,
 * which defaults to false. check combines the URL and GUID getters with a GET to the engine's
 * /rest/ping.
 */
package com.garralin.ns.geoserver3.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.geoserver3.dto.BaseResponseData;
import com.garralin.ns.geoserver3.service.IGeoserver3ConfigService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description Geoserver3配置读取服务
 */
@Service
public class Geoserver3ConfigServiceImpl implements IGeoserver3ConfigService {
    private final String Geoserver_Key = "geoserver3";
    private final String Geoserver_Key_Url = "serverUrl";
    private final String Geoserver_Key_Guid = "ApplicationGUID";

    private final String Geoserver_Key_Access = "access_key";
    private final String Geoserver_Key_SaveRecord = "saveRecord";

    private final String Geoserver_Key_version = "version";

    @Autowired
    private SysParamsService sysParamsService;

    @Override
    public String getUrl() {
        SysParamDTO detail = sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_Url);
        if (detail == null) {
            throw new RuntimeException("配置参数异常，请检查配置【" + Geoserver_Key + "】->【" + Geoserver_Key_Url + "】");
        }
        return detail.getValue();
    }

    @Override
    public String getApplicationGuid() {
        SysParamDTO detail = sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_Guid);
        if (detail == null) {
            throw new RuntimeException("配置参数异常，请检查配置【" + Geoserver_Key + "】->【" + Geoserver_Key_Guid + "】");
        }
        return detail.getValue();
    }

    @Override
    public String getAccessKey() {
        SysParamDTO detail = sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_Access);
        if (detail == null) {
            throw new RuntimeException("配置参数异常，请检查配置【" + Geoserver_Key + "】->【" + Geoserver_Key_Access + "】");
        }
        return detail.getValue();
    }

    /**
     * A missing parameter means false. Otherwise only the exact, case-sensitive string "true"
     * enables it, so "TRUE" or " true" read as false.
     */
    @Override
    public boolean saveRecord() {
        SysParamDTO detail = sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_SaveRecord);
        return detail==null?false:detail.getValue().equals("true");
    }

    /**
     * Returns the raw string. Callers parse it with Double.parseDouble and compare it against 3.1,
     * so the stored value must be numeric.
     */
    @Override
    public String getVersion() {
        SysParamDTO detail = sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_version);
        if (detail == null) {
            throw new RuntimeException("配置参数异常，请检查配置【" + Geoserver_Key + "】->【" + Geoserver_Key_version + "】");
        }
        return detail==null?"3.0":detail.getValue();
    }


    /**
     * The getters already throw when a parameter is missing, so the blank checks here catch a
     * parameter that exists but holds an empty value, each with its own message.
     */
    @Override
    public void check() {
        String url = getUrl();
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("应用支撑服务引擎的地址配置为空，请检查系统配置：geoserver3");
        }
        if (StringUtils.isEmpty(getApplicationGuid())) {
            throw new RuntimeException("应用支撑服务引擎的应用ID配置为空，请检查系统配置：geoserver3");
        }

        String pingUrl = url + "/rest/ping";
        // The ping is sent without the access-token header that other calls use. A request that
        // fails to complete, or a body that cannot be parsed as BaseResponseData, is rethrown as a
        // RuntimeException carrying the ping URL and the cause's message.
        try {
            String resultStr = HttpRequest.get(pingUrl).execute().body();
            BaseResponseData data = JSON.parseObject(resultStr, BaseResponseData.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("应用支撑服务引擎【" + pingUrl + "】连接异常：" + e.getMessage());
        }
    }
}

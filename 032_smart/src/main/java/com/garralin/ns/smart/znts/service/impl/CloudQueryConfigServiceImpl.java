/*
 * Supplies cloud-query connection settings as strings. Most getters read one entry of the
 * DIC_CLOUDQUERY dictionary through DictService, passing null as the third argument. The
 * provincial URL and key come instead from the geoserver3 group of system parameters through
 * SysParamsService. The class keeps no state besides its key constants, so each call simply
 * delegates to one of the two injected services.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.smart.znts.service.ICloudQueryConfigService;
import com.garralin.ns.sys.service.impl.DictService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloudQueryConfigServiceImpl implements ICloudQueryConfigService {

    /**
     * Dictionary code shared by every DictService lookup in this class; each dictionary getter
     * pairs it with one of the item keys declared below.
     */
    private final String dicKey = "DIC_CLOUDQUERY";
    // URL 地址
    private final String urlKey = "url";
    // 应用ID
    private final String appKey = "applicationGuid";
    // 应用密钥
    private final String appSecretKey = "appSecret";

    private final String nodeIdKey = "nodeId";

    private final String provincialServiceNameKey = "provincialServiceName";

    private final String provincialServiceIdKey = "provincialServiceId";

    private final String provincialUrlKey = "provincialUrl";

    private final String provincialKKey = "provincialKey";
    private final String provincialDtspIdKey = "provincialDtspId";

    /**
     * System-parameter group read by getProvincialUrl and getProvincialKey; only its serverUrl and
     * ApplicationGUID entries are read by the shown getters.
     */
    private final String Geoserver_Key = "geoserver3";
    private final String Geoserver_Key_Url = "serverUrl";
    private final String Geoserver_Key_Guid = "ApplicationGUID";
    private final String Geoserver_Key_Access = "access_key";
    private final String Geoserver_Key_SaveRecord = "saveRecord";
    private final String Geoserver_Key_version = "version";

    @Autowired
    private SysParamsService sysParamsService;

    @Resource
    private DictService dictService;

    @Override
    public String getURL() {
        return dictService.getDictValue(dicKey, urlKey, null);
    }

    @Override
    public String getAppKey() {
        return dictService.getDictValue(dicKey, appKey, null);
    }

    @Override
    public String getAppSecret() {
        return dictService.getDictValue(dicKey, appSecretKey, null);
    }

    @Override
    public String getNodeId() {
        return dictService.getDictValue(dicKey, nodeIdKey, null);
    }

    @Override
    public String getProvincialServiceName() {
        return dictService.getDictValue(dicKey, provincialServiceNameKey, null);
    }

    @Override
    public String getProvincialServiceId() {
        return dictService.getDictValue(dicKey, provincialServiceIdKey, null);
    }

    @Override
    public String getProvincialDtspId() {
        return dictService.getDictValue(dicKey, provincialDtspIdKey, null);
    }

    @Override
    public String getProvincialUrl() {
        // The provincial URL comes from the serverUrl system parameter, not from the
        // DIC_CLOUDQUERY dictionary.
        return sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_Url).getValue();
    }

    @Override
    public String getProvincialKey() {
        // The provincial key is the ApplicationGUID parameter of the same geoserver3 group.
        return sysParamsService.getDetail(Geoserver_Key, Geoserver_Key_Guid).getValue();
    }
}

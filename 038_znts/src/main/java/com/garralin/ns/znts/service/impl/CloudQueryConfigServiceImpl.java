/*
 * Supplies cloud-query connection settings by reading them from DictService. Every getter looks up
 * one entry in the single dictionary named by dicKey, using its own entry name, and returns the
 * value unchanged. No value is held in this class, so each call goes back to DictService and a
 * changed entry shows up on the next call.
 */
package com.garralin.ns.znts.service.impl;

import com.garralin.ns.sys.service.impl.DictService;
import com.garralin.ns.znts.service.ICloudQueryConfigService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CloudQueryConfigServiceImpl implements ICloudQueryConfigService {

    /**
     * All eight getters share this dictionary name; only the entry name passed as the second
     * argument differs between them.
     */
    private final String dicKey = "DIC_CLOUDQUERY";

    private final String urlKey = "url";
    private final String appKey = "applicationGuid";
    private final String appSecretKey = "appSecret";
    private final String nodeIdKey = "nodeId";
    private final String provincialServiceNameKey = "provincialServiceName";
    private final String provincialServiceIdKey = "provincialServiceId";
    private final String provincialUrlKey = "provincialUrl";
    private final String provincialKKey = "provincialKey";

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
    public String getProvincialUrl() {
        return dictService.getDictValue(dicKey, provincialUrlKey, null);
    }

    @Override
    public String getProvincialKey() {
        // Reads the entry named by provincialKKey, which is "provincialKey".
        return dictService.getDictValue(dicKey, provincialKKey, null);
    }
}

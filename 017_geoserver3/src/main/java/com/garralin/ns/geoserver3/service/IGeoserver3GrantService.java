package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.BaseResponseData;

/**
 * grantJson is a raw JSON array string in the documented format, not parsed objects.
 */
public interface IGeoserver3GrantService {

    /**
     * 协调图授权
     * @param id 分析任务id
     * @param grantJson 授权内容 格式[{"GrantedObjectID":"string","GrantedObjectName":"string","GrantedObjectType":"string","FromRole":"string"}]
     */
    BaseResponseData grantedById(String id, String grantJson);

}

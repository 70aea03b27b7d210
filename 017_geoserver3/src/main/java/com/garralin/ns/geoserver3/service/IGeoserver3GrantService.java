package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.BaseResponseData;

/**
 * appId and serviceId are plain ids, sent in the query string.
 */
public interface IGeoserver3GrantService {

    /**
     * 协调图授权
     * @param appId 应用id
     * @param serviceId 服务id
     */
    BaseResponseData grantedById(String appId, String serviceId);

}

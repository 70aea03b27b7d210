/*
 * Contract for proxy tokens. applyToken turns a RestServiceProxyAuthorize request into a token
 * string, and updateUrl and queryProxyUrl take a token string as their key.
 */
package com.garralin.ns.share.service;

import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.entity.RestServiceProxyAuthorize;

/**
 * 代理授权 服务类
 */
public interface IRestServiceProxyAuthorizeService {

    String applyToken(RestServiceProxyAuthorize entity) throws Exception;

    Boolean updateUrl(String token,String url) throws Exception;

    String queryProxyUrl(String token) throws Exception;

    AccessStatInfo getStatInfo(int type);
}

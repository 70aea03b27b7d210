package com.garralin.ns.proxy.service;

import com.garralin.ns.monitor.entity.ProxyToken;

/**
 * Access tokens are plain strings produced by generateAccessToken from a ProxyToken; every other
 * method looks up, refreshes or revokes by that string.
 */
public interface TokenAuthService {
    /**
     * 校验凭据
     * @param clientId
     * @param clientSecret
     * @return
     */
    ProxyToken validateCredentials(String clientId, String clientSecret);

    /**
     * 产生凭据
     * @param token
     * @return
     */
    String generateAccessToken(ProxyToken token);

    /**
     * 校验授权码
     * @param accessToken
     * @return
     */
    boolean validateAccessToken(String accessToken);

    /**
     * 根据授权码查询凭据
     * @param accessToken
     * @return
     */
    ProxyToken getTokenInfoByAccessToken(String accessToken);

    /**
     * 根据授权码查询凭据ID
     * @param accessToken
     * @return
     */
    String getTokenIdByAccessToken(String accessToken);

    /**
     * 刷新授权码
     * @param oldToken
     * @return
     */
    String refreshAccessToken(String oldToken);

    /**
     * 删除凭据
     * @param accessToken
     * @return
     */
    boolean revokeAccessToken(String accessToken);
}

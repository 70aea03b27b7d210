package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.proxy.constant.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;

/**
 * 访问令牌
 */
public interface ProxyTokenService extends IService<ProxyToken> {

    /**
     * 生成代理令牌
     *
     * @param applicationId 应用分类Id
     * @param userId        用户Id
     * @param tokenType     令牌来源
     */
    String fetchToken(String applicationId, String userId, TokenModel tokenType, Boolean sharedIp);


    /**
     * Takes no arguments, unlike the other token creators.
     */
    String createTempToken();


    /**
     * Returns the ProxyToken entity, while fetchToken returns only a String.
     */
    ProxyToken createProxyToken(String id, String usage, TokenModel tokenType) ;

    void setDisable(String id, boolean disable);




}

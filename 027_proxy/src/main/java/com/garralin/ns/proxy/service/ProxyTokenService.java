/*
 * Declares ProxyToken record operations on MyBatis-Plus IService: fetching or creating a token for
 * an object, making temporary tokens and toggling disablement.
 */
package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.proxy.constant.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;

/**
 * 访问令牌
 */
public interface ProxyTokenService extends IService<ProxyToken> {

    /**
     * 获取或生成代理令牌
     *
     * @param objectId      对象Id
     * @param objectName    对象名称
     * @param tokenType     令牌来源
     */
    String fetchToken(String objectId, String objectName, TokenModel tokenType, Boolean isCreateNew);


    String createTempToken();


    ProxyToken createProxyToken(String objectId, String objectName, TokenModel tokenType) ;

    /**
     * The id names the token record whose disabled state is set.
     */
    void setDisable(String id, boolean disable);




}

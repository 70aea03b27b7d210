package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;

public interface ProxyTokenService extends IService<ProxyToken> {

    /**
     * isCreateNew is a boxed Boolean, so callers may pass null as well as true or false.
     */
    String fetchToken(String objectId, String objectName, TokenModel tokenModel, Boolean isCreateNew);

    String createTempToken();

    ProxyToken createProxyToken(String objectId, String objectName, TokenModel tokenModel);

    void setDisable(String token, boolean disable);
}

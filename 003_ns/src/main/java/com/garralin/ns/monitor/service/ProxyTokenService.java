package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;

public interface ProxyTokenService extends IService<ProxyToken> {

    /**
     * temporary is a boxed Boolean, so callers may pass null as well as true or false.
     */
    String fetchToken(String authorizerId, String serviceId, TokenModel tokenModel, Boolean temporary);

    String createTempToken();

    ProxyToken createProxyToken(String authorizerId, String serviceId, TokenModel tokenModel);

    void setDisable(String token, boolean enable);
}

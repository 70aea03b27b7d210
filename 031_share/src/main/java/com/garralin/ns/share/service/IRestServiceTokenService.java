package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceToken;

/**
 * 服务令牌 服务类
 */
public interface IRestServiceTokenService extends IService<RestServiceToken> {
}

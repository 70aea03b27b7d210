package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceParam;

/**
 * 服务参数 服务类
 */
public interface IRestServiceParamsService extends IService<RestServiceParam> {
}

package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataServicePush;

/**
 * <p>
 * 推送服务sde数据库 服务类
 * </p>
 *
 */
public interface DataServicePushService extends IService<DataServicePush> {

}

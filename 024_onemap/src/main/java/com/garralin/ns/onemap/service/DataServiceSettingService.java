package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataServiceSetting;

/**
 * <p>
 * 服务配置 服务类
 * </p>
 *
 */
public interface DataServiceSettingService extends IService<DataServiceSetting> {

}

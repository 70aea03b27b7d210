package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataServiceCheck;

/**
 * <p>
 * 被审核记录 服务类
 * </p>
 *
 */
public interface DataServiceCheckService extends IService<DataServiceCheck> {

}

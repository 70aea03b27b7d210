package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataDistributeType;

/**
 * <p>
 * 数据资源类型 服务类
 * </p>
 *
 */
public interface DataDistributeTypeService extends IService<DataDistributeType> {

}

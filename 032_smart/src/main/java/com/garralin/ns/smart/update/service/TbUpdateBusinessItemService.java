/*
 * Service contract for TbUpdateBusinessItem that takes all its list, count, save and query methods
 * from MyBatis-Plus IService.
 */
package com.garralin.ns.smart.update.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.update.entity.TbUpdateBusinessItem;

public interface TbUpdateBusinessItemService extends IService<TbUpdateBusinessItem> {
}

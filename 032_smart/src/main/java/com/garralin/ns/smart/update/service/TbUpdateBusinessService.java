/*
 * Service contract for TbUpdateBusiness that takes its CRUD methods from MyBatis-Plus IService.
 */
package com.garralin.ns.smart.update.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.update.entity.TbUpdateBusiness;

public interface TbUpdateBusinessService extends IService<TbUpdateBusiness> {
}

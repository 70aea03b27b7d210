/*
 * Service contract for TbUpdateRecord that takes its CRUD methods from MyBatis-Plus IService.
 */
package com.garralin.ns.smart.update.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.update.entity.TbUpdateRecord;

public interface TbUpdateRecordService extends IService<TbUpdateRecord> {
}

/*
 * Special-statistics table service exposing only the generic MyBatis-Plus CRUD methods inherited
 * from IService.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.SpecialStatTable;

public interface SpecialStatTableService extends IService<SpecialStatTable> {

}

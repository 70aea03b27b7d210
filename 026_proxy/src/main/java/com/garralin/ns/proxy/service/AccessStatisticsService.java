/*
 * AccessStatistics service contract; it only inherits the MyBatis-Plus IService methods.
 */
package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.proxy.entity.AccessStatistics;

public interface AccessStatisticsService extends IService<AccessStatistics> {

}

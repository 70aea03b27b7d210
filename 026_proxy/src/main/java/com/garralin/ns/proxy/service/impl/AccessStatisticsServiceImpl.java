/*
 * Spring service for AccessStatistics: all its behaviour comes from MyBatis-Plus ServiceImpl,
 * which delegates to the injected AccessStatisticsMapper as its base mapper.
 */
package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.entity.AccessStatistics;
import com.garralin.ns.proxy.mapper.AccessStatisticsMapper;
import com.garralin.ns.proxy.service.AccessStatisticsService;

import org.springframework.stereotype.Service;

@Service
public class AccessStatisticsServiceImpl extends ServiceImpl<AccessStatisticsMapper, AccessStatistics> implements AccessStatisticsService {


}

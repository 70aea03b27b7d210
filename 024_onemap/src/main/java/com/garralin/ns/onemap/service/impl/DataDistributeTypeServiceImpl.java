/*
 * Serves DataDistributeType records using only the create, read, update and delete methods
 * inherited from MyBatis-Plus ServiceImpl, which works through DataDistributeTypeMapper; this
 * class adds no methods of its own.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataDistributeType;
import com.garralin.ns.onemap.mapper.DataDistributeTypeMapper;
import com.garralin.ns.onemap.service.DataDistributeTypeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据分发表分发类型表 服务实现类
 * </p>
 */
@Service
public class DataDistributeTypeServiceImpl extends ServiceImpl<DataDistributeTypeMapper, DataDistributeType> implements DataDistributeTypeService {
    private final Logger logger = LoggerFactory.getLogger(DataDistributeTypeServiceImpl.class);

    @Autowired
    private DataDistributeTypeMapper dataDistributeTypeMapper;
}

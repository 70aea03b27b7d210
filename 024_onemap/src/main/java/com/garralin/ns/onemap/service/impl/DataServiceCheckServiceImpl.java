/*
 * Serves DataServiceCheck records using only the create, read, update and delete methods inherited
 * from MyBatis-Plus ServiceImpl over DataServiceCheckMapper; this class adds no methods of its
 * own.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataServiceCheck;
import com.garralin.ns.onemap.mapper.DataServiceCheckMapper;
import com.garralin.ns.onemap.service.DataServiceCheckService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 加工任务服务检测记录 服务实现类
 * </p>
 */
@Service
public class DataServiceCheckServiceImpl extends ServiceImpl<DataServiceCheckMapper, DataServiceCheck> implements DataServiceCheckService {
    private final Logger logger = LoggerFactory.getLogger(DataServiceCheckServiceImpl.class);

    @Autowired
    private DataServiceCheckMapper dataServiceCheckMapper;
}

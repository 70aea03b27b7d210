/*
 * Serves DataServicePush records using only the create, read, update and delete methods inherited
 * from MyBatis-Plus ServiceImpl over DataServicePushMapper; this class adds no methods of its own.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataServicePush;
import com.garralin.ns.onemap.mapper.DataServicePushMapper;
import com.garralin.ns.onemap.service.DataServicePushService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 加工任务服务进度表 服务实现类
 * </p>
 */
@Service
public class DataServicePushServiceImpl extends ServiceImpl<DataServicePushMapper, DataServicePush> implements DataServicePushService {
    private final Logger logger = LoggerFactory.getLogger(DataServicePushServiceImpl.class);

    @Autowired
    private DataServicePushMapper dataServicePushMapper;
}

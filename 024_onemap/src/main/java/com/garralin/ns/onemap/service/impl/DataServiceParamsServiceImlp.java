/*
 * Serves DataServiceParams records on MyBatis-Plus ServiceImpl. It passes batch saves straight to
 * the base class and adds lists, which fetches a task's rows through the mapper.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataServiceParams;
import com.garralin.ns.onemap.mapper.DataServiceParamsMapper;
import com.garralin.ns.onemap.service.DataServiceParamsService;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 加工任务服务表 服务实现类
 * </p>
 */
@Service
public class DataServiceParamsServiceImlp extends ServiceImpl<DataServiceParamsMapper, DataServiceParams> implements DataServiceParamsService {

    private final Logger logger = LoggerFactory.getLogger(DataServiceParamsServiceImlp.class);

    @Autowired
    private DataServiceParamsMapper dataServiceParamsMapper;

    @Override
    public boolean saveOrUpdateBatch(Collection<DataServiceParams> entityList, int batchSize) {
        // Delegates to ServiceImpl, which inserts entities that have no id and updates or inserts
        // the rest, flushing every batchSize rows.
        return super.saveOrUpdateBatch(entityList, batchSize);
    }

    @Override
    public List<DataServiceParams> lists(String taskId) {
        // taskId goes to the mapper unchecked; filtering by it is left to the mapper query.
        return dataServiceParamsMapper.lists(taskId);
    }
}

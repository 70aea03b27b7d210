/*
 * Stores and reads cloud query records through the MyBatis-Plus base service, and adds one lookup
 * for a task's type 2 record.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;
import com.garralin.ns.smart.zntsnew.mapper.CloudQueryRecordNewMapper;
import com.garralin.ns.smart.zntsnew.service.CloudQueryRecordNewService;

import org.springframework.stereotype.Service;

/**
 * @description: 新版云查询记录服务实现类
 */
@Service
public class CloudQueryRecordNewServiceImpl extends ServiceImpl<CloudQueryRecordNewMapper, CloudQueryRecordNew> implements CloudQueryRecordNewService {
    @Override
    public CloudQueryRecordNew getSjTask(String taskId) {
        // Matches on both taskId and type 2, so the task's records of other types are ignored.
        return lambdaQuery().eq(CloudQueryRecordNew::getTaskId, taskId)
                .eq(CloudQueryRecordNew::getType, 2).one();
    }
}

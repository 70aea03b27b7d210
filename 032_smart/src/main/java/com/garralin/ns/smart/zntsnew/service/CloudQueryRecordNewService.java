/*
 * Record service over CloudQueryRecordNew, adding getSjTask to fetch one record by task id.
 */
package com.garralin.ns.smart.zntsnew.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryRecordNew;

public interface CloudQueryRecordNewService extends IService<CloudQueryRecordNew> {
    CloudQueryRecordNew getSjTask(String taskid);
}

/*
 * Task service over CloudQueryTask: saveInfo stores a task and returns a String, and queryPage
 * wraps results in an IPage.
 */
package com.garralin.ns.smart.zntsnew.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;

public interface CloudQueryTaskService extends IService<CloudQueryTask> {

    String saveInfo(CloudQueryTask task);

    IPage<CloudQueryTask> queryPage(String userId, Integer page, Integer size, String tag);

    CloudQueryTask queryInfoById(String id);
}

/*
 * Service contract for Backlog records, adding a single addBacklog operation to IService's
 * inherited CRUD.
 */
package com.garralin.ns.govt.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.govt.entity.Backlog;

public interface BacklogService extends IService<Backlog> {

    /**
     * 保存数据
     * @param backlog
     */
    void addBacklog(Backlog backlog);
}

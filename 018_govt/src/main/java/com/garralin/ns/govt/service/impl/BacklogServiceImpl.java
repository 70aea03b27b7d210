/*
 * Records a new backlog entry for an xmid and marks the earlier ones for it.
 */
package com.garralin.ns.govt.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.entity.Backlog;
import com.garralin.ns.govt.mapper.BacklogMapper;
import com.garralin.ns.govt.service.BacklogService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BacklogServiceImpl extends ServiceImpl<BacklogMapper, Backlog> implements BacklogService {

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBacklog(Backlog backlog) {
        // Sets timeStatus to 1 on every existing backlog with the same xmid, then inserts the new
        // one. The transaction rolls the status change back if the insert fails.
        LambdaUpdateWrapper<Backlog> wrapper = Wrappers.lambdaUpdate();
        wrapper.eq(Backlog::getXmid,backlog.getXmid())
                .set(Backlog::getTimeStatus,1);
        this.update(wrapper);
        this.save(backlog);
    }
}

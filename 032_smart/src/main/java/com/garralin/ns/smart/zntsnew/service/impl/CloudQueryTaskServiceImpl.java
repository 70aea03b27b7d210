/*
 * Task service built on MyBatis-Plus that keeps CloudQueryCacheManager in step with the task
 * table. Save, update and delete change the cache only after the database call reports success, so
 * a failed write leaves the cache as it was. Paging and single-task lookups use custom mapper
 * queries.
 */
package com.garralin.ns.smart.zntsnew.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryTask;
import com.garralin.ns.smart.zntsnew.mapper.CloudQueryTaskMapper;
import com.garralin.ns.smart.zntsnew.service.CloudQueryTaskService;
import com.garralin.ns.smart.zntsnew.util.CloudQueryCacheManager;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 云查询任务 服务实现类
 * </p>
 *
 */
@Service
public class CloudQueryTaskServiceImpl extends ServiceImpl<CloudQueryTaskMapper, CloudQueryTask> implements CloudQueryTaskService {
    private static final Logger log = LoggerFactory.getLogger(CloudQueryTaskServiceImpl.class);
    
    @Autowired
    private CloudQueryCacheManager cacheManager;
    
    @Override
    public String saveInfo(CloudQueryTask task) {
        // The next sort is the current highest plus one, or 1 when the table is empty; for
        // example, a highest sort of 7 gives 8.
        CloudQueryTask one = getOne(Wrappers.lambdaQuery(CloudQueryTask.class).orderByDesc(CloudQueryTask::getSort).last("limit 1"));
        task.setSort(one == null ? 1 : one.getSort() + 1);
        
        if(StringUtils.isBlank(task.getName())){
            // A blank name becomes "No." followed by the sort, for example "No.8".
            task.setName("No."+task.getSort());
        }
        
        boolean saved = save(task);
        if(saved) {
            // 保存成功后同步到缓存
            cacheManager.manageTaskCache(task);
            log.info("新云查询任务已保存, taskId: {}, name: {}, status: {}", 
                task.getId(), task.getName(), task.getStatus());
        }
        
        // Returns whatever id the entity holds after save, whether or not the save succeeded.
        return task.getId();
    }
    
    @Override
    public boolean updateById(CloudQueryTask entity) {
        // 调用父类更新方法
        boolean updated = super.updateById(entity);
        
        if(updated) {
            // 更新成功后同步到缓存
            cacheManager.manageTaskCache(entity);
            log.debug("云查询任务已更新, taskId: {}, status: {}", 
                entity.getId(), entity.getStatus());
        }
        
        return updated;
    }
    
    @Override
    public boolean removeById(Serializable id) {
        // 调用父类删除方法
        boolean removed = super.removeById(id);
        
        if(removed) {
            // 删除成功后从缓存移除
            cacheManager.removeTaskFromCache(String.valueOf(id));
            log.info("云查询任务已删除, taskId: {}", id);
        }
        
        return removed;
    }

    @Override
    public IPage<CloudQueryTask> queryPage(String userId, Integer page, Integer size, String tag) {
        Page<CloudQueryTask> taskPage = new Page<>();
        // Pages are 1-based; page 3 with size 10 gives offset 20.
        taskPage.setRecords(baseMapper.queryPage(userId, (page-1)*size, size, tag));
        // The total comes from a separate count query with the same user and tag filters, narrowed
        // to an int.
        taskPage.setTotal(baseMapper.queryPageCount(userId, tag).intValue());
        return taskPage;
    }

    @Override
    public CloudQueryTask queryInfoById(String id) {
        return baseMapper.queryInfoById(id);
    }
}

/*
 * Stores scheduled backup tasks through MyBatis-Plus and adds a paged listing filtered by task
 * name and policy.
 */
package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.mdc.domain.BackupScheduledTask;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BackupScheduledTaskMapper extends BaseMapper<BackupScheduledTask> {
    
    /**
     * 分页查询定时任务列表
     */
    IPage<BackupScheduledTask> pageList(Page<BackupScheduledTask> page, 
                                        @Param("taskName") String taskName, 
                                        @Param("policy") String policy);
}

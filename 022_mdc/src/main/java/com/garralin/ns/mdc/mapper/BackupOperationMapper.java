/*
 * Stores backup operation records through MyBatis-Plus, adding a filtered paged listing and a
 * count of successful backups for one task.
 */
package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.mdc.domain.BackupOperation;

import java.util.Date;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BackupOperationMapper extends BaseMapper<BackupOperation> {
    
    /**
     * 分页查询备份操作记录
     */
    IPage<BackupOperation> pageList(Page<BackupOperation> page, 
                                    @Param("taskId") String taskId, 
                                    @Param("opType") String opType, 
                                    @Param("status") String status, 
                                    @Param("startTime") Date startTime, 
                                    @Param("endTime") Date endTime);
    
    /**
     * 统计成功的备份操作数量
     */
    int countSuccessBackupByTaskId(@Param("taskId") String taskId);
}

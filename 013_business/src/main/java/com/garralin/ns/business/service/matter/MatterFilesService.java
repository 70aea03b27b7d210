/*
 * Service contract for MatterFiles records: the inherited IService CRUD methods plus
 * addMatterFiles.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.MatterFiles;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 事项资料文件 服务类
 * </p>
 *
 */
public interface MatterFilesService extends IService<MatterFiles> {
    /**
     * rollbackFor = Exception.class extends rollback to checked exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addMatterFiles(MatterFiles matterFiles);
}

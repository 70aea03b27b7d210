/*
 * Declares the MatterInfo service: the inherited IService operations and one add method.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.MatterInfo;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 分类事项表 服务类
 * </p>
 *
 */
public interface MatterInfoService extends IService<MatterInfo> {
    /**
     * Any Exception, including checked ones, rolls the transaction back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addMatterInfo(MatterInfo matterInfo);
}

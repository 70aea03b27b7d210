/*
 * Personal favourites service: favourites are stored as PersonCollection rows, but the paged
 * search returns the collected AnalysisService records. Save takes the current SysUser, while
 * delete works from the request DTO alone.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.AnalysisService;
import com.garralin.ns.onemap.entity.PersonCollection;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import org.springframework.transaction.annotation.Transactional;

public interface PersonCollectionService extends IService<PersonCollection> {
    /**
     * @description 根据用户id查询整理好的统计分析收藏信息
     * @param bizRequestParamDTO
     * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.ns.onemap.entity.AnalysisService>
     */
    IPage<AnalysisService> searchAnalysisServicePageByPersonCollection(BizRequestParamDTO bizRequestParamDTO);
    /**
     * @description  个人收藏
     * @param sysUser
     * @param bizRequestParamDTO
     * @return void
     */
    @Transactional
    void savePersonCollection(SysUser sysUser, BizRequestParamDTO bizRequestParamDTO);
    /**
     * @description 删除个人收藏
     * @param bizRequestParamDTO
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    void deletePersonCollection(BizRequestParamDTO bizRequestParamDTO);
}

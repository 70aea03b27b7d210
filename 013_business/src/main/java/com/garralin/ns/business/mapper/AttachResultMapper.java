package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.business.dto.base.CommonQueryParam;
import com.garralin.ns.business.entity.processing.AttachResult;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 国家政务服务平台审批结果文件Mapper接口
 */
@Mapper
public interface AttachResultMapper extends BaseMapper<AttachResult> {

    /**
     * 多条件分页查询结果文件信息
     *
     * @param page
     * @param bean
     * @param commonQueryParam
     * @return
     */
    IPage<AttachResult> queryAttachResult(Page<AttachResult> page, @Param("bean") AttachResult bean,
                                          @Param("commonQueryParam") CommonQueryParam commonQueryParam);


    /**
     * 多条件查询结果文件信息
     *
     * @param bean
     * @param commonQueryParam
     * @return
     */
    List<AttachResult> queryAttachResult(@Param("bean") AttachResult bean,
                                         @Param("commonQueryParam") CommonQueryParam commonQueryParam);


}

/*
 * Queries attachment records beyond the Attach CRUD that MyBatis-Plus BaseMapper provides. A
 * sample Attach under the name bean and a CommonQueryParam feed one statement, either paged or as
 * a full list, and a time-window query selects records by update time.
 */
package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.business.dto.base.CommonQueryParam;
import com.garralin.ns.business.entity.processing.Attach;
import com.garralin.ns.business.vo.attach.AttachRespVO;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 国家政务服务平台审批附件Mapper接口
 */
@Mapper
public interface AttachMapper extends BaseMapper<Attach> {

    /**
     * 多条件分页查询附件信息
     *
     * @param page
     * @param bean
     * @param commonQueryParam
     * @return
     */
    IPage<Attach> queryAttach(Page<Attach> page, @Param("bean") Attach bean,
                              @Param("commonQueryParam") CommonQueryParam commonQueryParam);


    /**
     * 多条件查询附件信息
     *
     * @param bean
     * @param commonQueryParam
     * @return
     */
    List<Attach> queryAttach(@Param("bean") Attach bean,
                             @Param("commonQueryParam") CommonQueryParam commonQueryParam);

    /**
     * Returns response views instead of entities, for one business id.
     */
    List<AttachRespVO> queryAttachRespVO(@Param("businessId") String businessId);


    /**
     * Both bounds of the update-time window are passed to the statement, which decides how they
     * are compared.
     */
    List<Attach> getFrontAttach(@Param("beginUpdateTime") Date beginUpdateTime,
                                @Param("endUpdateTime") Date endUpdateTime);
}

/*
 * Stores data template audit applications through MyBatis-Plus and adds a paged listing filtered
 * by template name, apply type and audit status.
 */
package com.garralin.ns.mdc.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.mdc.domain.DataTemplateAudit;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataTemplateAuditMapper extends BaseMapper<DataTemplateAudit> {
    /**
     * 分页查询申请列表
     */
    IPage<DataTemplateAudit> pageList(Page<DataTemplateAudit> page,
                                       @Param("templateName") String templateName,
                                       @Param("applyType") String applyType,
                                       @Param("auditStatus") String auditStatus);
}

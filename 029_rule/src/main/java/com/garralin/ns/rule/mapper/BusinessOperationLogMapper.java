package com.garralin.ns.rule.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.rule.entity.BusinessOperationLog;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 业务操作日志表 Mapper 接口
 * </p>
 */
@Mapper
@Component("BusinessOperationLogMapper")
public interface BusinessOperationLogMapper extends BaseMapper<BusinessOperationLog> {

    /**
     * 自定义的分页查询方法
     * @param page   分页对象
     * @param businessOperationLog   实体对象&查询条件
     * @return
     */
    IPage<BusinessOperationLog> getBusinessOperationLogPage(Page<BusinessOperationLog> page, @Param("businessOperationLog") BusinessOperationLog businessOperationLog);

    /**
     * 获取业务操作的日志列表
     * @param businessOperationLog  业务操作日志
     * @return
     */
    List<BusinessOperationLog> getBusinessOperationLogPage(@Param("businessOperationLog") BusinessOperationLog businessOperationLog);


}

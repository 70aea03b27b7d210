package com.garralin.ns.rule.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.rule.entity.BusinessOperationLog;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 业务操作日志表 服务类
 * </p>
 */
public interface BusinessOperationLogService extends IService<BusinessOperationLog> {

    /**
     * 分页获取业务操作日志
     * @param businessOperationLog   查询对象&分页对象
     * @return
     */
    IPage<BusinessOperationLog> getBusinessOperationLogPage(BusinessOperationLog businessOperationLog);

    /**
     * 导出业务操作日志列表
     * @param businessOperationLog   查询对象
     * @return
     */
    List<Map<String, Object>> getExportBusinessOperationLogList(BusinessOperationLog businessOperationLog) throws Exception;
}

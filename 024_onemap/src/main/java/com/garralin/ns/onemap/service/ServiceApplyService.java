/*
 * Service-application records with MyBatis-Plus CRUD; getServiceApplyById takes a
 * SimpleServiceApplyDTO and returns a List, so one request may match several applications.
 */
package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.ServiceApply;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;

import java.util.List;

public interface ServiceApplyService extends IService<ServiceApply> {

    /**
     *@description 根据请求参数获取服务申请信息
     * @param simpleServiceApplyDTO
     * @return java.util.List<com.garralin.ns.onemap.entity.ServiceApply>
     */
    public List<ServiceApply> getServiceApplyById(SimpleServiceApplyDTO simpleServiceApplyDTO);
}

/*
 * Returns the apply records of one user for one service and queries by the raw column names svrId
 * and userId. Both ids must be non-blank; otherwise an empty list comes back without a database
 * call.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.ServiceApply;
import com.garralin.ns.onemap.mapper.ServiceApplyMapper;
import com.garralin.ns.onemap.service.ServiceApplyService;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceApplyServiceImpl  extends ServiceImpl<ServiceApplyMapper, ServiceApply> implements ServiceApplyService {
    @Autowired
    ServiceApplyMapper serviceApplyMapper;
    @Override
    public List<ServiceApply> getServiceApplyById(SimpleServiceApplyDTO simpleServiceApplyDTO) {
        if(!StringUtils.isBlank(simpleServiceApplyDTO.getUserId())&&!StringUtils.isBlank(simpleServiceApplyDTO.getServiceId())){
            QueryWrapper<ServiceApply> serviceApplyQueryWrapper=new QueryWrapper<>();
            // String column names are not checked against the entity at compile time, as lambda
            // conditions are, so they must match the table columns exactly.
            serviceApplyQueryWrapper.eq("svrId",simpleServiceApplyDTO.getServiceId()).eq("userId",simpleServiceApplyDTO.getUserId());
            List<ServiceApply> serviceApplies = serviceApplyMapper.selectList(serviceApplyQueryWrapper);
            return serviceApplies;
        }
        return new ArrayList<>();
    }
}

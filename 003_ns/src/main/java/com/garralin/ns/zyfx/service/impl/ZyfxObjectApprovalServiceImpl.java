/*
 * Spring service for ZyfxObjectApproval rows; it declares no methods, so all persistence comes
 * from MyBatis-Plus ServiceImpl over ZyfxObjectApprovalMapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxObjectApproval;
import com.garralin.ns.zyfx.mapper.ZyfxObjectApprovalMapper;
import com.garralin.ns.zyfx.service.ZyfxObjectApprovalService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxObjectApprovalServiceImpl extends ServiceImpl<ZyfxObjectApprovalMapper, ZyfxObjectApproval> implements ZyfxObjectApprovalService {
}

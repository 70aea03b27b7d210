/*
 * Service for data apply records; it declares no own methods, so it relies only on the generic
 * MyBatis-Plus ServiceImpl CRUD methods.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxDataApply;
import com.garralin.ns.zyfx.mapper.ZyfxDataApplyMapper;
import com.garralin.ns.zyfx.service.ZyfxDataApplyService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxDataApplyServiceImpl extends ServiceImpl<ZyfxDataApplyMapper, ZyfxDataApply>
        implements ZyfxDataApplyService {
}

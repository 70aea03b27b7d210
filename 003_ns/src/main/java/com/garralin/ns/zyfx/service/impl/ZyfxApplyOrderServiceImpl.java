/*
 * Service for apply order records; it adds nothing to the MyBatis-Plus ServiceImpl, so all access
 * uses its inherited CRUD methods.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxApplyOrder;
import com.garralin.ns.zyfx.mapper.ZyfxApplyOrderMapper;
import com.garralin.ns.zyfx.service.ZyfxApplyOrderService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxApplyOrderServiceImpl extends ServiceImpl<ZyfxApplyOrderMapper, ZyfxApplyOrder>
        implements ZyfxApplyOrderService {
}

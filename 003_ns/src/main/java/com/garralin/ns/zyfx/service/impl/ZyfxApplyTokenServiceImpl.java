/*
 * Service for apply token records; it declares no own methods, so callers use only the generic
 * MyBatis-Plus CRUD methods inherited from ServiceImpl.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxApplyToken;
import com.garralin.ns.zyfx.mapper.ZyfxApplyTokenMapper;
import com.garralin.ns.zyfx.service.ZyfxApplyTokenService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxApplyTokenServiceImpl extends ServiceImpl<ZyfxApplyTokenMapper, ZyfxApplyToken> implements ZyfxApplyTokenService {
}

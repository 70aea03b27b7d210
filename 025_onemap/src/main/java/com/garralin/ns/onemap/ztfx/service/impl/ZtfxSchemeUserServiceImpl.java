/*
 * Implements ZtfxSchemeUserService by inheriting MyBatis-Plus ServiceImpl over
 * ZtfxSchemeUserMapper, so every method is generic CRUD; @Service registers it as a Spring bean.
 */
package com.garralin.ns.onemap.ztfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.ztfx.entity.ZtfxSchemeUser;
import com.garralin.ns.onemap.ztfx.mapper.ZtfxSchemeUserMapper;
import com.garralin.ns.onemap.ztfx.service.ZtfxSchemeUserService;

import org.springframework.stereotype.Service;

@Service
public class ZtfxSchemeUserServiceImpl extends ServiceImpl<ZtfxSchemeUserMapper, ZtfxSchemeUser>
    implements ZtfxSchemeUserService {
    
}

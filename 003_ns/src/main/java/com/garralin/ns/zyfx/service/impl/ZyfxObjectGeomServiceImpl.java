/*
 * Spring service for ZyfxObjectGeom rows; it declares no methods, so all persistence comes from
 * MyBatis-Plus ServiceImpl over ZyfxObjectGeomMapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxObjectGeom;
import com.garralin.ns.zyfx.mapper.ZyfxObjectGeomMapper;
import com.garralin.ns.zyfx.service.ZyfxObjectGeomService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxObjectGeomServiceImpl extends ServiceImpl<ZyfxObjectGeomMapper, ZyfxObjectGeom> implements ZyfxObjectGeomService {
}

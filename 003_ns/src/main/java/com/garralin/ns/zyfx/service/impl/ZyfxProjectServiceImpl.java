/*
 * Spring service for ZyfxProject rows that adds nothing of its own: all persistence comes from
 * MyBatis-Plus ServiceImpl over ZyfxProjectMapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxProject;
import com.garralin.ns.zyfx.mapper.ZyfxProjectMapper;
import com.garralin.ns.zyfx.service.ZyfxProjectService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxProjectServiceImpl extends ServiceImpl<ZyfxProjectMapper, ZyfxProject> implements ZyfxProjectService {
}

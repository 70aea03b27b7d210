/*
 * Spring service for ZyfxServiceset rows; it declares no methods, so all persistence comes from
 * MyBatis-Plus ServiceImpl over ZyfxServicesetMapper.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;
import com.garralin.ns.zyfx.mapper.ZyfxServicesetMapper;
import com.garralin.ns.zyfx.service.ZyfxServicesetService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxServicesetServiceImpl extends ServiceImpl<ZyfxServicesetMapper, ZyfxServiceset> implements ZyfxServicesetService {

}

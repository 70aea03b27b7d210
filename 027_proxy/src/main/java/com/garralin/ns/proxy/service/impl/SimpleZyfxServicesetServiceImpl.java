package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.entity.SimpleZyfxServiceset;
import com.garralin.ns.proxy.mapper.SimpleZyfxServicesetMapper;
import com.garralin.ns.proxy.service.SimpleZyfxServicesetService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务集 服务实现类
 * </p>
 *
 */
@Service
public class SimpleZyfxServicesetServiceImpl extends ServiceImpl<SimpleZyfxServicesetMapper, SimpleZyfxServiceset> implements SimpleZyfxServicesetService {

}

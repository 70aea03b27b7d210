package com.garralin.ns.proxy.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.entity.SimpleZyfxObject;
import com.garralin.ns.proxy.mapper.SimpleZyfxObjectMapper;
import com.garralin.ns.proxy.service.SimpleZyfxObjectService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 资源分享目录（以目录形式创建资源分享） 服务实现类
 * </p>
 *
 */
@Service
public class SimpleZyfxObjectServiceImpl extends ServiceImpl<SimpleZyfxObjectMapper, SimpleZyfxObject> implements SimpleZyfxObjectService {

}

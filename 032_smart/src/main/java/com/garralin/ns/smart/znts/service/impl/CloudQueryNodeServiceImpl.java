package com.garralin.ns.smart.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;
import com.garralin.ns.smart.znts.mapper.CloudQueryNodeMapper;
import com.garralin.ns.smart.znts.service.CloudQueryNodeService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 云查询节点 服务实现类
 * </p>
 */
@Service
public class CloudQueryNodeServiceImpl extends ServiceImpl<CloudQueryNodeMapper, CloudQueryNode> implements CloudQueryNodeService {

}

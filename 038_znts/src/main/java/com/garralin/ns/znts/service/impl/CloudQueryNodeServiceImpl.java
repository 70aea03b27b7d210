/*
 * Exposes the standard MyBatis-Plus CRUD service for CloudQueryNode records through
 * CloudQueryNodeMapper and adds no methods of its own.
 */
package com.garralin.ns.znts.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.znts.entity.CloudQueryNode;
import com.garralin.ns.znts.mapper.CloudQueryNodeMapper;
import com.garralin.ns.znts.service.CloudQueryNodeService;

import org.springframework.stereotype.Service;

@Service
public class CloudQueryNodeServiceImpl extends ServiceImpl<CloudQueryNodeMapper, CloudQueryNode> implements CloudQueryNodeService {
}

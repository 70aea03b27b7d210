package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryNode;

/**
 * <p>
 * 国家云查询 服务类
 * </p>
 *
 */
public interface CloudQueryNodeService extends IService<CloudQueryNode> {
}

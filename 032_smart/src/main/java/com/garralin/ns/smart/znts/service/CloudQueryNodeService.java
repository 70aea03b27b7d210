/*
 * MyBatis-Plus service contract for CloudQueryNode, adding nothing beyond the inherited IService
 * operations.
 */
package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;

public interface CloudQueryNodeService extends IService<CloudQueryNode> {

}

/*
 * MyBatis-Plus mapper giving CloudQueryNode only the inherited BaseMapper CRUD methods.
 */
package com.garralin.ns.smart.znts.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.znts.entity.CloudQueryNode;

public interface CloudQueryNodeMapper extends BaseMapper<CloudQueryNode> {

}

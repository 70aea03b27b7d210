/*
 * Offers only the inherited BaseMapper CRUD against tb_share_service_group, as mapped by
 * RestServiceGroup.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.RestServiceGroup;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface RestServiceGroupMapper extends BaseMapper<RestServiceGroup> {
}

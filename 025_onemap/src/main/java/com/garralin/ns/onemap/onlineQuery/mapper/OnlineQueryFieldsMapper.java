/*
 * MyBatis-Plus mapper for OnlineQueryFields that adds nothing to the inherited BaseMapper
 * operations.
 */
package com.garralin.ns.onemap.onlineQuery.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.onlineQuery.entity.OnlineQueryFields;

public interface OnlineQueryFieldsMapper extends BaseMapper<OnlineQueryFields> {

}

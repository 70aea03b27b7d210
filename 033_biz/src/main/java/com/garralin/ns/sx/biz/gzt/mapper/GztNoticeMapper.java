/*
 * MyBatis-Plus mapper for GztNotice, with the inherited CRUD methods and a maxTime query that
 * returns one Date.
 */
package com.garralin.ns.sx.biz.gzt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.gzt.entity.GztNotice;

import java.util.Date;

public interface GztNoticeMapper extends BaseMapper<GztNotice> {

    Date maxTime();

}

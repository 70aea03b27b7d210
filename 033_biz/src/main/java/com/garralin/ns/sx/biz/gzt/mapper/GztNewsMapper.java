/*
 * MyBatis-Plus mapper for GztNews, with the inherited CRUD methods plus maxTime, which returns a
 * single Date.
 */
package com.garralin.ns.sx.biz.gzt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.gzt.entity.GztNews;

import java.util.Date;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface GztNewsMapper extends BaseMapper<GztNews> {

    Date maxTime();

}

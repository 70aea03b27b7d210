/*
 * Adds one status change over a set of ids to the BaseMapper CRUD; with no @Param, the set reaches
 * SQL under MyBatis's default collection name.
 */
package com.garralin.ns.sx.biz.dzzh.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.dzzh.entity.HiddenPointPo;

import java.util.HashSet;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HiddenPointPoMapper extends BaseMapper<HiddenPointPo> {
    void changeStatusByIds(HashSet<String> ids);
}

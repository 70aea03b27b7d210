package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.FunctionCollectSys;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 收藏表  Mapper 接口
 * </p>
 *
 */
@Mapper
@Component("FunctionCollectSysMapper")
public interface FunctionCollectSysMapper extends BaseMapper<FunctionCollectSys> {

}

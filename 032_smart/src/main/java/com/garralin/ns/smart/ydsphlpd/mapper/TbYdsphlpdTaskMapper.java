package com.garralin.ns.smart.ydsphlpd.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用地审批核发及占补平衡预审帮办导则分析任务
 **/
@Mapper
public interface TbYdsphlpdTaskMapper extends BaseMapper<TbYdsphlpdTask> {
}

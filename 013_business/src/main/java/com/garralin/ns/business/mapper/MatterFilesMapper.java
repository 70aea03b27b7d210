package com.garralin.ns.business.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.business.entity.matter.MatterFiles;

import org.apache.ibatis.annotations.Mapper;

/**
 * 国家政务服务平台事项附件 Mapper接口
 */
@Mapper
public interface MatterFilesMapper extends BaseMapper<MatterFiles> {
}

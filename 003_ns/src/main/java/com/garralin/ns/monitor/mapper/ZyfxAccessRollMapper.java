/*
 * Maps ZyfxAccessRoll records and adds one paged query whose rows come back as RollResultDTO
 * rather than as the entity type.
 */
package com.garralin.ns.monitor.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.monitor.dto.result.RollResultDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessRoll;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Component;

@Mapper
@Component("ZyfxAccessRollMapper")
public interface ZyfxAccessRollMapper extends BaseMapper<ZyfxAccessRoll> {
    /**
     * 查询页面滚动信息
     * @param page
     * @return
     */
    IPage<RollResultDTO> selectPages(Page<ZyfxAccessRoll> page);
}

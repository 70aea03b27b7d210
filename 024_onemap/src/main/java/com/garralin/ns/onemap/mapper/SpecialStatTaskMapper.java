/*
 * Pages special-statistics tasks through MyBatis-Plus, with a BizRequestParamDTO bound as param
 * for the mapped filters.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.onemap.entity.SpecialStatTask;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("SpecialStatTaskMapper")
public interface SpecialStatTaskMapper extends BaseMapper<SpecialStatTask> {

    /**
     * MyBatis-Plus pagination fills the page's records and total from the leading Page argument.
     */
    IPage<SpecialStatTask> searchSpecialStatTaskPage(Page<SpecialStatTask> page, @Param("param") BizRequestParamDTO param);
}

/*
 * MyBatis-Plus mapper for ConcurrentTask adding one paged, filtered query, registered under an
 * explicit bean name.
 */
package com.garralin.ns.share4.mapper.submitcenter;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.share4.dto.submitcenter.ConcurrentTaskFilterDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("ConcurrentTaskMapper")
public interface ConcurrentTaskMapper extends BaseMapper<ConcurrentTask> {

    /**
     * The Page argument drives paging through MyBatis-Plus, and the statement reaches the filter's
     * fields under the concurrentTask prefix.
     */
    IPage<ConcurrentTask> queryConcurrentTaskPage(Page<ConcurrentTask> page, @Param("concurrentTask") ConcurrentTaskFilterDTO queryDTO);
}

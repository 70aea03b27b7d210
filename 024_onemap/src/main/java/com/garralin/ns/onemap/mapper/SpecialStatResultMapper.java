/*
 * Reads and deletes the special-statistics result of one task by its taskId.
 */
package com.garralin.ns.onemap.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.entity.SpecialStatResult;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Mapper
@Component("SpecialStatResultMapper")
public interface SpecialStatResultMapper extends BaseMapper<SpecialStatResult> {
    /**
     * Returns null when the task has no result; more than one matching row makes MyBatis throw.
     */
    SpecialStatResult selectByTaskId(@Param("taskId") String taskId);

    void deleteByTaskId(@Param("taskId") String taskId);
}

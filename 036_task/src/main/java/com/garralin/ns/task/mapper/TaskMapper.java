/*
 * MyBatis-Plus mapper for Task rows, plus a statement that resets data view counts.
 */
package com.garralin.ns.task.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.task.entity.Task;

public interface TaskMapper extends BaseMapper<Task> {

    /**
     * 数据访问量清零
     */
    void clearDataTotalView();
}

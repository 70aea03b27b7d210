/*
 * MyBatis-Plus mapper for Task entities, adding one void statement without parameters to the
 * inherited CRUD.
 */
package com.garralin.ns.onemap.djtj.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.djtj.entity.Task;

public interface TaskMapper extends BaseMapper<Task> {
    /**
     * 清空大屏统计表格
     */
    public void clearDataTotalView();

}

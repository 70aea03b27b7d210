/*
 * MyBatis-Plus CRUD mapper for Task entities, with one extra clearing statement.
 */
package com.garralin.ns.share.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.share.entity.Task;

public interface TaskMapper extends BaseMapper<Task> {

  /**
   * 清空数据总览数据
   */
  void clearDataTotalView();
}

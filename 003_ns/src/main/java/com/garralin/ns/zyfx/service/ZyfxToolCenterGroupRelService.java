package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroupRel;

import java.util.List;

/**
 * 工具集与分组关系服务接口
 */
public interface ZyfxToolCenterGroupRelService extends IService<ZyfxToolCenterGroupRel> {

  /**
   * 获取分组下的所有工具集ID
   * @param groupId 分组ID
   * @return 分组下的所有工具集ID
   */
  List<String> getToolsetIdsByGroupId(String groupId);

  /**
   * 批量查询多个分组下的所有关系
   * @param groupIds 分组ID列表
   * @return 多个分组下的所有关系
   */
  List<ZyfxToolCenterGroupRel> listByGroupIds(List<String> groupIds);


  /**
   * 将关系置顶
   * @param relId 关系ID
   */
  boolean moveToFirst(String relId);

  /**
   * 将关系置底
   * @param relId 关系ID
   */
  boolean moveToLast(String relId);

  /**
   * 将关系上移
   * @param relId 关系ID
   */
  boolean moveToPre(String relId);

  /**
   * 将关系下移
   * @param relId 关系ID
   */
  boolean moveToNext(String relId);

  /**
   * This sets an explicit position instead of moving one step relative to a neighbour. Like the
   * move methods, it reports the outcome as a boolean.
   */
  boolean sort(String relId,int sort);
}

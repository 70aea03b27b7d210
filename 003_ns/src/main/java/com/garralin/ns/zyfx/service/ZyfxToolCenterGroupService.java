package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroup;

import java.util.List;

/**
 * 工具中心分组服务接口
 */
public interface ZyfxToolCenterGroupService extends IService<ZyfxToolCenterGroup> {

  /**
   * 查询指定方案下的所有分组
   * @param schemeId 应用方案ID
   * @return 指定方案下的所有分组
   */
  List<ZyfxToolCenterGroup> listBySchemeId(String schemeId);
  /**
   * 查询指定方案下的所有分组（包含工具集数据）
   * @param schemeId 应用方案ID
   * @return 指定方案下的所有分组（包含工具集数据）
   */
  List<ZyfxToolCenterGroup> listBySchemeIdWithToolsets(String schemeId);

  /**
   * 新增分组
   * @param group 分组实体
   */
  void saveOne(ZyfxToolCenterGroup group) throws BizException;

  /**
   * 删除分组
   * @param id 分组ID
   */
  void deleteOne(String id) throws BizException;

  /**
   * 添加工具集到分组
   * @param groupId 分组ID
   * @param toolsetIds 工具集ID列表
   */
  void addToolsets(String groupId, List<String> toolsetIds) throws BizException;

  /**
   * 从分组中移除工具集
   * @param groupId 分组ID
   * @param toolsetIds 工具集ID列表
   */
  void removeToolsets(String groupId, List<String> toolsetIds) throws BizException;

  /**
   * withToolsets is a boxed Boolean and may be null, which the implementation treats as
   * false.
   */
  List<ZyfxToolCenterGroup> listBySchemeIdOrDefault(String schemeId,Boolean withToolsets);
  /*
  分组位置移动
  */
  boolean moveToFirst(String groupId);

  /**
   * The move methods return boolean rather than declaring BizException, unlike saveOne, deleteOne
   * and the toolset methods above.
   */
  boolean moveToLast(String groupId);

  boolean moveToPre(String groupId);

  boolean moveToNext(String groupId);
  /**
   * This sets an explicit sort value for a group, while the four moves only shift it relative to
   * its neighbours.
   */
  boolean sort(String groupId,int sort);
}

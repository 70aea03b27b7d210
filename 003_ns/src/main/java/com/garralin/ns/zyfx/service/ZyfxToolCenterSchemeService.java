package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterScheme;

import java.util.List;

/**
 * 应用方案服务接口
 */
public interface ZyfxToolCenterSchemeService extends IService<ZyfxToolCenterScheme> {

  /**
   * 查询默认应用方案
   * @return 默认应用方案
   */
  ZyfxToolCenterScheme findDefault();

  /**
   * 根据key查询应用方案
   * @param key 方案key
   * @return 应用方案
   */
  ZyfxToolCenterScheme findByKey(String key);

  /**
   * 新增应用方案
   * @param scheme 应用方案实体
   */
  void saveOne(ZyfxToolCenterScheme scheme) throws BizException;

  /**
   * 删除应用方案
   * @param id 方案ID
   */
  void deleteOne(String id) throws BizException;

  /**
   * 复制应用方案
   * @param id 源方案ID
   * @param newName 新方案名称
   * @return 新方案
   */
  ZyfxToolCenterScheme copyScheme(String id, String newName) throws BizException;

  /**
   * 查询所有应用方案（包含分组信息）
   * @return 所有应用方案列表
   */
  List<ZyfxToolCenterScheme> listAllWithDetails();

  /**
   * 查询应用方案详情（包含分组和工具集信息）
   * @param id 方案ID
   * @return 应用方案详情
   */
  ZyfxToolCenterScheme getDetailById(String id);

  /**
   * 设置默认应用方案
   * @param id 方案ID
   */
  void setDefault(String id) throws BizException;
}

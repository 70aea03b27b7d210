/*
 * Manages catalog groups within a scheme. A new group is placed after the highest order in its
 * scheme. Listings attach each group's catalog tree through the catalog service, and deleting a
 * group first deletes the catalogs in it. sort moves one group to a new position and renumbers the
 * groups between the old and new positions, all in one transaction.
 */
package com.garralin.ns.smart.codequery.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import com.garralin.ns.smart.codequery.entity.CodequeryGroup;
import com.garralin.ns.smart.codequery.mapper.CodequeryGroupMapper;
import com.garralin.ns.smart.codequery.service.CodequeryCatalogService;
import com.garralin.ns.smart.codequery.service.CodequeryGroupService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 专题分析目录分组 IMPL
 */
@Service
public class CodequeryGroupServiceImpl extends ServiceImpl<CodequeryGroupMapper, CodequeryGroup> implements CodequeryGroupService {
  /**
   * Catalog service used to attach catalog trees to groups and to delete a group's catalogs.
   */
  @Autowired
  CodequeryCatalogService codequeryCatalogService;

  /**
   * Mapper used here only for selectMaxOrder when a new group is saved.
   */
  @Autowired
  CodequeryGroupMapper codequeryGroupMapper;

  @Override
  public List<CodequeryGroup> queryBySchemeId(String schemeId) {

    return list(Wrappers.lambdaQuery(CodequeryGroup.class).eq(CodequeryGroup::getSchemeId, schemeId));
  }

  @Override
  public List<CodequeryGroup> queryListWithCatalogsBySchemeId(String schemeId) {

    List<CodequeryGroup> list = list(
        Wrappers.lambdaQuery(CodequeryGroup.class).eq(CodequeryGroup::getSchemeId, schemeId).orderByAsc(CodequeryGroup::getOrder));
    if(list != null && list.size() > 0) {
      for(CodequeryGroup ztfxGroup : list) {
        // Runs one catalog-tree query per group, with no name filter.
        List<CodequeryCatalog> ztfxCatalogList = codequeryCatalogService.queryTree(schemeId, ztfxGroup.getId(), null);
        ztfxGroup.setCatalogList(ztfxCatalogList);
      }
    }
    return list;
  }

  @Override
  public boolean saveOrUpdateInfo(CodequeryGroup codequeryGroup) {
    if(codequeryGroup == null) {
      return false;
    }
    // Only a new group, one without an id, gets an order here. An update keeps whatever order the
    // object already carries.
    if(StringUtil.isEmpty(codequeryGroup.getId())) {
      Integer order = codequeryGroupMapper.selectMaxOrder(codequeryGroup.getSchemeId());
      // When the scheme has no groups the max is null, so the first group gets 1. With a max of 4
      // the new group gets 5.
      order = order == null ? 1 : order + 1;
      codequeryGroup.setOrder(order);
    }
    boolean isSuccess = saveOrUpdate(codequeryGroup);
    return isSuccess;
  }

  @Override
  public boolean deleteById(String id) {

    CodequeryGroup codequeryGroup = getById(id);
    if(codequeryGroup == null) {
      return false;
    }
    //删除分组下的目录
    List<CodequeryCatalog> catalogList = codequeryCatalogService.queryList(codequeryGroup.getSchemeId(), codequeryGroup.getId(), null);
    List<String> idList = catalogList.stream().map(CodequeryCatalog::getId).collect(Collectors.toList());
    // The group's catalogs are deleted through the catalog service before the group row is
    // removed.
    codequeryCatalogService.deleteMulti(idList);
    //删除目录分组
    return removeById(id);
  }

  @Override
  public boolean deleteBySchemeId(String schemeId) {
    // Removes group rows only; catalogs under these groups are left alone.
    return remove(Wrappers.lambdaQuery(CodequeryGroup.class)
        .eq(CodequeryGroup::getSchemeId, schemeId));
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public boolean sort(String id, int order) {
    //获取当前分组
    CodequeryGroup curGroup = getById(id);
    if(curGroup == null) {
      // A missing group counts as nothing to do and reports success.
      return true;
    }
    // equals on the Integer boxes the int and compares values, so an unchanged position skips all
    // updates.
    if(curGroup.getOrder().equals(order)) {
      return true;
    }

    List<CodequeryGroup> needUpdateList = null;
    // Moving up, for example from 5 to 2: the groups at 2, 3 and 4 become 3, 4 and 5, and the
    // moved group takes 2.
    if(curGroup.getOrder() > order) {
      //order需要变大
      needUpdateList = list(
          Wrappers.lambdaQuery(CodequeryGroup.class)
              .eq(CodequeryGroup::getSchemeId, curGroup.getSchemeId())
              .ge(CodequeryGroup::getOrder, order)
              .lt(CodequeryGroup::getOrder, curGroup.getOrder())
              .orderByAsc(CodequeryGroup::getOrder)
      );
      for(int i = 0; i < needUpdateList.size(); i++) {
        needUpdateList.get(i).setOrder(order + i + 1);
      }
    }else {
      //order需要变小
      needUpdateList = list(
          Wrappers.lambdaQuery(CodequeryGroup.class)
              .eq(CodequeryGroup::getSchemeId, curGroup.getSchemeId())
              .gt(CodequeryGroup::getOrder, curGroup.getOrder())
              .le(CodequeryGroup::getOrder, order)
              .orderByAsc(CodequeryGroup::getOrder)
      );
      for(int i = 0; i < needUpdateList.size(); i++) {
        // Moving down, for example from 2 to 5: the groups at 3, 4 and 5 become 2, 3 and 4, and
        // the moved group takes 5.
        needUpdateList.get(i).setOrder(curGroup.getOrder() + i);
      }
    }
    curGroup.setOrder(order);
    // The moved group goes into the same batch, so every renumbering is written together under the
    // transaction.
    needUpdateList.add(curGroup);

    return updateBatchById(needUpdateList);
  }
}

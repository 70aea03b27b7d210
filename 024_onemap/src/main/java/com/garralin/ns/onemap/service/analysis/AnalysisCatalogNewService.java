/*
 * Builds role-dependent views of a two-level analysis catalog tree. findPid resolves a root id
 * from a comma-separated role list or "all". Each tree method then reads the level-1 items under
 * that root and the level-2 items under each one. Level-2 items are joined to their one-map items,
 * their analysis records of type "111" and the matching map services. The results come out as
 * catalog nodes, a parameter dictionary, per-key field maps keyed by year, or system menus hung
 * under a given parent menu. queryByLayer works separately, starting from a layer id and using
 * type "112".
 */
package com.garralin.ns.onemap.service.analysis;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.analysis.AnalysisItemRepositroy;
import com.garralin.ns.onemap.dao.analysis.AnalysisRoleRepositroy;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapDisplayFieldsRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.dao.sharedservice.BMapServiceRepository;
import com.garralin.ns.onemap.domain.analysis.AnalysisCatalog;
import com.garralin.ns.onemap.domain.analysis.AnalysisItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.service.catalognew.OneMapFieldService;
import com.garralin.ns.sys.domain.Dict2Values;
import com.garralin.ns.sys.domain.DictValue;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 分析目录服务
 *
 */
@Service
@Transactional
public class AnalysisCatalogNewService {

  /**
   * Source of the tree nodes: looked up by parent id and level, by id list, or as the default
   * root.
   */
  @Autowired
  AnalysisItemRepositroy analysisItemDao;
  @Autowired
  OneMapItemRepository oneMapItemDao;
  @Autowired
  OneMapItemLayerRepository itemLayerDao;
  @Autowired
  OneMapAnalysisRepository analysisDao;
  @Autowired
  OneMapDisplayFieldsRepository displayFieldsDao;
  @Autowired
  BMapServiceRepository mapServiceDao;

  /**
   * Maps role ids to the analysis item ids those roles may see; findPid uses it to pick a root.
   */
  @Autowired
  AnalysisRoleRepositroy analysisRoleDao;

  @Autowired
  OneMapFieldService fieldService;


  /**
   * 查询分析目录树
   */
  public List<AnalysisCatalog> queryCatalogTree(String roleIdStr) {
    // Stays empty when no root id can be resolved for the given roles.
    List<AnalysisCatalog> catalogs = new ArrayList<>();
    String pid = findPid(roleIdStr);
    if (StringUtils.isNotBlank(pid)) {
      List<AnalysisItem> list = analysisItemDao.findByPidAndLevel(pid, 1);
      for (AnalysisItem item : list) {
        AnalysisCatalog analysisCatalog = new AnalysisCatalog();
        analysisCatalog.setId(item.getId());
        analysisCatalog.setLevel(item.getLevel());
        analysisCatalog.setName(item.getName());
        analysisCatalog.setPid(item.getPid());
        analysisCatalog.setSort(item.getSort());
        analysisCatalog.setType(item.getType());

        // Each level-2 child is joined to its one-map item through itemId; that item supplies the
        // display flags, extent and versions.
        List<AnalysisItem> children = analysisItemDao.findByPidAndLevel(item.getId(), 2);
        List<AnalysisCatalog> catalog = new ArrayList<>();
        for (AnalysisItem itemC : children) {
          AnalysisCatalog analysisCatalogs = new AnalysisCatalog();
          analysisCatalogs.setId(itemC.getId());
          analysisCatalogs.setLevel(itemC.getLevel());
          analysisCatalogs.setName(itemC.getName());
          analysisCatalogs.setPid(itemC.getPid());
          analysisCatalogs.setSort(itemC.getSort());
          analysisCatalogs.setType(itemC.getType());
          OneMapItem oneMapItem = oneMapItemDao.findById(itemC.getItemId()).orElse(null);
          // A child whose one-map item no longer exists is dropped, so a level-1 node can list
          // fewer children than are stored.
          if (oneMapItem == null) {
            continue;
          }
          analysisCatalogs.setAutoLoad(oneMapItem.getAutoload());
          analysisCatalogs.setShowLabel(oneMapItem.getShowlabel());
          analysisCatalogs.setVersion(oneMapItem.getVersion());
          analysisCatalogs.setYears(oneMapItem.getVersions());
          analysisCatalogs.setYmax(oneMapItem.getYmax());
          analysisCatalogs.setYmin(oneMapItem.getYmin());
          analysisCatalogs.setXmax(oneMapItem.getXmax());
          analysisCatalogs.setXmin(oneMapItem.getXmin());
          // Versions are comma-separated, e.g. "2019,2020" gives ["2019","2020"]; a blank value
          // yields an empty list rather than null.
          if (StringUtils.isNotBlank(oneMapItem.getVersions())) {
            String[] split = oneMapItem.getVersions().split(",");
            analysisCatalogs.setArrYears(Arrays.asList(split));
          } else {
            analysisCatalogs.setArrYears(new ArrayList<>());
          }
          // Only the type "111" analysis record is used; its key is matched against map services
          // of service type 111, and the first service returned supplies the URL stored as
          // jsonStr.
          OneMapItemAnalysis analysis = analysisDao.findByItemIdAndType(itemC.getItemId(), "111");

          if (ObjectUtils.isNotNull(analysis)) {
            analysisCatalogs.setKey(analysis.getKey());
            if (StrUtil.isNotBlank(analysis.getKey())) {
              List<String> keys = Collections.singletonList(analysis.getKey());
              List<BizMapService> mapServices = mapServiceDao.queryByFunKeys(keys, 111);
              if (mapServices != null && mapServices.size() > 0) {
                analysisCatalogs.setJsonStr(mapServices.get(0).getUrl());
              }
            }
          }
          catalog.add(analysisCatalogs);
        }
        // A level-1 node is added even when none of its children survived, giving it an empty
        // children list.
        analysisCatalog.setChildren(catalog);
        catalogs.add(analysisCatalog);
      }
    }
    return catalogs;
  }

  /**
   * 查询分析目录树params
   */
  public List<Dict2Values> findAnalysParams(String filterParam, String roleIdStr)
      throws Exception {
    // The same role-based root decides which analysis keys are collected below.
    String pid = findPid(roleIdStr);
    Gson gson = new Gson();
    // filterParam becomes a query specification over all map services; only services whose funKey
    // appears among the collected keys are kept.
    List<BizMapService> allList = mapServiceDao.findAll(new QuerySpecification(filterParam));
    List<Dict2Values> restful = new ArrayList<>();
    List<DictValue> dictValues = new ArrayList<>();

    Dict2Values dict2Value = new Dict2Values();
    List<AnalysisItem> analysisItems = analysisItemDao.findByPidAndLevel(pid, 1);
    List<String> keys = new ArrayList<>();
    // Collects the type "111" analysis key of every level-2 item under the root. A key can appear
    // more than once, which only affects the contains check.
    for (AnalysisItem analys : analysisItems) {
      List<AnalysisItem> analysisItemList = analysisItemDao.findByPidAndLevel(analys.getId(), 2);
      for (AnalysisItem analysisItem : analysisItemList) {
        OneMapItem oneMapItem = oneMapItemDao.findById(analysisItem.getItemId()).orElse(null);
        OneMapItemAnalysis analysis = analysisDao.findByItemIdAndType(oneMapItem.getId(), "111");
        if (ObjectUtil.isNotEmpty(analysis)) {
          keys.add(analysis.getKey());
        }
      }
    }
    // Sort follows the order of the matching services, starting at 0, so the third match gets sort
    // 2.
    int i = 0;
    for (BizMapService list : allList) {
      DictValue dictValue = new DictValue();
      if (keys.contains(list.getFunKey())) {
        dictValue.setId(list.getId());
        dictValue.setItemText(list.getName());
        dictValue.setItemValue(list.getFunKey());
        // The service's jsonStr is parsed as a string-to-string map, and its "111" entry becomes
        // the dictionary value's jsonStr.
        HashMap<String, String> map = gson.fromJson(list.getJsonStr(),
            new TypeToken<HashMap<String, String>>() {
            }.getType());
        dictValue.setJsonStr(map.get("111"));
        dictValue.setSort(i++);
        dictValues.add(dictValue);
      }
    }
    // The result always holds exactly one Dict2Values with key "111", whose value list is empty
    // when nothing matched.
    dict2Value.setDictValues(dictValues);
    dict2Value.setKey("111");
    restful.add(dict2Value);
    return restful;
  }

  /**
   * 查询分析目录树fields
   */
  public HashMap<String, Object> findAnalysField(String roleIdStr) throws Exception {
    String pid = findPid(roleIdStr);
    HashMap<String, Object> hashMap = new HashMap<>();
    List<AnalysisItem> list = analysisItemDao.findByPidAndLevel(pid, 1);
    for (AnalysisItem item : list) {
      List<AnalysisItem> children = analysisItemDao.findByPidAndLevel(item.getId(), 2);
      for (AnalysisItem analys : children) {
        OneMapItem oneMapItem = oneMapItemDao.findById(analys.getItemId()).orElse(null);
        if (oneMapItem == null) {
          continue;
        }
        OneMapItemAnalysis analysis = analysisDao.findByItemIdAndType(oneMapItem.getId(), "111");
        // A null versions value gives zero years, so the item contributes an empty map.
        String[] years = oneMapItem.getVersions() != null
            ? oneMapItem.getVersions().split(",") : new String[0];
        HashMap<String, List<OneMapItemFields>> map = new HashMap<>();
        for (int i = 0; i < years.length; i++) {
          // The field query does not depend on the year, so every year maps to the same field set.
          // For example, "2019,2020" produces two entries, each filled from queryField(itemId,
          // "111").
          List<OneMapItemFields> table = fieldService.queryField(oneMapItem.getId(), "111");
          map.put(years[i], table);
        }
        // The year map is stored under the analysis key; items without an analysis record are
        // skipped, and a later item with the same key replaces an earlier one.
        if (ObjectUtil.isNotEmpty(analysis)) {
          hashMap.put(analysis.getKey(), map);
        }
      }
    }
    return hashMap;
  }

  /**
   * 查询系统菜单树列表
   */
  public List<SysMenu> querySysMenuList(String roleIdStr, SysMenu fMenu) {
    // Turns the role's analysis tree into menu entries placed under fMenu, so they can be merged
    // into the system menu tree.
    List<SysMenu> result = new ArrayList<>();
    String pid = findPid(roleIdStr);
    if (StringUtils.isNotBlank(pid)) {
      List<AnalysisItem> list = analysisItemDao.findByPidAndLevel(pid, 1);
      for (AnalysisItem item : list) {
        SysMenu menu = new SysMenu();
        menu.setId(item.getId());
        //需要+1层级，因为还有个根
        menu.setLevel(item.getLevel() + 1);
        menu.setIsLeaf(1);
        menu.setKey(item.getId());
        menu.setName(item.getName());
        // Level-1 entries take fMenu as parent, while their children keep the analysis item id as
        // parent.
        menu.setPid(fMenu.getId());
        menu.setSort(item.getSort());

        //数据包路由
        menu.setLink(fMenu.getLink());
        menu.setNewPage(fMenu.getNewPage());
        menu.setNoLogin(fMenu.getNoLogin());
        menu.setPath(fMenu.getPath());

        List<AnalysisItem> children = analysisItemDao.findByPidAndLevel(item.getId(), 2);
        List<SysMenu> menuList = new ArrayList<>();
        for (AnalysisItem itemC : children) {
          SysMenu menuC = new SysMenu();
          menuC.setId(itemC.getId());
          //需要+1层级，因为还有个根
          menuC.setLevel(itemC.getLevel() + 1);
          menuC.setIsLeaf(1);
          menuC.setKey(itemC.getId());
          menuC.setName(itemC.getName());
          menuC.setPid(item.getId());
          menuC.setSort(itemC.getSort());
          //子级使用上级传入的参数
          menuC.setParams(fMenu.getParams());

          //数据包路由
          menuC.setLink(fMenu.getLink());
          menuC.setNewPage(fMenu.getNewPage());
          menuC.setNoLogin(fMenu.getNoLogin());
          menuC.setPath(fMenu.getPath());
          menuList.add(menuC);
        }
        menu.setChildren(menuList);
        result.add(menu);
      }
    }

    return result;
  }


  /**
   * 根据不同用户角色查询根目录ID
   */
  private String findPid(String roleIdStr) {
    // A blank roleIdStr returns null. "all" returns the default root, which has pid "0", level 0
    // and isDefault 1. Any other value, e.g. "r1,r2", is split into role ids. If those roles have
    // analysis ids, the first item from findAscByIds becomes the root. If the roles have no
    // analysis ids, the default root is used instead.
    String pid = null;
    if (StringUtils.isNotBlank(roleIdStr)) {
      if (!roleIdStr.equals("all")) {
        List<String> roleList = Arrays.asList(roleIdStr.split(","));
        List<String> roles = analysisRoleDao.findAnalyIdByRoleIds(roleList);
        if (roles != null && roles.size() > 0) {
          List<AnalysisItem> items = analysisItemDao.findAscByIds(roles);
          // When roles map to ids but no items are found, pid stays null and the default root is
          // not tried.
          if (items != null && items.size() > 0) {
            pid = items.get(0).getId();
          }
        } else {
          //没有角色权限
          AnalysisItem defalut = analysisItemDao
              .findByPidAndLevelAndIsDefault("0", 0, 1);
          if (defalut != null) {
            pid = defalut.getId();
          }
        }
      } else {
        AnalysisItem defalut = analysisItemDao.findByPidAndLevelAndIsDefault("0", 0, 1);
        if (defalut != null) {
          pid = defalut.getId();
        }
      }
    }
    return pid;
  }

  /**
   * 根据图层ID查询其配置
   */
  public HashMap queryByLayer(String layerId) throws Exception {
    HashMap<String, Object> map = new HashMap<>();
    OneMapItemLayer layer = itemLayerDao.findOneMapItemLayerById(layerId);
    // A layer id with no layer record fails with a checked Exception instead of returning an empty
    // map.
    if (layer == null) {
      throw new Exception("版本查询为空，请检查【layerId】对应信息是否存");
    }

    // Layer lookups use the type "112" analysis record of the layer's item. Its type string is
    // parsed as the integer service type, so a non-numeric type throws NumberFormatException.
    OneMapItemAnalysis analys = analysisDao
        .findByItemIdAndType(layer.getItemId(), "112");
    if (analys != null) {
      analys.getKey();
      BizMapService bizMapService = mapServiceDao
          .queryByServicetypeAndFunKey(Integer.valueOf(analys.getType()), analys.getKey());
      map.put("analys", bizMapService);
    }
    // The layer's fields are listed by layer id, flag 1 and item id.
    List<OneMapItemFields> fields = fieldService.listField(layerId, 1, layer.getItemId());

    // "layer" and "field" are always present in the result; "analys" is present only when the
    // layer's item has a type "112" analysis record.
    map.put("layer", layer);
    map.put("field", fields);

    return map;
  }
}

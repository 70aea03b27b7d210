/*
 * Builds layer lists for map catalog clients from the item, item-layer, analysis and catalog-entry
 * repositories and the theme-catalog service. queryOneMapCatalogLayer turns filtered, sorted
 * item-layer rows into OneMapCatalogLayer objects and copies map bounds from a single item.
 * findAllLogicLayers loads every item once, then matches it against catalog entries taken either
 * from theme catalogs of a scheme or from catalog-entry rows for given ids. Each match is filled
 * in with analysis keys and, on the catalog-entry path, with per-entry overrides. Several paths
 * return null instead of an empty list, so callers must handle both.
 */
package com.garralin.ns.onemap.service.catalognew;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalognew.DataItemCatalogRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapAnalysisRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemLayerRepository;
import com.garralin.ns.onemap.dao.catalognew.OneMapItemRepository;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLogicLayer;
import com.garralin.ns.onemap.domain.catalognew.DataItemCatalog;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.entity.ThemeCatalog;
import com.garralin.ns.onemap.service.ThemeCatalogService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OneMapCatalogItemService {

    /**
     * Filled from the authServiceUrl property when the bean is created; without a default, an
     * unresolved placeholder stops the context from starting.
     */
    @Value("${authServiceUrl}")
    protected String authServiceUrl;

    @Autowired
    OneMapItemRepository itemDao;

    @Autowired
    OneMapItemLayerRepository itemLayerDao;

    @Autowired
    OneMapAnalysisRepository analysisDao;

    @Autowired
    DataItemCatalogRepository catalogDao;

    @Autowired
    ThemeCatalogService themeCatalogService;

    //根据参数查询ci对应服务
    public List<OneMapCatalogLayer> queryOneMapCatalogLayer(String filterParam, String sortParam) throws Exception {

        // The output keeps the order of the item-layer rows, which QuerySpecification and
        // QueryParamUtil.parseSortParams set from the filter and sort strings.
        List<OneMapCatalogLayer> catalogLayers = new ArrayList<>();

        List<OneMapItemLayer> itemLayers = itemLayerDao.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));

        if (itemLayers.size() > 0) {
            // The bounds come only from the first row's item, so every layer in the result gets
            // that item's extent even when the filter matches layers of several items.
            String itemId = itemLayers.get(0).getItemId();
            //查询DI 获取地图范围
            OneMapItem oneMapItem = itemDao.findById(itemId).orElse(null);

            for (OneMapItemLayer item : itemLayers) {
                OneMapCatalogLayer oneMapCatalogLayer = new OneMapCatalogLayer();
                oneMapCatalogLayer.setId(item.getId());
                oneMapCatalogLayer.setIsDefault(item.getIsDefault());
                oneMapCatalogLayer.setMaxlevel(item.getMaxLevel());
                oneMapCatalogLayer.setMinlevel(item.getMinLevel());
                oneMapCatalogLayer.setParams(item.getParams());
                // The layer's pid is its item id, which ties each layer back to its parent item.
                oneMapCatalogLayer.setPid(item.getItemId());
                oneMapCatalogLayer.setServicetype(item.getServiceType());
                oneMapCatalogLayer.setUrl(item.getUrl());
                oneMapCatalogLayer.setVersion(item.getVersion());
                // If no item exists for that id, the four bound fields stay unset and the layer is
                // still added.
                if (oneMapItem != null) {
                    oneMapCatalogLayer.setXmax(oneMapItem.getXmax());
                    oneMapCatalogLayer.setXmin(oneMapItem.getXmin());
                    oneMapCatalogLayer.setYmax(oneMapItem.getYmax());
                    oneMapCatalogLayer.setYmin(oneMapItem.getYmin());
                }

                catalogLayers.add(oneMapCatalogLayer);
            }
        } else {
            // When no item-layer row matches, the result is null, not an empty list.
            return null;
        }

        return catalogLayers;
    }

    /**
     * catalogType picks the source. With 51 or 52, the theme catalogs of the scheme are used and
     * ids is ignored. With any other value, both ids and catalogSchemeId must be non-empty, or the
     * result is null. catalogType is unboxed for the comparison, so it must not be null.
     */
    public List<OneMapCatalogLogicLayer> findAllLogicLayers(String ids, String catalogSchemeId, Integer catalogType) {

        List<OneMapCatalogLogicLayer> LogicLayers = new ArrayList<>();


        // Every item is loaded once and searched in memory for each catalog entry, so the work
        // grows with items times entries.
        List<OneMapItem> all = itemDao.findAll();
        if (catalogType == 51 || catalogType == 52) {

            //查询对应图层目录
            QueryWrapper<ThemeCatalog> themeCatalogQueryWrapper = new QueryWrapper<>();
            // Only theme catalogs whose scheme id equals catalogSchemeId are read.
            themeCatalogQueryWrapper.lambda().eq(ThemeCatalog::getCatalogSchemeId, catalogSchemeId);
            List<ThemeCatalog> themeCatalogList = themeCatalogService.list(themeCatalogQueryWrapper);
            // A scheme with no theme catalogs gives null. Entries whose logic layer matches no
            // item are skipped, so an empty list can also come back.
            if (themeCatalogList.size() > 0) {
                for (ThemeCatalog themeCatalog : themeCatalogList) {
                    String logicLayerId = themeCatalog.getLogicLayerId();
                    //查询OneMapItem
                    List<OneMapItem> collect = all.stream().filter(a -> a.getId().equals(logicLayerId)).collect(Collectors.toList());
                    // An entry whose logic layer id matches no item adds nothing. When several
                    // items match, the first one is used.
                    if (collect.size() > 0) {
                        OneMapItem item = collect.get(0);
                        // The analysis rows of the item are folded into a map from type to key.
                        List<OneMapItemAnalysis> byItemId = analysisDao.findByItemId(item.getId());
                        HashMap<String, String> map = new HashMap<>();
                        for (OneMapItemAnalysis itemAnalysis : byItemId) {
                            // An empty key is stored as null, so the layer field reads null and
                            // not an empty string. When two rows share a type, the later row
                            // overwrites the earlier one.
                            if ("".equals(itemAnalysis.getKey())) {
                                map.put(itemAnalysis.getType(), null);
                            } else {
                                map.put(itemAnalysis.getType(), itemAnalysis.getKey());
                            }
                        }

                        OneMapCatalogLogicLayer LogicLayer = new OneMapCatalogLogicLayer();
                        LogicLayer.setId(item.getId());
                        LogicLayer.setName(item.getName());
                        LogicLayer.setVersion(item.getVersion());
                        LogicLayer.setXmax(item.getXmax());
                        LogicLayer.setXmin(item.getXmin());
                        LogicLayer.setYmax(item.getYmax());
                        LogicLayer.setYmin(item.getYmin());
                        LogicLayer.setYears(item.getVersions());
                        // Each of the type codes 111 to 115 feeds one analysis field. A code with
                        // no row leaves its field null.
                        LogicLayer.setYzfx(map.get("111"));
                        LogicLayer.setOnlineQuery(map.get("112"));
                        LogicLayer.setTjfx(map.get("113"));
                        LogicLayer.setGlcxfa(map.get("114"));
                        LogicLayer.setLshs(map.get("115"));
                        // Opacity, label, description and auto-load come from the item here. The
                        // catalog-entry path may overwrite them further down.
                        LogicLayer.setOpacity(item.getOpacity());
                        LogicLayer.setShowLabel(item.getShowlabel());
                        LogicLayer.setDescription(item.getDescription());
                        LogicLayer.setAutoLoad(item.getAutoload());

                        LogicLayers.add(LogicLayer);
                    }
                }
            } else {
                return null;
            }
        } else {
            // Both ids and catalogSchemeId must be non-empty to query. Otherwise the method
            // returns null.
            if (StringUtils.isNotEmpty(ids) && StringUtils.isNotEmpty(catalogSchemeId)) {
                //将ids拆分成数组
                List<String> split = Arrays.asList(ids.split(","));

                // Only entries of the scheme whose logic layer id is in the split list come back.
                // For example, "a,b" is split into ["a","b"], and an empty part such as the middle
                // one in "a,,b" is passed on as an empty string.
                List<DataItemCatalog> dataItemCatalogs = catalogDao.queryByCatalogSchemeIdAndLogicLayerId(catalogSchemeId, split);
                if (dataItemCatalogs.size() > 0) {
                    for (DataItemCatalog itemCatalog : dataItemCatalogs) {
                        String logicLayerId = itemCatalog.getLogicLayerId();
                        //查询OneMapItem
                        List<OneMapItem> collect = all.stream().filter(a -> a.getId().equals(logicLayerId)).collect(Collectors.toList());
                        if (collect.size() > 0) {
                            OneMapItem item = collect.get(0);
                            // The same analysis mapping as the theme branch is applied, so both
                            // paths fill the five analysis fields the same way.
                            List<OneMapItemAnalysis> byItemId = analysisDao.findByItemId(item.getId());
                            HashMap<String, String> map = new HashMap<>();
                            for (OneMapItemAnalysis itemAnalysis : byItemId) {
                                if ("".equals(itemAnalysis.getKey())) {
                                    map.put(itemAnalysis.getType(), null);
                                } else {
                                    map.put(itemAnalysis.getType(), itemAnalysis.getKey());
                                }
                            }

                            OneMapCatalogLogicLayer LogicLayer = new OneMapCatalogLogicLayer();
                            LogicLayer.setId(item.getId());
                            LogicLayer.setName(item.getName());
                            LogicLayer.setVersion(item.getVersion());
                            LogicLayer.setXmax(item.getXmax());
                            LogicLayer.setXmin(item.getXmin());
                            LogicLayer.setYmax(item.getYmax());
                            LogicLayer.setYmin(item.getYmin());
                            LogicLayer.setYears(item.getVersions());
                            LogicLayer.setYzfx(map.get("111"));
                            LogicLayer.setOnlineQuery(map.get("112"));
                            LogicLayer.setTjfx(map.get("113"));
                            LogicLayer.setGlcxfa(map.get("114"));
                            LogicLayer.setLshs(map.get("115"));
                            LogicLayer.setOpacity(item.getOpacity());
                            LogicLayer.setShowLabel(item.getShowlabel());
                            LogicLayer.setDescription(item.getDescription());
                            LogicLayer.setAutoLoad(item.getAutoload());

                            // When the catalog entry has params, those of its opacity, showLabel, autoLoad
                            // and description that are present replace the item's values. Numbers go through
                            // toString, so both 1 and "1" parse.
                            String params = itemCatalog.getParams();
                            if (StringUtils.isNotEmpty(params)) {
                                // A params string that is not a JSON object makes parseObject
                                // throw. A non-numeric opacity, showLabel or autoLoad makes
                                // Integer.valueOf throw NumberFormatException. Either one ends the
                                // whole call and no list is returned.
                                Map mapInfo = JSON.parseObject(params, Map.class);
                                if (mapInfo.get("opacity") != null) {
                                    LogicLayer.setOpacity(Integer.valueOf(mapInfo.get("opacity").toString()));
                                }
                                if (mapInfo.get("showLabel") != null) {
                                    LogicLayer.setShowLabel(Integer.valueOf(mapInfo.get("showLabel").toString()));
                                }
                                if (mapInfo.get("autoLoad") != null) {
                                    LogicLayer.setAutoLoad(Integer.valueOf(mapInfo.get("autoLoad").toString()));
                                }
                                if (mapInfo.get("description") != null) {
                                    // String.valueOf lets a number or a boolean in description
                                    // become text instead of failing.
                                    LogicLayer.setDescription(String.valueOf(mapInfo.get("description")));
                                }
                            }

                            LogicLayers.add(LogicLayer);
                        }
                    }
                } else {
                    // A scheme and id list that match no catalog entry give null.
                    return null;
                }
            } else {
                return null;
            }
        }
        return LogicLayers;
    }

    public List<String> queryExistsVersions(String itemId) {
        // Returns whatever the repository's finds query yields for the item id, unchanged.
        return itemLayerDao.finds(itemId);
    }
}

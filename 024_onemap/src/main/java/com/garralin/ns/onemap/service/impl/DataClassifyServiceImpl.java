/*
 * Manages catalog entries (DataClassify) with MyBatis-Plus: paged listing, raising or lowering an
 * entry's weight, looking up map services and service applications by id, merging those into
 * catalog view objects, and building catalog trees. getDepotMap raises the weight of every
 * returned record whenever a name, id or tag filter is given. So each search also writes, and
 * HotTagsService raises the weights of the matching hot tags in the same transaction.
 * buildDataClassifyList expects the results of getBizMapServicesByIds and
 * getSimpleServiceAppliesByIds as input. It links each application to its service, then each
 * service to the catalog entries that reference it.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.lang.tree.TreeNodeConfig;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.common.support.BaseTreeUtil;
import com.garralin.ns.common.support.ColumnUtil;
import com.garralin.ns.onemap.entity.DataClassify;
import com.garralin.ns.onemap.mapper.DataClassifyMapper;
import com.garralin.ns.onemap.service.DataClassifyHotTagsService;
import com.garralin.ns.onemap.service.DataClassifyService;
import com.garralin.ns.onemap.service.HotTagsService;
import com.garralin.ns.onemap.service.sharedservice.ProxyService;
import com.garralin.ns.onemap.vo.BizMapServiceVO;
import com.garralin.ns.onemap.vo.DataClassifyVO;
import com.garralin.ns.onemap.vo.SimpleServiceApplyVO;
import com.garralin.ns.sys.dto.BizMapServiceDTO;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.dto.DataClassifyDTO;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据目录表 服务实现类
 * </p>
 */
@Service
public class DataClassifyServiceImpl extends ServiceImpl<DataClassifyMapper, DataClassify> implements DataClassifyService {
    private final Logger logger = LoggerFactory.getLogger(DataClassifyServiceImpl.class);

    @Autowired
    private DataClassifyMapper dataClassifyMapper;

    @Autowired
    private ProxyService proxyService;

    @Autowired
    private DataClassifyHotTagsService dataclassifyHottagsService;
    @Autowired
    private HotTagsService hottagsService;

    @Override
    public IPage<DataClassifyVO> listDataClassify(DataClassifyDTO dataClassifyDTO) {

        // If page or rows is missing, an empty Page comes back and the mapper is never queried.
        if (ObjectUtil.isNull(dataClassifyDTO.getPage()) || ObjectUtil.isNull(dataClassifyDTO.getRows())) {
            return new Page<>();
        }
        // MyBatis-Plus counts pages from 1: page=1, rows=20 fetches the first 20 rows.
        Page<DataClassifyVO> dataClassifyVOPage = new Page<>(dataClassifyDTO.getPage(), dataClassifyDTO.getRows());
        IPage<DataClassifyVO> dataClassifyVOIPage = dataClassifyMapper.listDataClassify(dataClassifyVOPage, dataClassifyDTO);
        return dataClassifyVOIPage;
    }

    /**
     * Runs in a transaction because a search also writes weight changes, which roll back together
     * with the hot-tag updates if either fails.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public IPage<DataClassify> getDepotMap(DataClassifyDTO dataClassifyDTO) {

        if (ObjectUtil.isNull(dataClassifyDTO.getPage()) || ObjectUtil.isNull(dataClassifyDTO.getRows())) {
            return new Page<>();
        }
        Page<DataClassify> dataClassifyPage = new Page<>(dataClassifyDTO.getPage(), dataClassifyDTO.getRows());
        IPage<DataClassify> dataClassifyIPage = dataClassifyMapper.getDepotMap(dataClassifyPage, dataClassifyDTO);
        // A non-blank name, id or tag name counts as a search; without one, the page is returned
        // with weights unchanged.
        if (StrUtil.isNotBlank(dataClassifyDTO.getName()) || StrUtil.isNotBlank(dataClassifyDTO.getId()) ||
                StrUtil.isNotBlank(dataClassifyDTO.getTagName())
        ) {
            List<DataClassify> dataClassifies = dataClassifyIPage.getRecords();
            if (CollectionUtil.isNotEmpty(dataClassifies)) {
                //有搜索时增加权重
                dataClassifyIPage.setRecords(addDataClassifyWeight(dataClassifies));
            }
        }
        return dataClassifyIPage;
    }


    /**
     * 目录热度增加
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<DataClassify> addDataClassifyWeight(List<DataClassify> dataClassifies) {
        // A null or empty list is returned as is, and nothing is written.
        if (CollectionUtil.isNotEmpty(dataClassifies)) {
            //权重+1 总库目录和总库目录热度都得+1
            dataClassifies.stream().forEach(dataClassify -> dataClassify.setWeight(dataClassify.getWeight() + 1));

            // The changed entities are written back in one batch, before the hot tags are updated
            // for the same ids.
            this.saveOrUpdateBatch(dataClassifies);

            //增加总库热门搜索词汇热度
            List<String> idList = dataClassifies.stream().map(DataClassify::getId).collect(Collectors.toList());
            // Runs inside this transaction, so an exception here also undoes the weight changes
            // saved above.
            hottagsService.addHotTagWeightByDataClassifyIds(idList);


        }
        return dataClassifies;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public List<DataClassify> reduceDataClassifyWeight(List<DataClassify> dataClassifies) {
        // Mirrors addDataClassifyWeight with -1: weight 5 becomes 4, and the hot tags for the same
        // ids are lowered.
        if (CollectionUtil.isNotEmpty(dataClassifies)) {
            //权重-1 总库目录和总库目录热度都得-1
            dataClassifies.stream().forEach(dataClassify -> dataClassify.setWeight(dataClassify.getWeight() - 1));

            this.saveOrUpdateBatch(dataClassifies);

            //减少总库热门搜索词汇热度
            List<String> idList = dataClassifies.stream().map(DataClassify::getId).collect(Collectors.toList());
            hottagsService.reduceHotTagWeightByDataClassifyIds(idList);
        }
        return dataClassifies;
    }

    @Override
    public List<String> getDataClassifyIdListByPid(String id) {
        // A null or empty parent id returns an empty list without querying.
        if (id == null || id.length() <= 0) {
            return new ArrayList<>();
        }
        List<String> idList = dataClassifyMapper.getDataClassifyIdListByPid(id);
        return idList;
    }

    /**
     * 通过服务id列表获取简单服务申请列表
     */
    @Override
    public List<SimpleServiceApplyVO> getSimpleServiceAppliesByIds(SimpleServiceApplyDTO simpleServiceApplyDTO) {
        // With no service ids there is nothing to look up, so an empty list is returned.
        if (CollectionUtil.isEmpty(simpleServiceApplyDTO.getServiceIds())) {
            return new ArrayList<>();
        }

        // A user id is required only when isToken is TRUE; a null isToken is treated as false.
        if (Boolean.TRUE.equals(simpleServiceApplyDTO.getIsToken()) && StringUtils.isBlank(simpleServiceApplyDTO.getUserId())) {
            return new ArrayList<>();
        }

        List<SimpleServiceApplyVO> simpleServiceApplyVOList = dataClassifyMapper.getSimpleServiceAppliesByIds(simpleServiceApplyDTO);

        return simpleServiceApplyVOList;
    }

    /**
     * 根据服务Id列表批量获取服务集合
     *
     * @return {@link BizMapServiceVO}集合
     */
    @Override
    public List<BizMapServiceVO> getBizMapServicesByIds(BizMapServiceDTO bizMapServiceDTO) throws Exception {
        if (CollectionUtil.isEmpty(bizMapServiceDTO.getIds())) {
            return new ArrayList<>();
        }
        List<BizMapServiceVO> bizMapServiceVOList = dataClassifyMapper.getBizMapServicesByIds(bizMapServiceDTO);

        // Each service's proxyUrl is derived from its own url and serviceType; any exception from
        // proxyService passes to the caller through this method's throws clause.
        for (int i = 0; i < bizMapServiceVOList.size(); i++) {
            //根据地图服务数据信息获取地图服务的前端请求url
            String proxyUrl = proxyService.getProxyUrl(bizMapServiceVOList.get(i).getUrl(), bizMapServiceVOList.get(i).getServiceType());
            bizMapServiceVOList.get(i).setProxyUrl(proxyUrl);
        }

        return bizMapServiceVOList;
    }

    @Override
    public List<DataClassifyVO> buildDataClassifyList(List<DataClassifyVO> dataClassifyVOList, List<BizMapServiceVO> bizMapServiceVOList, List<SimpleServiceApplyVO> simpleServiceApplyVOList) {
        // Attaches applications to services by matching svrId to service id; if several
        // applications share a svrId, the last one in the list wins.
        for (int i = 0; i < bizMapServiceVOList.size(); i++) {
            for (int j = 0; j < simpleServiceApplyVOList.size(); j++) {
                if (bizMapServiceVOList.get(i).getId().equals(simpleServiceApplyVOList.get(j).getSvrId())) {
                    bizMapServiceVOList.get(i).setApply(simpleServiceApplyVOList.get(j));

                }
            }
        }

        // Each catalog VO takes its data from the service whose id equals its mapserviceId.
        for (int i = 0; i < dataClassifyVOList.size(); i++) {
            for (int j = 0; j < bizMapServiceVOList.size(); j++) {
                if (bizMapServiceVOList.get(j).getId().equals(dataClassifyVOList.get(i).getMapserviceId())) {

                    SimpleServiceApplyVO apply = bizMapServiceVOList.get(j).getApply();
                    // An application counts only if it has a non-blank id; otherwise the VO's
                    // state is left unchanged.
                    if (ObjectUtil.isNotNull(apply) && StringUtils.isNotBlank(apply.getId())) {
                        dataClassifyVOList.get(i).setState(bizMapServiceVOList.get(j).getApply().getState());
                        Date expireTime = bizMapServiceVOList.get(j).getApply().getExpireTime();
                        // An expired application sets state to -5 unless its state is 3: with
                        // expireTime an hour ago, state 1 becomes -5 and state 3 stays 3.
                        if (ObjectUtil.isNotNull(expireTime) && expireTime.getTime() <= System.currentTimeMillis() && dataClassifyVOList.get(i).getState() != 3) {
                            dataClassifyVOList.get(i).setState(-5);
                        }
                    }

                    // Area and data type are copied even when the service has no application.
                    dataClassifyVOList.get(i).setArea(bizMapServiceVOList.get(j).getXzqmc());
                    if (ObjectUtil.isNotNull(bizMapServiceVOList.get(j).getServiceType())) {
                        dataClassifyVOList.get(i).setDataType(bizMapServiceVOList.get(j).getServiceType().toString());
                    }

                    // The whole service, including its attached application, is stored on the VO
                    // as a JSON string with dates formatted as yyyy-MM-dd HH:mm:ss.
                    dataClassifyVOList.get(i).setBizMapService(JSON.toJSONStringWithDateFormat(bizMapServiceVOList.get(j), "yyyy-MM-dd HH:mm:ss"));
                }
            }
        }


        return dataClassifyVOList;
    }

    @Override
    public List<Tree<String>> searchDataClassifyTree(BizRequestParamDTO bizRequestParamDTO) {

        QueryWrapper<DataClassify> dataClassifyQueryWrapper = new QueryWrapper<>();

        // Fetches only entries of the requested type, highest weight first.
        dataClassifyQueryWrapper.lambda()
                .eq(DataClassify::getType, bizRequestParamDTO.getType())
                .orderByDesc(DataClassify::getWeight);

        List<DataClassify> dataClassifies = list(dataClassifyQueryWrapper);

        if (CollectionUtil.isEmpty(dataClassifies)) {
            return new ArrayList<>();
        }

        // Tree node keys are taken from DataClassify property names through ColumnUtil, so the
        // tree fields match the entity's own field names.
        TreeNodeConfig treeNodeConfig = new TreeNodeConfig();
        treeNodeConfig.setIdKey(ColumnUtil.getName(DataClassify::getId));
        treeNodeConfig.setWeightKey(ColumnUtil.getName(DataClassify::getWeight));
        treeNodeConfig.setNameKey(ColumnUtil.getName(DataClassify::getName));
        treeNodeConfig.setParentIdKey(ColumnUtil.getName(DataClassify::getPid));
        treeNodeConfig.setChildrenKey(ColumnUtil.getName(DataClassify::getChildren));

        List<Tree<String>> trees = BaseTreeUtil.listBuildTree(dataClassifies, DataClassify.class, treeNodeConfig);

        return trees;
    }


    @Override
    public List<DataClassify> searchDataClassifyListTree(BizRequestParamDTO bizRequestParamDTO) {
        QueryWrapper<DataClassify> dataClassifyQueryWrapper = new QueryWrapper<>();

        // Uses the same type filter and weight order as searchDataClassifyTree, but returns the
        // entities nested by constructCatalogTree instead of Tree nodes.
        dataClassifyQueryWrapper.lambda()
                .eq(DataClassify::getType, bizRequestParamDTO.getType())
                .orderByDesc(DataClassify::getWeight);

        List<DataClassify> dataClassifies = list(dataClassifyQueryWrapper);

        if (CollectionUtil.isEmpty(dataClassifies)) {
            return new ArrayList<>();
        }

        List<DataClassify> dataClassifyList = constructCatalogTree(dataClassifies);

        return dataClassifyList;
    }

    @Override
    public List<DataClassify> constructCatalogTree(List<DataClassify> dataClassifies) {
        // Starts higher than any expected level, so the first entry's level replaces it.
        int minLevel = 999999;
        Map<String, List<DataClassify>> mapParam = new HashMap<>();

        for (DataClassify dataClassify : dataClassifies) {
            String key = dataClassify.getPid();
            // Entries with an empty pid or pid "-1" are not filed as anyone's child.
            if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
                if (mapParam.containsKey(key)) {
                    mapParam.get(key).add(dataClassify);
                } else {
                    List<DataClassify> initCatalog = new ArrayList<>();
                    initCatalog.add(dataClassify);
                    mapParam.put(key, initCatalog);
                }
            }

            if (dataClassify.getLevel() < minLevel) {
                minLevel = dataClassify.getLevel();
            }
        }

        //将目录构造为树型结构，最小层级的目录作为根节点返回
        List<DataClassify> results = new ArrayList<>();
        // Children lists are set on the same objects, so a child that has its own children shows
        // its subtree when reached from its parent.
        for (DataClassify dataClassify : dataClassifies) {
            String key = dataClassify.getId();
            if (!StringUtils.isEmpty(key) && mapParam.containsKey(key)) {
                dataClassify.setChildren(mapParam.get(key));
            }
        }

        // Only entries at the lowest level become roots: with levels 2, 3, 3, only the level-2
        // entries are returned, and the level-3 entries are reached through children.
        for (DataClassify catalog : dataClassifies) {
            if (catalog.getLevel() == minLevel) {
                results.add(catalog);
            }
        }

        return results;
    }
}

/*
 * Manages a tree of analysis models in which type 1 rows act as groups and type 2 rows as models,
 * linked by pid, with "-1" marking a root. Saving a model rewrites its factor and limit-layer rows
 * inside one transaction, and deleting removes those rows before the model itself. Reads build the
 * tree in memory or load one model with its ordered factors and limit layers. Service lookups go
 * to the geoserver service, and land-type code lists are cached in Redis for 30 minutes per model
 * id and searched by code prefix.
 */
package com.garralin.ns.smart.fzxz.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.geoserver3.dto.TbAnalysisBaseInfo;
import com.garralin.ns.geoserver3.service.IGeoserver3FzxzService;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;
import com.garralin.ns.smart.fzxz.mapper.FzxzModelMapper;
import com.garralin.ns.smart.fzxz.service.FzxzModelFactorService;
import com.garralin.ns.smart.fzxz.service.FzxzModelLimitLayerService;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class FzxzModelServiceImpl extends ServiceImpl<FzxzModelMapper, FzxzModel> implements FzxzModelService {

    @Autowired
    private FzxzModelFactorService factorService;

    @Autowired
    private FzxzModelLimitLayerService limitLayerService;

    @Autowired
    private IGeoserver3FzxzService geoserver3FzxzService;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FzxzModel saveModel(FzxzModel model) {
        if (null == model) {
            throw new RuntimeException("body不能为空！");
        }
        if (StringUtils.isEmpty(model.getName())) {
            throw new RuntimeException("名称不能为空！");
        }
        // A missing pid becomes "-1", the root marker that queryModelTree uses to pick roots, and
        // the duplicate-name check below then compares against that value.
        if (StringUtils.isEmpty(model.getPid())) {
            model.setPid("-1");
        }
        // Only types 1 and 2 are accepted; any other value rejects the whole save.
        if (model.getType() != 1 && model.getType() != 2) {
            throw new RuntimeException("类型设置错误");
        }
        // Names only have to be unique under one parent, so the same name may appear under
        // different pids.
        FzxzModel exist = getOne(Wrappers.<FzxzModel>lambdaQuery()
                .eq(FzxzModel::getName, model.getName())
                .eq(FzxzModel::getPid, model.getPid()));
        // An empty id means insert: the model gets a random UUID and an order one past the current
        // maximum under the same parent, so a max of 4 gives 5 and no siblings gives 1.
        if (StringUtils.isEmpty(model.getId())) {
            if (null != exist) {
                throw new RuntimeException("名称重复，请修改名称!");
            }
            model.setId(UUID.randomUUID().toString());
            Integer order = baseMapper.selectMaxOrder(model.getPid());
            order = null == order ? 1 : order + 1;
            model.setOrder(order);
        } else {
            // On update, a name match is a conflict only when it belongs to a different row.
            if (null != exist && !exist.getId().equals(model.getId())) {
                throw new RuntimeException("名称重复，请修改名称!");
            }
        }
        // The maximum is read before the old rows are deleted, so new factors continue after the
        // highest existing order. For example, a previous max of 3 gives new factors 4, 5 and so
        // on.
        Integer factorOrder = factorService.selectMaxOrder(model.getId());
        // 删除修改前数据
        factorService.remove(Wrappers.<FzxzModelFactor>lambdaUpdate()
                .eq(FzxzModelFactor::getModelId, model.getId()));
        // 处理因子
        if (null != model.getFactors() && model.getFactors().size() > 0) {
            factorOrder = null == factorOrder ? 1 : factorOrder + 1;
            // Every old factor row was just deleted, so all submitted factors are inserted again.
            // Those that keep an id also keep their order, and only id-less ones get a new id and
            // the next order.
            for (FzxzModelFactor factor : model.getFactors()) {
                if (StringUtils.isEmpty(factor.getId())) {
                    factor.setId(UUID.randomUUID().toString());
                    factor.setOrder(factorOrder++);
                }
                factor.setModelId(model.getId());
            }
            factorService.saveBatch(model.getFactors());
        }
        // Limit layers follow the same read-max, delete and reinsert steps as the factors above.
        Integer limitOrder = limitLayerService.selectMaxOrder(model.getId());
        // 删除修改前数据
        limitLayerService.remove(Wrappers.<FzxzModelLimitLayer>lambdaUpdate()
                .eq(FzxzModelLimitLayer::getModelId, model.getId()));
        // 处理限制因子层
        if (null != model.getLimitLayers() && model.getLimitLayers().size() > 0) {
            limitOrder = null == limitOrder ? 1 : limitOrder + 1;

            for (FzxzModelLimitLayer limitLayer : model.getLimitLayers()) {
                if (StringUtils.isEmpty(limitLayer.getId())) {
                    limitLayer.setId(UUID.randomUUID().toString());
                    limitLayer.setOrder(limitOrder++);
                }
                limitLayer.setModelId(model.getId());
            }
            limitLayerService.saveBatch(model.getLimitLayers());
        }

        // The model row is written last and inserts or updates by id. Under the transaction, a
        // failure in any step also rolls back the child rows.
        saveOrUpdate(model);
        return model;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByIds(String id) {
        // The id argument may hold several comma-separated ids.
        if (!StringUtils.isEmpty(id)) {
            List<String> idList = Arrays.asList(id.split(","));
            // With several ids, children are removed for all of them, but only type 2 rows are
            // deleted. Groups in the list are kept, and no child check is made.
            if (idList.size() > 1) {
                factorService.remove(Wrappers.<FzxzModelFactor>lambdaUpdate().in(FzxzModelFactor::getModelId, idList));
                limitLayerService.remove(Wrappers.<FzxzModelLimitLayer>lambdaUpdate().in(FzxzModelLimitLayer::getModelId, idList));
                remove(Wrappers.<FzxzModel>lambdaUpdate().in(FzxzModel::getId, idList).eq(FzxzModel::getType, 2));
            } else {
                FzxzModel model = getById(id);
                // A single unknown id is ignored without error.
                if (null != model) {
                    // A group that any row names as its pid cannot be deleted, and the exception
                    // rolls the transaction back.
                    if (model.getType() == 1) {
                        FzxzModel subModel = getOne(Wrappers.<FzxzModel>lambdaQuery().eq(FzxzModel::getPid, model.getId()).last("limit 1"));
                        if (null != subModel) {
                            throw new RuntimeException("分组下存在内容，不允许删除");
                        }
                    }

                    factorService.remove(Wrappers.<FzxzModelFactor>lambdaUpdate().eq(FzxzModelFactor::getModelId, model.getId()));
                    limitLayerService.remove(Wrappers.<FzxzModelLimitLayer>lambdaUpdate().eq(FzxzModelLimitLayer::getModelId, model.getId()));
                    removeById(model.getId());
                }
            }
        }
    }

    @Override
    public List<FzxzModel> queryGroups() {
        List<FzxzModel> list = list(Wrappers.<FzxzModel>lambdaQuery().eq(FzxzModel::getType, 1)
                .orderByAsc(FzxzModel::getOrder));
        return list;
    }

    @Override
    public IPage<FzxzModel> queryModelPage(String pid, String name, Integer type, Integer page, Integer size) {
        // Filtering by pid, name and type and the paging are done by the mapper's queryPage.
        return baseMapper.queryPage(new Page(page, size), pid, name, type);
    }

    @Override
    public List<FzxzModel> queryModelTree(String name) {
        LambdaQueryWrapper<FzxzModel> queryWrapper = Wrappers.lambdaQuery(FzxzModel.class);
        if (!StringUtils.isEmpty(name)) {
            queryWrapper = queryWrapper.like(FzxzModel::getName, name);
        }

        // A name filter can match rows whose parents do not match. The loop collects each such
        // missing parent id once.
        List<FzxzModel> lstModels = list(queryWrapper);
        List<String> lstNotQueryedPIds = new ArrayList<>();
        for (FzxzModel model : lstModels) {
            if (!"-1".equals(model.getPid()) && !lstNotQueryedPIds.contains(model.getPid())) {
                Optional<FzxzModel> pModel = lstModels.stream().filter(p -> Objects.equals(p.getId(), model.getPid())).findFirst();
                if (null == pModel || !pModel.isPresent()) {
                    lstNotQueryedPIds.add(model.getPid());
                }
            }
        }


        // The missing parents are fetched in one extra query, one level only. A fetched parent
        // whose own parent is still absent never reaches a root and is left out of the result.
        if (!lstNotQueryedPIds.isEmpty()) {
            queryWrapper = Wrappers.lambdaQuery(FzxzModel.class).in(FzxzModel::getId, lstNotQueryedPIds);
            lstModels.addAll(list(queryWrapper));
        }

        // Roots are rows with pid "-1", sorted by order before children are attached to them
        // recursively.
        List<FzxzModel> roots = lstModels.stream()
                .filter(p -> "-1".equals(p.getPid())).collect(Collectors.toList());


        Collections.sort(roots, Comparator.comparing(FzxzModel::getOrder));
        setChildren(roots, lstModels);
        return roots;
    }

    @Override
    public FzxzModel queryDetail(String id) {
        // Throws when the id is unknown; factors and limit layers come back ascending by their
        // order.
        FzxzModel model = getById(id);
        if (null == model) {
            throw new RuntimeException("模型不存在");
        }
        List<FzxzModelFactor> factors = factorService.list(Wrappers.<FzxzModelFactor>lambdaQuery()
                .eq(FzxzModelFactor::getModelId, id).orderByAsc(FzxzModelFactor::getOrder));
        List<FzxzModelLimitLayer> limitLayers = limitLayerService.list(Wrappers.<FzxzModelLimitLayer>lambdaQuery()
                .eq(FzxzModelLimitLayer::getModelId, id).orderByAsc(FzxzModelLimitLayer::getOrder));
        model.setFactors(factors);
        model.setLimitLayers(limitLayers);
        return model;
    }

    @Override
    public FzxzModel queryDetailName(String name) {
        // Looks up by name among type 2 rows only and takes the first row when several match.
        FzxzModel model = getOne(Wrappers.<FzxzModel>lambdaQuery()
                .eq(FzxzModel::getName, name).eq(FzxzModel::getType, 2).last("limit 1"));
        if (null == model) {
            throw new RuntimeException("模型不存在");
        }
        List<FzxzModelFactor> factors = factorService.list(Wrappers.<FzxzModelFactor>lambdaQuery()
                .eq(FzxzModelFactor::getModelId, model.getId()).orderByAsc(FzxzModelFactor::getOrder));
        List<FzxzModelLimitLayer> limitLayers = limitLayerService.list(Wrappers.<FzxzModelLimitLayer>lambdaQuery()
                .eq(FzxzModelLimitLayer::getModelId, model.getId()).orderByAsc(FzxzModelLimitLayer::getOrder));
        model.setFactors(factors);
        model.setLimitLayers(limitLayers);
        return model;
    }


    @Override
    public List<TbAnalysisBaseInfo> findFzxzServices() {
        return geoserver3FzxzService.findList();
    }

    @Override
    public JSONObject findFzxzServiceDetail(String serviceId, String serviceName) {
        // A non-empty serviceId takes precedence, and the name is used only when the id is empty.
        return org.apache.commons.lang3.StringUtils.isEmpty(serviceId) ? geoserver3FzxzService.findDetailByName(serviceName) : geoserver3FzxzService.findDetailById(serviceId);
    }

    @Override
    public JSONArray fzxzServiceLandType(String serviceId) {
        return geoserver3FzxzService.queryLandType(serviceId);
    }

    @Override
    public String queryLandType(String id, String type) {
        List<JSONObject> list = new ArrayList<>();
        // The cache key is per model id and holds the converted land-type list for 30 minutes. A
        // miss loads the model to get its serviceId, which throws if the model does not exist.
        if (redisTemplate.hasKey("fzxzLandType:" + id)) {
            list = (List<JSONObject>) redisTemplate.boundValueOps("fzxzLandType:" + id).get();
        } else {
            FzxzModel queryDetail = queryDetail(id);
            list = geoserver3FzxzService.queryLandType(queryDetail.getServiceId()).toJavaList(JSONObject.class);
            redisTemplate.boundValueOps("fzxzLandType:" + id).set(list, 30, TimeUnit.MINUTES);
        }
        return getType(list, type);
    }

    /**
     * Searches the code tree by prefix. An exact code returns its codeName. A code that prefixes
     * the target descends into that node's children and returns whatever they yield, without
     * trying later siblings. For example, target "0101" with codes "01" and "02" descends into
     * "01" and matches there. Returns "" when nothing matches.
     */
    private String getType(List<JSONObject> list, String type) {
        for (JSONObject object : list) {
            String code = object.getString("code");
            if (type.equals(code)) {
                return object.getString("codeName");
            } else {
                if (type.startsWith(code)) {
                    return getType(object.getJSONArray("children").toJavaList(JSONObject.class), type);
                }
            }
        }
        return "";
    }

    @Override
    public void syncService(String ids) {
        List<FzxzModel> models = listByIds(Arrays.asList(ids.split(",")));
        for (FzxzModel model : models) {
            geoserver3FzxzService.findDetailById(model.getServiceId());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void sort(String id, String sid) {
        FzxzModel model = getById(id);
        Integer order = model.getOrder();
        FzxzModel models = getById(sid);
        model.setOrder(models.getOrder());
        models.setOrder(order);
        updateBatchById(CollectionUtil.toList(models, model));
    }

    /**
     * Recurses until a level has no children. Each parent scans the whole flat list for rows whose
     * pid equals its id, and those children are sorted by order.
     */
    private void setChildren(List<FzxzModel> parents, List<FzxzModel> models) {
        if (null == parents || parents.size() == 0 || null == models || models.size() == 0) {
            return;
        }
        for (FzxzModel parent : parents) {
            List<FzxzModel> children = models.stream().filter(p -> Objects.equals(p.getPid(), parent.getId())).collect(Collectors.toList());
            Collections.sort(children, Comparator.comparing(FzxzModel::getOrder));
            parent.setChildren(children);
            setChildren(children, models);
        }
    }
}

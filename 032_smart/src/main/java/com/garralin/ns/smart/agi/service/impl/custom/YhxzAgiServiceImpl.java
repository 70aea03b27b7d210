/*
 * Runs an optimized site-selection analysis from a loosely typed request map and waits
 * synchronously for its result. execute converts the map to a YhxzRequestDTO, and transformation
 * resolves the human-readable layer aliases and factor names against the model found by name. It
 * then creates a task and polls it until it finishes, fails or times out. On success it returns
 * the task together with a Chinese summary sentence that getMessage builds from the original
 * request. The helper methods turn request words into the codes that FzxzRequestDTO carries.
 */
package com.garralin.ns.smart.agi.service.impl.custom;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.base.util.CommonsUtil;
import com.garralin.ns.smart.agi.dto.YhxzRequestDTO;
import com.garralin.ns.smart.agi.service.BaseAgiService;
import com.garralin.ns.smart.fzxz.dto.FzxzRequestDTO;
import com.garralin.ns.smart.fzxz.entity.FzxzModel;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;
import com.garralin.ns.smart.fzxz.entity.FzxzModelLimitLayer;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;
import com.garralin.ns.smart.fzxz.service.FzxzModelService;
import com.garralin.ns.smart.fzxz.service.FzxzTaskService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class YhxzAgiServiceImpl extends AbstractAgiService implements BaseAgiService {

    @Autowired
    private FzxzModelService fzxzModelService;

    @Autowired
    private FzxzTaskService fzxzTaskService;

    @Override
    public String getType() {
        return "yhxz";
    }

    @Override
    public JSONObject execute(Map map) throws Exception {
        YhxzRequestDTO dto = YhxzRequestDTO.convertFromMap(map, YhxzRequestDTO.class);
        FzxzRequestDTO param = transformation(dto);
        // The returned id is the only link between task creation and the polling loop below.
        String taskId = fzxzTaskService.createTask(param, dto.getUserId());
        Date start = new Date();
        // Status checks run before the deadline check, so a task that finishes just after the
        // deadline is still returned. Any status other than 1 or -1 is treated as still running.
        while (true) {
            FzxzTask task = fzxzTaskService.getById(taskId);
            if (task.getStatus() == 1) {
                JSONObject object = new JSONObject();
                object.put("message", getMessage(dto, param));
                object.put("result", task);
                return object;
            }
            if (task.getStatus() == -1) {
                // A failed task surfaces its own message as the exception text.
                throw new RuntimeException(task.getMessage());
            }
            // With the default timeout of 10, the loop gives up once more than 600000 ms have
            // passed since creation.
            if ((new Date().getTime() - start.getTime()) > (60 * timeout * 1000)) {
                throw new RuntimeException("等待结果超时！");
            }
            // Polls every 3 s, so the default timeout allows roughly 200 reads.
            Thread.sleep(3000);
        }

    }

    @Override
    public void executeAsync(Map map) {

    }

    private FzxzRequestDTO transformation(YhxzRequestDTO dto) {
        FzxzRequestDTO param = new FzxzRequestDTO();
        // The model found by name supplies the id lists that the request's names are translated
        // into. A request naming no existing model cannot be resolved.
        FzxzModel model = fzxzModelService.queryDetailName(dto.getModelName());

        List<FzxzRequestDTO.LimitLayerIParam> limitLayers = new ArrayList<>();
        for (YhxzRequestDTO.LimitLayerIParam layer : dto.getLimitLayers()) {
            // Matches a request layer id against each model layer's alias. When filter returns
            // null, the layer is skipped without error, so unknown aliases simply disappear from
            // the task.
            FzxzModelLimitLayer filter = CommonsUtil.Lists.filter(model.getLimitLayers(), f -> f.getLayerAlias().equals(layer.getId()));
            if (filter != null) {
                FzxzRequestDTO.LimitLayerIParam layerIParam = new FzxzRequestDTO.LimitLayerIParam();
                layerIParam.setId(filter.getLayerId());
                layerIParam.setLimitType(getLimitType(layer.getLimitType()));
                limitLayers.add(layerIParam);
            }
        }
        List<FzxzRequestDTO.FactorParam> factorParams = new ArrayList<>();
        for (YhxzRequestDTO.FactorParam factorParam : dto.getFactorInfo()) {
            // Factors are matched by factor name against the request's fid, then replaced with the
            // model's factor id. Unmatched factors are dropped the same way as layers.
            FzxzModelFactor filter = CommonsUtil.Lists.filter(model.getFactors(), f -> f.getFactorName().equals(factorParam.getFid()));
            if (filter != null) {
                FzxzRequestDTO.FactorParam factorParam1 = new FzxzRequestDTO.FactorParam();
                factorParam1.setFid(filter.getFactorId());
                factorParam1.setFilterType(getFilterType(factorParam.getFilterType()));
                factorParam1.setUnit(getUnit(factorParam.getUnit()));
                // The filter value is passed through unchanged. Only the type and unit are
                // converted to codes.
                factorParam1.setFilterValue(factorParam.getFilterValue());
                factorParams.add(factorParam1);
            }
        }
        param.setModelId(model.getId());
        param.setXzqdm(dto.getXzqdm());
        param.setXzqmc(dto.getXzqmc());
        // The land type comes from the model, not from the request.
        param.setLandType(model.getYdlx());
        param.setMinArea(dto.getMinArea());
        param.setMaxArea(dto.getMaxArea());
        param.setUnit(dto.getUnit());
        // Concatenates with no separator: xzqmc "A" and model name "B" give the task name "AB".
        param.setTaskName(dto.getXzqmc() + model.getName());
        param.setLimitLayers(limitLayers);
        param.setFactorInfo(factorParams);

        return param;
    }

    private String getLimitType(String type) {
        // Only the exact word "禁止" yields "1". Every other value, including null, yields "2".
        return "禁止".equals(type) ? "1" : "2";
    }

    private String getFilterType(String type) {
        String filterType = "";
        // Words not listed leave an empty string, while a null type throws NullPointerException
        // from the string switch.
        switch (type) {
            case "大于":
                filterType = "3";
                break;
            case "小于":
                filterType = "4";
                break;
            case "等于":
                filterType = "1";
                break;
            case "不等于":
                filterType = "2";
                break;
        }
        return filterType;
    }

    private Integer getUnit(String value) {
        Integer unit = 1;
        // Unlisted words keep the default 1, which is the same code as "米". A null value throws
        // NullPointerException.
        switch (value) {
            case "米":
                unit = 1;
                break;
            case "千米":
                unit = 2;
                break;
            case "公里":
                unit = 3;
                break;
        }
        return unit;
    }

    /**
     * Uses the request's raw names rather than the resolved ids, so layers or factors dropped
     * during transformation still appear in the text.
     */
    private String getMessage(YhxzRequestDTO dto, FzxzRequestDTO param) {
        StringBuilder sbr = new StringBuilder();
        sbr.append("当前分析的功能是优化选址！");
        sbr.append("在").append(param.getXzqmc()).append("范围内查询用地面积");
        sbr.append(dto.getMinArea()).append("——").append(dto.getMaxArea()).append(dto.getUnit()).append("的");
        // The land type name is looked up again from the model id and its land-type code.
        String landType = fzxzModelService.queryLandType(param.getModelId(), param.getLandType());
        sbr.append(landType).append("。");
        if (CollectionUtil.isNotEmpty(dto.getLimitLayers())) {
            sbr.append("限定区域如下：");
            for (YhxzRequestDTO.LimitLayerIParam layer : dto.getLimitLayers()) {
                sbr.append("禁止".equals(layer.getLimitType()) ? "禁止压占" : "必须落入");
                sbr.append(layer.getId());
                sbr.append("、");
            }
            // Removes the trailing "、" appended after the last layer.
            sbr.deleteCharAt(sbr.length() - 1);
        }
        if (CollectionUtil.isNotEmpty(dto.getFactorInfo())) {
            // Starts with "，" because it follows either the land-type sentence or the layer list.
            sbr.append("，选址因子如下：");
            for (YhxzRequestDTO.FactorParam factor : dto.getFactorInfo()) {
                // Equality filters are phrased as what the plot contains. Greater-than and
                // less-than filters are phrased as a distance with a unit. A null filter type
                // throws here.
                if (factor.getFilterType().equals("等于") || factor.getFilterType().equals("不等于")) {
                    sbr.append("地块中").append(factor.getFid()).append(factor.getFilterType()).append(factor.getFilterValue());
                } else {
                    sbr.append("距离").append(factor.getFid()).append("需").append(factor.getFilterType()).append(factor.getFilterValue()).append(factor.getUnit());
                }
                sbr.append("、");
            }
            // Drops the final "、" after the last factor.
            sbr.deleteCharAt(sbr.length() - 1);
        }
        return sbr.toString();
    }
}

/*
 * Returns the analysis service for a model type by scanning every Spring bean implementing
 * AnalysisNewService for one whose getType equals the type, throwing a RuntimeException when none
 * does.
 */
package com.garralin.ns.analy.service.impl;

import cn.hutool.extra.spring.SpringUtil;

import com.garralin.ns.analy.service.AnalysisNewService;
import com.garralin.ns.analy.service.ZxfxCommonService;

import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class ZxfxCommonServiceImpl implements ZxfxCommonService {

    @Override
    public AnalysisNewService findAnalysisService(Integer type) {
        // 遍历所有AnalysisNewService的实现类bean通过getType方法获取类型
        Map<String, AnalysisNewService> mapContentViews = SpringUtil.getBeansOfType(AnalysisNewService.class);
        AnalysisNewService analysisService = null;
        for (String key : mapContentViews.keySet()) {
            analysisService = mapContentViews.get(key);
            // Objects.equals lets a null type match a bean whose getType returns null; if several
            // beans share a type, the first in map iteration wins.
            if (Objects.equals(analysisService.getType(), type)) {
                return analysisService;
            }
        }
        throw new RuntimeException("未找到模型类型为" + type + "的实现类，请联系管理员！");
    }
}

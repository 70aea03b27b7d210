package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.dto.catalog.AnalysFieldDTO;
import com.garralin.ns.onemap.entity.OneMapFieldRelation;

import java.util.List;

/**
 * <p>
 * 要素地址配置表，属性字段+别名字段+百度准确地址 服务类
 * </p>
 */
public interface OneMapFieldRelationService extends IService<OneMapFieldRelation> {
    //批量查询
    List<OneMapFieldRelation> getQueryBatch(String params) throws Exception;

    //百度区域查询
    List<String> getRegion(String itemId) throws Exception;

    //修改
    void updates(OneMapFieldRelation dto);


    //查询url下面的字段
    List<AnalysFieldDTO> queryField(String id, String type);
}

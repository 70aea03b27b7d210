/*
 * Exposes HTTP endpoints under /oneMapFieldRelation for field relations. They list relations in
 * batch, list the regions of an item, update a relation, query analysis fields and update field
 * aliases. Each handler delegates to the relation service or the analysis service and turns any
 * exception into ResponseDataBase.error with its message. On success any result goes under the
 * data key.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.onemap.dto.catalog.AnalysFieldDTO;
import com.garralin.ns.onemap.entity.OneMapFieldRelation;
import com.garralin.ns.onemap.service.OneMapFieldAnalysService;
import com.garralin.ns.onemap.service.OneMapFieldRelationService;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 字段关联
 */
@Api(tags = {"字段关系相关功能"})
@RestController
@RequestMapping("/oneMapFieldRelation")
public class OneMapFieldRelationController {
    // Backs every endpoint except updateFields.
    @Autowired
    OneMapFieldRelationService relationService;

    @Autowired
    OneMapFieldAnalysService analysService;

    // params is passed to getQueryBatch without any parsing here.
    @RequestMapping("/queryList")
    public ResponseDataBase queryList(String params){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<OneMapFieldRelation> queryBatch = relationService.getQueryBatch(params);
            responseDataBase.put("data",queryBatch);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @RequestMapping("/queryRegion")
    public ResponseDataBase queryRegion(String itemId){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<String> region = relationService.getRegion(itemId);
            responseDataBase.put("data",region);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    // tableName fills the relation's table field name only when tableName is non-empty and the
    // bound relation has none; e.g. tableName=roads with an empty tableFieldName stores roads,
    // while an existing value is kept.
    @RequestMapping("/update")
    public ResponseDataBase saveVec(OneMapFieldRelation oneMapFieldRelation,String tableName){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            if(StringUtils.isNotEmpty(tableName)&& StringUtils.isEmpty(oneMapFieldRelation.getTableFieldName())){
                oneMapFieldRelation.setTableFieldName(tableName);
            }
            relationService.updates(oneMapFieldRelation);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @RequestMapping("/queryField")
    public ResponseDataBase queryField(String id, String type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<AnalysFieldDTO> analysFieldDTOS = relationService.queryField(id, type);
            responseDataBase.put("data",analysFieldDTOS);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    // Routed to the analysis service rather than the relation service; id, alias and type pass
    // through unchanged, and success adds no data.
    @RequestMapping("/updateFields")
    public ResponseDataBase updateFields(String id, String alias, String type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            analysService.updateFields(id, alias, type);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

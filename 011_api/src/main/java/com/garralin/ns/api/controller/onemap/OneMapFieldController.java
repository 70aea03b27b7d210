/*
 * Exposes HTTP endpoints under /one-map-field that manage field configuration for map items. They
 * add, batch-save, edit, delete, reorder, list and sync item fields, attach table info to a layer,
 * and list, save and reorder display fields. Each handler binds request parameters, delegates to
 * one of three injected services and wraps the outcome in a ResponseDataBase, putting any result
 * under the "data" key. Every handler accepts GET or POST except saveItemLayerTableInfo, which is
 * POST-only. Exceptions from a service are caught and become ResponseDataBase.error with the
 * exception message, so failures reach the caller in the response body instead of propagating. The
 * handlers share no state beyond the injected services.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.annotation.OpLog.OpType;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalognew.OneMapDisplayFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.service.catalognew.OneMapDisplayFieldsService;
import com.garralin.ns.onemap.service.catalognew.OneMapFieldService;
import com.garralin.ns.onemap.service.catalognew.OneMapItemLayerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desp 一张图--字段配置
 */
@Api(tags = "一张图字段配置操作")
@RestController
@RequestMapping("/one-map-field")
public class OneMapFieldController extends BaseController {
    /**
     * Service behind the item-field endpoints: add, save, map and analysis edits, single, batch
     * and per-item deletes, sort, list, sync and the paged query.
     */
    @Autowired
    OneMapFieldService oneMapFieldService;

    /**
     * Used only by saveItemLayerTableInfo to attach a table name and table id to a layer.
     */
    @Autowired
    OneMapItemLayerService oneMapItemLayerService;

    /**
     * Backs the three display-field endpoints (list, save/delete, sort); the capitalised field
     * name is used as is by those handlers.
     */
    @Autowired
    OneMapDisplayFieldsService DisplayFieldsService;

    /**
     * Spring binds the request parameters onto an OneMapItemFields instance, and the string
     * returned by the service's add is passed back under data.
     */
    @ApiOperation(value = "地图服务——添加")
    @RequestMapping(value = "/add-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "增加了一条字段记录", opType = OpType.add)
    public ResponseDataBase addField(OneMapItemFields field) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String add = oneMapFieldService.add(field);
            responseDataBase.put("data", add);
            return responseDataBase;
        } catch (Exception ex) {
            // Any failure in add is reported as an error response built from the exception message
            // rather than being rethrown.
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Batch save: params, tablename and tableid are forwarded unchanged, so the service alone
     * decides how params is parsed; its returned string is echoed as data.
     */
    @ApiOperation(value = "分析服务——保存/批量增加")
    @RequestMapping(value = "/save-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "增加了一条字段记录", opType = OpType.add)
    public ResponseDataBase saveField(String params,String tablename,String tableid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String save = oneMapFieldService.save(params,tablename,tableid);
            responseDataBase.put("data", save);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("数据版本挂接数据")
    @PostMapping("/saveItemLayerTableInfo")
    public ResponseDataBase saveItemLayerTableInfo(@RequestParam("layerId") String layerId,
                                                   @RequestParam("tableName") String tableName,
                                                   @RequestParam("tableId") String tableId){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapItemLayerService.saveTable(layerId,tableName,tableId);
            // The data value is a fixed confirmation text and does not come from saveTable.
            responseDataBase.put("data", "保存表信息成功");
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
        // Reached only when saveTable completed without throwing.
        return responseDataBase;
    }

    /**
     * Deletes one field by id; on success no data entry is added, so an absence of error is the
     * only success signal.
     */
    @ApiOperation(value = "删除")
    @RequestMapping(value = "/del-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "删除了一条字段记录", opType = OpType.del)
    public ResponseDataBase delField(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapFieldService.del(id);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * params is handed to delList unparsed; as with the single delete, success adds no data.
     */
    @ApiOperation(value = "批量删除")
    @RequestMapping(value = "/del-field-list", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "删除了多条字段记录", opType = OpType.del)
    public ResponseDataBase delFieldList(String params) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapFieldService.delList(params);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Edit path for map-service fields; the string returned by upMaps is returned as data.
     */
    @ApiOperation(value = "字段翻译——编辑——地图服务")
    @RequestMapping(value = "/up-field-maps", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "编辑了一条地图服务的字段记录", opType = OpType.update)
    public ResponseDataBase upFieldMaps(OneMapItemFields fields) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String s = oneMapFieldService.upMaps(fields);
            responseDataBase.put("data", s);
            return responseDataBase;
        } catch (Exception exception) {
            return ResponseDataBase.error(exception.getMessage());
        }
    }

    /**
     * itemId, type and pid are each null when missing from the request, and the service decides
     * how a null filter is treated.
     */
    @ApiOperation(value = "字段翻译——查询")
    @RequestMapping(value = "/list-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listFieldMaps(String itemId, Integer type,String pid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<OneMapItemFields> fields = oneMapFieldService.listField(itemId, type,pid);
            responseDataBase.put("data", fields);
            return responseDataBase;
        } catch (Exception exception) {
            return ResponseDataBase.error(exception.getMessage());
        }
    }

    /**
     * Reorders one field within its item and type; sort and sortType are forwarded as received, so
     * how the move is applied is decided by the service.
     */
    @ApiOperation(value = "顺序置换")
    @RequestMapping(value = "/sort-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "修改了一个字段的序号记录", opType = OpType.update)
    public ResponseDataBase sort(String id, String itemId, Integer type, Integer sort, Integer sortType) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapFieldService.sort(id, itemId, type, sort, sortType);
            return responseDataBase;
        } catch (Exception exception) {
            return ResponseDataBase.error(exception.getMessage());
        }
    }

    /**
     * Edit path for analysis fields; unlike upFieldMaps, the service result is not put into the
     * response, so success carries no data.
     */
    @ApiOperation(value = "字段翻译——编辑/添加")
    @RequestMapping(value = "/up-field-analysis", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "编辑了一条字段记录", opType = OpType.update)
    public ResponseDataBase upFieldAnalysis(OneMapItemFields fields) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapFieldService.upAnalysis(fields);
            return responseDataBase;
        } catch (Exception exception) {
            return ResponseDataBase.error(exception.getMessage());
        }
    }


    /**
     * Syncs the fields of itemId under pid and returns the service's result string as data.
     */
    @ApiOperation(value = "数据项配置——分析服务——字段翻译——同步")
    @RequestMapping(value = "/synchro-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase synchroField(String itemId, String olditem,String pid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String s = oneMapFieldService.synchroField(itemId,pid);
            responseDataBase.put("data", s);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }


    /**
     * type is bound as a String here, whereas listFieldMaps binds type as an Integer.
     */
    @ApiOperation(value = "显示字段配置——查询")
    @RequestMapping(value = "/list-display-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listDisplayField(String itemId, String type,String pid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<OneMapDisplayFields> list = DisplayFieldsService.list(itemId, type,pid);
            responseDataBase.put("data", list);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Saving and deleting share this endpoint: the del flag goes to the service along with the
     * bound record, and del is null when the request omits it.
     */
    @ApiOperation(value = "显示字段配置——保存/删除")
    @RequestMapping(value = "/up-display-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "编辑了一条字段记录", opType = OpType.update)
    public ResponseDataBase addDisplayField(OneMapDisplayFields displayFields, Integer del) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            DisplayFieldsService.save(displayFields, del);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Argument order differs from the item-field sort: sortType precedes sort here, and the
     * service call keeps that order.
     */
    @ApiOperation(value = "显示字段配置——排序置换")
    @RequestMapping(value = "/sort-display-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sortDisplayField(String id, Integer sortType, Integer sort, String itemId, String type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            DisplayFieldsService.sort(id, sortType, sort, itemId, type);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation(value = "根据itemId删除字段")
    @RequestMapping(value = "/del-fields", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delFields(String itemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapFieldService.delFields(itemId);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation(value = "根据版本id查询引擎数据查询字段")
    @RequestMapping(value = "/queryFields", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryFields(String layerId, Integer page, Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Missing paging parameters default to page 1 and size 10; for example a request
            // carrying only layerId queries page 1 with size 10.
            oneMapFieldService.queryFields(layerId, page == null ? 1 : page, size == null ? 10 : size);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }
}

/*
 * Maintains the version (layer) records of a data item through add, delete, edit, set-default,
 * copy and lookup endpoints. Each handler passes its bound parameters straight to
 * OneMapItemLayerService and reports any exception as ResponseDataBase.error with the exception
 * message; only the lookup puts a payload under "data". The write endpoints carry @OpLog, naming
 * the change and its operation type.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.service.catalognew.OneMapItemLayerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description: 一张图图层操作
 */
@Api(tags = "一张图图层操作")
@RestController
@RequestMapping("/one-map-layer")
public class OneMapLayerController {

    /**
     * Field-injected; the controller keeps no other state.
     */
    @Autowired
    OneMapItemLayerService oneMapItemLayerService;

    @ApiOperation("增加一条版本")
    @RequestMapping(value = "/add-item-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "增加了一条版本记录", opType = OpLog.OpType.add)
    public ResponseDataBase addItemLayer(HttpServletResponse response, OneMapItemLayer oneMapItemLayer) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The layer is bound from request parameters and handed to seveLayer. On success the
            // response carries no data.
            oneMapItemLayerService.seveLayer(oneMapItemLayer);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation("删除一条版本")
    @RequestMapping(value = "/delete-item-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "删除了一条版本记录", opType = OpLog.OpType.del)
    public ResponseDataBase deleteItemLayer(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Only the id is passed; what deleting involves is left to deleteItemLayer.
            oneMapItemLayerService.deleteItemLayer(id);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation("编辑——地图服务")
    @RequestMapping(value = "/up-item-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "修改了一条版本记录", opType = OpLog.OpType.update)
    public ResponseDataBase upitemLayer(OneMapItemLayer oneMapItemLayer){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The whole bound OneMapItemLayer goes to updateLayer; the response only signals
            // success or the error message.
            oneMapItemLayerService.updateLayer(oneMapItemLayer);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation("查询")
    @RequestMapping(value = "/list-item-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findItemLayer(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Whatever findById returns becomes the data value.
            OneMapItemLayer byId = oneMapItemLayerService.findById(id);
            responseDataBase.put("data", byId);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation("设为默认")
    @RequestMapping(value = "/up-layer-default", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "修改了一条默认版本记录", opType = OpLog.OpType.update)
    public ResponseDataBase upDefault(String id,String itemId,Integer isDefault,String version){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // isDefault is a boxed Integer, so an omitted parameter reaches updateDefault as null.
            oneMapItemLayerService.updateDefault(id,itemId,isDefault,version);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
    @ApiOperation("复制")
    @RequestMapping(value = "/copy-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @OpLog(name = "新增了一条版本记录", opType = OpLog.OpType.add)
    public ResponseDataBase copyLayer(OneMapItemLayer layer){
          ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Nothing from copy is returned; the response only signals success or the error.
            oneMapItemLayerService.copy(layer);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
}

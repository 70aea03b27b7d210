/*
 * Offers JSON endpoints under /one-map-color for colour schemes and for the colour items listed
 * under a scheme by colorId. Scheme operations go to OneMapColorService and item operations to
 * OneMapColorItemService. Each handler makes one service call. On success it returns a fresh
 * ResponseDataBase, and on any exception it returns ResponseDataBase.error with the exception
 * message. As a @RestController, every return value is written to the body without @ResponseBody,
 * and this controller does not extend BaseController.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.annotation.RepeatSubmit;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalognew.OneMapColor;
import com.garralin.ns.onemap.domain.catalognew.OneMapColorItem;
import com.garralin.ns.onemap.service.catalognew.OneMapColorItemService;
import com.garralin.ns.onemap.service.catalognew.OneMapColorService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/one-map-color")
@Api(tags = "颜色配置操作")
public class OneMapColorController {
    /**
     * Handles scheme-level add, list, delete and edit.
     */
    @Autowired
    OneMapColorService oneMapColorService;
    /**
     * Handles item-level add, list by colorId, delete and edit.
     */
    @Autowired
    OneMapColorItemService oneMapColorItemService;

    @ApiOperation(value ="新增方案")
    @RequestMapping(value = {"/add-color"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "增加了一条颜色方案记录", opType = OpLog.OpType.add)
    public ResponseDataBase addColor(@ModelAttribute OneMapColor oneMapColor){
        // A bare ResponseDataBase signals success; the stored record is not echoed back.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapColorService.add(oneMapColor);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="查询")
    @RequestMapping(value = {"/list-color"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findColor(){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<OneMapColor> all = oneMapColorService.findAll();
            // The list is placed under the key data, which is where clients must read it from.
            responseDataBase.put("data",all);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="删除方案")
    @RequestMapping(value = {"/delete-color"}, method = {RequestMethod.GET, RequestMethod.POST},produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "删除了一条颜色方案记录", opType = OpLog.OpType.del)
    public ResponseDataBase delColor(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
             // id is a plain parameter, null if absent; success only means delcolor did not throw.
             oneMapColorService.delcolor(id);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="编辑方案")
    @RequestMapping(value = {"/up-color"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "编辑了一条颜色方案记录", opType = OpLog.OpType.add)
    public ResponseDataBase upColor(@ModelAttribute OneMapColor oneMapColor){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The whole bound object goes to upColor; request fields that are absent stay at
            // whatever @ModelAttribute binding leaves in them.
            oneMapColorService.upColor(oneMapColor);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="新增颜色值")
    @RequestMapping(value = {"/add-color-item"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "增加了一条颜色值记录", opType = OpLog.OpType.add)
    public ResponseDataBase addColorItem(@ModelAttribute OneMapColorItem oneMapColorItem){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Items are added through the same bind-and-forward pattern as schemes, with no checks
            // in the controller.
            oneMapColorItemService.add(oneMapColorItem);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="查询颜色值")
    @RequestMapping(value = {"/list-color-item"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findColorItem(String colorId){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // colorId selects whose items are listed and is passed as given, null when the
            // parameter is missing.
            List<OneMapColorItem> all = oneMapColorItemService.findAll(colorId);
            responseDataBase.put("data",all);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="删除颜色值")
    @RequestMapping(value = {"/delete-color-item"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "删除了一条颜色值记录", opType = OpLog.OpType.del)
    public ResponseDataBase delColorItem(String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Removes one item by its own id, not by colorId.
            oneMapColorItemService.del(id);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value ="编辑颜色值")
    @RepeatSubmit
    @RequestMapping(value = {"/up-color-item"}, method = {RequestMethod.GET, RequestMethod.POST},  produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "编辑了一条颜色方案记录", opType = OpLog.OpType.add)
    public ResponseDataBase upColorItem(@ModelAttribute OneMapColorItem oneMapColorItem){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            oneMapColorItemService.up(oneMapColorItem);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
}

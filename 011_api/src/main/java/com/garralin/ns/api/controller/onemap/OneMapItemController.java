/*
 * Exposes HTTP endpoints under /one-map-item for listing, saving, editing, deleting and reordering
 * data items, for their analysis records and for a paged item tree. Each handler follows one
 * pattern: create a ResponseDataBase, call one service method, put any result under "data", and
 * turn any exception into ResponseDataBase.error with the exception message. Handlers that change
 * data carry @OpLog with an operation type. The item-tree handler also uses the layer service and
 * joins layers to items in memory. queryLayer uses the BaseResponse types instead and answers only
 * GET.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalognew.OneMapItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.service.catalognew.OneMapItemLayerService;
import com.garralin.ns.onemap.service.catalognew.OneMapItemService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "运维数据项配置完成后的接口")
@RestController
@RequestMapping("/one-map-item")
public class OneMapItemController {

    /**
     * Spring-injected; every handler calls this service, and only itemTree also uses the layer
     * service.
     */
    @Autowired
    OneMapItemService oneMapItemService;
    @Autowired
    OneMapItemLayerService oneMapItemLayerService;

    @ApiOperation("查询所有数据项")
    @RequestMapping(value="/list-item",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findItem(String name) {

        ResponseDataBase rd = new ResponseDataBase();
        try {
            List<OneMapItem> oneMapItemList = oneMapItemService.findAllItem(name);
            rd.put("data",oneMapItemList);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("增加一条数据项")
    @RequestMapping(value="/add-item",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "增加了一条数据项记录", opType = OpLog.OpType.add)
    public ResponseDataBase addItem(HttpServletResponse response, @ModelAttribute OneMapItem oneMapItem) {
        ResponseDataBase rd = new ResponseDataBase();
        try {
            // On success rd is returned without anything added, so the saved item is not echoed
            // back to the caller.
            oneMapItemService.saveItem(oneMapItem);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("增加数据项的地图服务")
    @RequestMapping(value="/add-item-map",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "增加了一条数据项记录", opType = OpLog.OpType.add)
    public ResponseDataBase addItemMap(String id,String saveJson) {
        ResponseDataBase rd = new ResponseDataBase();
        try {
            // Both values go to the service as raw strings; any parsing of saveJson happens there.
            oneMapItemService.saveOnMap(id,saveJson);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("编辑一条数据项")
    @RequestMapping(value="/update-item",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "编辑了一条数据项记录", opType = OpLog.OpType.update)
    public ResponseDataBase updateItem(OneMapItem oneMapItem) {
        ResponseDataBase rd = new ResponseDataBase();
        try {
            // Unlike addItem, the item is bound without @ModelAttribute; it is still bound from
            // request parameters by Spring's default handling of non-simple types.
            oneMapItemService.upItem(oneMapItem);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("删除一条数据项")
    @RequestMapping(value="/delete-item",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "删除了一条数据项记录", opType = OpLog.OpType.del)
    public ResponseDataBase deleteItem(String id) {
        ResponseDataBase rd = new ResponseDataBase();
        try {
            // An error from the service, such as an unknown id, reaches the client only as the
            // exception message.
            oneMapItemService.deleteItem(id);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("获得数据项树")
    @RequestMapping(value="/item-tree",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase itemTree(String filterParam,String sortParam,Integer page, Integer size) {
        ResponseDataBase rd = new ResponseDataBase();
        try {
            // The client sends a 1-based page and the service receives a 0-based index, so page=1
            // becomes 0. A null page fails on unboxing, and the catch below returns that as an
            // error.
            Integer limit = page-1;
            // Null or empty filters are normalized to "" before querying.
            if(StringUtils.isEmpty(filterParam)){
                filterParam="";
            }
            // Without sortParam the default "SORT_sort_DESC" is used; with one, the default is
            // replaced, not extended, so "name" becomes ";name".
            String newSortParam = "SORT_sort_DESC";
            if(!StringUtils.isEmpty(sortParam)){
                newSortParam=";"+sortParam;
            }
            Page<OneMapItem> pageItem = oneMapItemService.queryByFilter(filterParam,newSortParam,limit, size);
            List<OneMapItem> itemList = pageItem.getContent();
            // Every layer is loaded, not only those of the items on this page.
            List<OneMapItemLayer> layers = oneMapItemLayerService.findAllLayer();
            // attach each item's layers; matched layers are removed so later items skip them
            for(int i=0;i<itemList.size();i++){
                List<OneMapItemLayer> listlayer = new ArrayList<>();
                for(int j=0;j<layers.size();j++) {
                    if (itemList.get(i).getId().equals(layers.get(j).getItemId())){
                        listlayer.add(layers.get(j));
                        layers.remove(layers.get(j));
                        // remove shifts the next layer into index j, so j is stepped back to test
                        // that index again. With layers [A(item1), B(item1), C], removing A at j=0
                        // moves B to 0; j becomes -1 then 0, so B is matched too.
                        j=j-1;
                    }
                }
                // An item with no matching layer gets an empty list, not null.
                itemList.get(i).setChildren(listlayer);
            }
            long total = 0;
            if(pageItem!=null){
                total= pageItem.getTotalElements();
            }
            rd.put("data", itemList);
            // total is the count across all pages from the Page, not the size of itemList.
            rd.put("total", total);
            return rd;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("顺序切换")
    @RequestMapping(value="/sort-item",
            method = {RequestMethod.GET,RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "修改了一条数据项的位置记录", opType = OpLog.OpType.update)
    public ResponseDataBase sortItem(String id, Integer sort, Integer sortType, String itemId) {

        ResponseDataBase rd = new ResponseDataBase();
        try {
            // All four values are passed through unchecked; how sort and sortType move the item is
            // decided by the service.
            oneMapItemService.sort(id,sort,sortType,itemId);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("数据项——分析服务——保存")
    @RequestMapping(value = "/save-item-analys",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @OpLog(name = "增加了一条数据项的位置记录", opType = OpLog.OpType.add)
    public ResponseDataBase saveItemAnalys(String params) {

        ResponseDataBase rd = new ResponseDataBase();
        try {
            // params is a single raw string that the service interprets.
            oneMapItemService.saveAnalys(params);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("数据项——分析服务——查询")
    @RequestMapping(value = "/list-item-analys",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase listItemAnalys(String itemId) {

        ResponseDataBase rd = new ResponseDataBase();
        try {
            // itemId is passed as received; a null or unmatched id yields whatever list the
            // service returns.
            List<OneMapItemAnalysis> list = oneMapItemService.listAnalys(itemId);
            rd.put("data",list);
            return rd;
        }catch (Exception ex){
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("根据数据项名查询信息以及分析服务信息")
    @RequestMapping(value = "/query-layer",
            method = RequestMethod.GET,
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryLayer(String name, String type) {
        // This endpoint answers only GET and wraps the service's map in a BaseObjectResponse
        // rather than a ResponseDataBase.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            HashMap<String, Object> map = oneMapItemService.queryLayer(name, type);
            response.setData(map);
            return response;
        }catch (Exception ex) {
            // Failure builds the response from the exception object itself, not only its message
            // as the other handlers do.
            return BaseResponse.buildFailuaResponse(ex);
        }
    }



}

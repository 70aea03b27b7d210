/*
 * Serves the front-end read endpoints for configured data items: colour schemes, analysis service
 * URLs with display fields, vector tile layers by version, and a combined analysis query. Every
 * handler builds a ResponseDataBase, stores its payload under "data", and turns any exception into
 * ResponseDataBase.error with the exception message, so validation failures are signalled by
 * throwing. The analysis query links the injected services: it resolves the data item and its
 * layer, posts the caller's parameters to the configured analysis URL, then adds render config,
 * colour ramps, tile layers and field lists to the returned Results. Types "114" and "115" take a
 * multi-service path keyed by each result's ServiceType.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.catalognew.OneMapColorItem;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.service.catalognew.OneMapColorItemService;
import com.garralin.ns.onemap.service.catalognew.OneMapFieldService;
import com.garralin.ns.onemap.service.catalognew.OneMapItemLayerService;
import com.garralin.ns.onemap.service.catalognew.OneMapItemNewService;
import com.garralin.ns.onemap.service.sharedservice.BizMapSvrService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description: 数据项配置完成后的前台接口
 */
@Api(tags = "数据项配置完成后的前台接口")
@RestController
@RequestMapping("/one-map-item-new")
public class OneMapItemNewController extends BaseController {

    @Resource
    private OneMapColorItemService oneMapColorItemService;
    @Resource
    private OneMapFieldService oneMapFieldService;
    @Resource
    private OneMapItemLayerService oneMapItemLayerService;
    @Resource
    private BizMapSvrService bizMapSvrService;
    @Resource
    private OneMapItemNewService oneMapItemNewService;

    /**
     * 根据颜色方案查找颜色值
     *
     * @param ids 颜色方案id,逗号分隔
     */
    @ApiOperation("根据颜色方案查找颜色值")
    @RequestMapping(value = "/list-color-item", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listColor(String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Keyed by the raw id text. An id repeated in the list is queried again and overwrites
            // its own entry, and ids whose scheme has no items are left out. A blank ids parameter
            // therefore yields an empty map, not an error.
            Map<String, List<OneMapColorItem>> map = new HashMap<>(8);
            if (StringUtils.isNotBlank(ids)) {
                // Pieces are not trimmed, so "a, b" looks up " b" with its leading space.
                String[] str = ids.split(",");
                for (String s : str) {
                    List<OneMapColorItem> all = oneMapColorItemService.findAll(s);
                    if (all != null && all.size() > 0) {
                        map.put(s, all);
                    }
                }
            }
            responseDataBase.put("data", map);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 根据类型查找服务地址和显示字段配置
     *
     * @param key 关键字
     */
    @ApiOperation("根据类型查找服务地址和显示字段配置")
    @RequestMapping(value = "/list-url-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listUrlField(String key,String year,String type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            if (StringUtils.isBlank(key)){
                throw new Exception("分析服务关键字为null!");
            }
            Map<String,Object> result=new HashMap<String, Object>(8);
            // The analysis record only supplies the item id for the field lookup below.
            OneMapItemAnalysis itemId = oneMapItemNewService.findByKey(key, type);
            if (itemId==null){
                throw new Exception("该分析服务没有数据项配置!");
            }
            List<OneMapItemFields> displayFields = oneMapFieldService.queryField(itemId.getItemId(),type);
                // The URL list is queried by key and type directly, not through the resolved item.
                List<BizMapService> list = bizMapSvrService.queryByFunKeys(key,type);
            result.put("url", list);
            result.put("field", displayFields);
            responseDataBase.put("data", result);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 根据类型查找矢量瓦片
     *
     * @param key 关键字
     */
    @ApiOperation("根据类型查找矢量瓦片")
    @RequestMapping(value = "/list-layer", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listLayer(String key,String year,String type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Lookup and grouping are done by the service; the controller only wraps the map it
            // returns.
            Map<String, List<OneMapItemLayer>> map = oneMapItemNewService.findItemData(key,year,type);
            responseDataBase.put("data", map);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 返回瓦片服务的字段
     *
     * @param ids     数据项id
     * @param version 版本
     */
    @ApiOperation("返回瓦片服务的字段")
    @RequestMapping(value = "/list-layer-field", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listLayerField(String ids, String version,Integer type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Stays null when ids is blank, so data is null. If ids is given but has no layer for
            // the version, data is an empty list instead.
            List<OneMapItemFields> fields=null;
            if(StringUtils.isNotBlank(ids)){
                OneMapItemLayer nowLayer=oneMapItemLayerService.findBy(ids,version);
                // ids serves as the item id both for the layer lookup and for listing fields,
                // together with the found layer's id and the numeric type.
                fields=nowLayer==null?new ArrayList<OneMapItemFields>():oneMapFieldService.listFields(ids,nowLayer.getId(),type);
            }
            responseDataBase.put("data",fields);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }


    /**
     * 分析服务查询
     *
     * @param id         数据项id,非必传
     * @param key        关键字
     * @param params     请求服务参数
     */
    @ApiOperation("分析服务查询")
    @RequestMapping(value = "/list-analys-all", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listAnalysAll(String id, String year, String key, String params, String type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        Gson gson=new Gson();
        try {
            // key and params are mandatory; id only narrows the item lookup below.
            if (StringUtils.isBlank(key)) {
                throw new Exception("分析服务关键字为null!");
            }
            if (StringUtils.isBlank(params)) {
                throw new Exception("分析服务的参数为null!");
            }
            OneMapItemAnalysis itemId;
            // Without an id the item is resolved from key and type alone; with one, findItem also
            // matches the given item id.
            if (StringUtils.isBlank(id)) {
                itemId = oneMapItemNewService.findByKey(key,type);
            } else {
                itemId = oneMapItemNewService.findItem(key, id, type);
            }
            if (itemId==null){
                throw new Exception("该分析服务没有数据项配置!");
            }
            OneMapItemLayer layer = oneMapItemLayerService.findBy(itemId.getItemId(), year);
            // Only type "115" may continue without a layer for the requested version. Every later
            // use of layer sits on a path that excludes 115 (the non-114/115 branches and the
            // 114-only field block), so those uses see a non-null layer.
            if (layer==null && !"115".equals(type)){
                throw new Exception("该数据项在版本【"+year+"】下没有图层配置!");
            }
            String url = oneMapItemNewService.findUrl(key, type);
            if (StringUtils.isBlank(url)) {
                throw new Exception("关键字【"+key+"】并未配置分析服务的地址!");
            }
            HashMap<String,String> findVector=new HashMap<>(8);
            HashSet<String> keyVectorList = new HashSet<>();
            HashMap<String,Object> fxfw=new HashMap<>(8);
            //发送http获取分析结果
            String responseData = oneMapItemNewService.sendHttp(url, params);
            //将字符串转换成实体集合
            HashMap<String, Object> response = gson.fromJson(responseData, new TypeToken<HashMap<String, Object>>() {}.getType());
            // A response without Results is treated as a failure and its Message becomes the error
            // text. Otherwise the raw Results are returned unchanged under "fxfw".
            Object obj = response.get("Results");
            if(obj==null){
                String msg= response.get("Message").toString();
                throw  new Exception(msg);
            }
            fxfw.put("fxfw",obj);
            StringBuilder keyList=new StringBuilder();
            if("114".equals(type)||"115".equals(type)){
                // When the target type is Object, Gson turns a JSON array into an ArrayList and
                // each JSON object into a map, which this check and the cast below rely on.
                if(obj instanceof  ArrayList){
                    // i counts elements seen minus repeats, so it equals the set size exactly when
                    // serviceType is new. Example: results (A,2019),(B,2020),(A,2021) give
                    // A="2019" and B="2020". On the third element the set stays at 2 while i is 3,
                    // so A becomes "2019,2021" and i drops back to 2. A missing CurrentYear adds
                    // an empty string.
                    int i=0;
                    for(Object o: (List)obj){
                        Map<String, String> map= (Map<String, String>) o;
                        String serviceType = map.get("ServiceType");
                        String currentYear = map.get("CurrentYear")==null?"":map.get("CurrentYear");
                        i++;
                        keyVectorList.add(serviceType);
                        if(keyVectorList.size()==i){
                            findVector.put(serviceType,currentYear);
                        }else {
                            String y=findVector.get(serviceType);
                            y+=","+currentYear;
                            findVector.put(serviceType,y);
                            i--;
                        }
                        // Every element is appended, repeats included and with a leading comma, so
                        // the example yields ",A,B,A". If Results is not a list, the key list
                        // stays empty.
                        keyList.append(",").append(serviceType);
                    }
                }
            }else{
                keyList= new StringBuilder(key);
            }
            // Config for the multi-service types is looked up under type "111". The colour step
            // below still picks entries by the original type.
            String tempType=type;
            if(("114".equals(type)||"115".equals(type))){
                tempType="111";
            }
            HashMap<String, String> analyParams = oneMapItemNewService.findParams(keyList.toString(),tempType);
            fxfw.put("config", analyParams);
            //渲染色带
            HashMap<String,List<OneMapColorItem>> map=new HashMap<>(8);
           for (String keys:analyParams.keySet()){
               String s = analyParams.get(keys);
               // Each config value is a JSON object whose keys are types and whose values are
               // further JSON strings; only the entry for the request type is used.
               HashMap<String, String> json = gson.fromJson(s, new TypeToken<HashMap<String, String>>() {}.getType());
               if(json.containsKey(type)){
                   String p = json.get(type);
                   HashMap<String, Object> param = gson.fromJson(p, new TypeToken<HashMap<String, Object>>() {}.getType());
                   // colorDict takes precedence over colorType. If neither is present,
                   // String.valueOf gives "null", and that text is split and looked up as a scheme
                   // id.
                   String colorId="";
                   if(param.containsKey("colorDict")){
                       colorId=String.valueOf(param.get("colorDict"));
                   }else {
                       colorId=String.valueOf(param.get("colorType"));
                   }
                   String[] colors = colorId.split(",");
                   // Each comma-separated scheme is fetched in turn, and each non-empty one
                   // replaces the previous entry, so the config key keeps the last listed scheme
                   // that has items.
                   for (String color:colors){
                       List<OneMapColorItem> all = oneMapColorItemService.findAll(color);
                       if (all != null && all.size() > 0) {
                           map.put(keys, all);
                       }
                   }
               }
           }
            fxfw.put("color",map);

            //渲染矢量瓦片
            HashMap<String,List<OneMapItemLayer>> mapLayer=new HashMap<>(8);
            // Single-item types expose just the resolved layer under the request key. The
            // multi-service types get all layers of the item behind each distinct ServiceType.
            if(!"114".equals(type)&&!"115".equals(type)) {
                List<OneMapItemLayer> layerLists = new ArrayList<>();
                layerLists.add(layer);
                mapLayer.put(key,layerLists);
            }else {
                for (String item:findVector.keySet()){
                    String itemIds = oneMapItemNewService.findItemId(item);
                    List<OneMapItemLayer> layers = oneMapItemNewService.findLayers(itemIds);
                    mapLayer.put(item,layers);
                }
            }
            // The layer map is handed to getLayerAop before it is placed in the response.
            oneMapItemNewService.getLayerAop(mapLayer);
            fxfw.put("vectorUrl",mapLayer);
            //渲染矢量字段
            if("114".equals(type)){
               List<OneMapItemFields> vectorfields=oneMapFieldService.listFields(layer.getItemId(),layer.getId(),2);
              fxfw.put("vectorField",vectorfields);
            }
            //渲染表格字段
            HashMap<String,Object> tableField=new HashMap<>(8);

            if(!"114".equals(type)&&!"115".equals(type)) {
                List<OneMapItemFields> displayFields = oneMapFieldService.queryField(layer.getItemId(),type);
                tableField.put(key,displayFields);
            }else {
                // For the multi-service types, tableField maps each ServiceType to a map from
                // version to display fields, with null where the version has no layer or no
                // fields. Both branches build that same shape: the first for several comma-joined
                // years, the second for one.
                for (String item:findVector.keySet()){
                    HashMap<String,Object> mapYear=new HashMap<>(8);
                    String itemIds = oneMapItemNewService.findItemId(item);
                    String years = findVector.get(item);
                    String[] versions = years.split(",");
                    if (versions.length>1){
                        HashMap<String,Object> displayMap=new HashMap<>(8);
                        for (String version:versions){
                            OneMapItemLayer layerNew = oneMapItemLayerService.findBy(itemIds,version );
                            if (layerNew==null){
                                displayMap.put(version, null);
                            }else {
                                List<OneMapItemFields>  displayFields = oneMapFieldService.queryField(layerNew.getItemId(), type);
                                if (displayFields.size() < 1) {
                                    displayMap.put(version, null);
                                } else {
                                    displayMap.put(version, displayFields);
                                }
                            }
                        }
                        tableField.put(item,displayMap);
                    }else {
                        // A single year is used directly as the version, including the empty
                        // string left by a missing CurrentYear.
                        OneMapItemLayer layerNew = oneMapItemLayerService.findBy(itemIds, years);
                        if (layerNew == null) {
                            mapYear.put(years, null);
                            tableField.put(item, mapYear);
                        } else {
                            List<OneMapItemFields> displayFields = oneMapFieldService.queryField(layerNew.getItemId(), type);
                            if (displayFields.size() < 1) {
                                mapYear.put(years, null);
                            } else {
                                mapYear.put(years, displayFields);
                            }
                            tableField.put(item, mapYear);
                        }
                    }
                }
            }
           fxfw.put("tableField",tableField);
          responseDataBase.put("data", fxfw);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 查询数据配置的所有分析服务
     * @param key  关键字
     */
    @ApiOperation("查询数据配置的所有分析服务")
    @RequestMapping(value = "/query-all-analys", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAllAnalys(String key,String type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The list comes as is from the service for the given key and type.
            List<OneMapItemAnalysis> list = oneMapItemNewService.queryAllAnalyses(key,type);
            responseDataBase.put("data", list);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    /**
     * 根据数据项itemId与版本获取数据项的具体信息
     * @param id    数据项itemId
     * @param year  版本
     */
    @ApiOperation("根据数据项itemId与版本获取数据项的具体信息")
    @GetMapping(value = "/getItemLayerInfo", produces = "application/json;charset=UTF-8")
    public ResponseDataBase getItemLayerInfo(@RequestParam("id") String id,@RequestParam("year") String year) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Only GET is mapped, and both id and year are required request parameters, so Spring
            // rejects a request missing either before this method runs.
            Map<String,Object> map = oneMapItemNewService.getItemLayerInfo(id,year);
            responseDataBase.put("data",map);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }
}

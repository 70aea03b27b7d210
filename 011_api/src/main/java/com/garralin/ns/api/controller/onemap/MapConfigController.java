/*
 * Spring MVC controller under "/mapconfig" that reads and updates map configuration, map data
 * types, layer services, query services and the current city, handing each request to
 * MapConfigService, MapCityService or IServiceCenterService. Most handlers run one service call
 * inside a try/catch and return a BaseObjectResponse, serialized as JSON by @ResponseBody. On an
 * exception they return the failure response from buildFailuaResponse instead. The layer-ordering,
 * add, delete and update handlers carry @OpLog annotations. addOneMapService is the one handler
 * that builds its JSON with Gson and writes it straight to the servlet response as text/plain.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.ServiceBasicInfo;
import com.garralin.ns.onemap.service.IServiceCenterService;
import com.garralin.ns.sys.domain.mapconfig.MapCity;
import com.garralin.ns.sys.domain.mapconfig.MapConfig;
import com.garralin.ns.sys.domain.mapconfig.MapDataType;
import com.garralin.ns.sys.domain.mapconfig.MapQueryService;
import com.garralin.ns.sys.domain.mapconfig.MapService;
import com.garralin.ns.sys.service.impl.mapconfig.MapCityService;
import com.garralin.ns.sys.service.impl.mapconfig.MapConfigService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 地图配置操作
 *
 */
@Api(tags = "地图配置操作")
@Controller
@RequestMapping("/mapconfig")
public class MapConfigController {

	/**
	 * Used only by addOneMapService and updateMapConfigbyConfigtype, and only at debug level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(MapConfigController.class);
	/**
	 * Backs nearly every endpoint here: configs, data types, layer services, query services and
	 * layer ordering.
	 */
	@Autowired
	MapConfigService mapconfigService;
	/**
	 * Both city endpoints call current() on this service.
	 */
	@Autowired
    MapCityService mapCityService;
	
	/**
	 * Used only by querySvrBasicInfo to page through service basic info.
	 */
	@Autowired
    IServiceCenterService serviceCenterService;
	
	
	/**
	 * The service returns a JSONObject, and it is stored as its string form, so the data field
	 * carries a JSON string that clients must parse a second time. A null result throws at
	 * toString() and ends in the failure response.
	 */
	@ApiOperation(value = "按配置模式查询")
    @RequestMapping(value = {"/queryMapConfigByMode.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse queryMapConfigByMode(HttpServletRequest request, String mode){  
		BaseObjectResponse response = new BaseObjectResponse();  	
		try{ 
			JSONObject json= mapconfigService.queryAllMapConfig(mode);
			response.setData(json.toString());		    

		}catch(Exception ex){   
            // The stack trace goes to standard error; this is the only handler that prints it.
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * Returns EasyUI grid format, with total taken from the page's total element count and rows
	 * taken from the page content. A missing or non-numeric page or rows makes Integer.valueOf
	 * throw, and the catch turns that into a failure response.
	 */
	@ApiOperation(value = "查询Svr基本信息")
    @RequestMapping(value = {"/querySvrBasicInfo.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public EasyUIResponse querySvrBasicInfo(HttpServletRequest request, 
			String filterParam, 
			String sortParam, 
			String page, 
			String rows){  
		EasyUIResponse response = new EasyUIResponse();
		try{  
			// The client's page number is treated as 1-based, so page "1" with rows "20" gives
			// start 0 and limit 20.
			int start = Integer.valueOf(page) - 1;
			int limit = Integer.valueOf(rows);
			// Only filterParam is defaulted; sortParam may reach the service as null.
			if(filterParam== null){
	        	filterParam = "";
	        }
			Page<ServiceBasicInfo> pager = serviceCenterService.queryServiceBasicInfoByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
		}catch(Exception ex){
            return EasyUIResponse.buildFailuaResponse(ex);   
        }  
        return response;
		
	}  
	
	/**
	 * type arrives as a string and is parsed here, so a missing or non-numeric value fails inside
	 * the try and yields a failure response.
	 */
	@ApiOperation(value = "按分类查询")
    @RequestMapping(value = {"/findMapDataByType.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse findMapDataByType(String type){  
		BaseObjectResponse response = new BaseObjectResponse();  
    	List<MapDataType> list = null;
    	try{
    		list= mapconfigService.queryMapDataTypeByConfigtype(Integer.parseInt(type));
            response.setData(list);	
    	}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * Passes both ids and the state through unchanged. On success the response carries no data.
	 */
	@ApiOperation(value = "更新图层顺序")
    @RequestMapping(value = {"/exchangeSortById.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "更新图层顺序", opType = OpLog.OpType.update,detail = "更新图层顺序")
	public BaseResponse exchangeSortById(HttpServletRequest request, String id1,String id2,String state){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.exchangeSortById(id1, id2,state);

		}catch(Exception ex){
            return BaseResponse.buildFailuaResponse(ex);   
        }  
        return response;  
        
	}
	
	/**
	 * type is a primitive int bound by Spring, so a missing or invalid value fails during binding,
	 * before this body runs, and the catch block never sees it.
	 */
	@ApiOperation(value = "按配置类型查询")
    @RequestMapping(value = {"/queryMapConfigbyConfigtype.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse queryMapConfigbyConfigtype(HttpServletRequest request, int type){  
		BaseObjectResponse response = new BaseObjectResponse();  
    	MapConfig mapConfig = null;
    	try{
    		mapConfig = mapconfigService.queryMapConfigbyConfigtype(type);
           // The data is null when the service finds no config for the type.
           response.setData(mapConfig);	
    	}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	}
	
	/**
	 * Gets its result from mapCityService.current(), the same call /current.json makes.
	 */
	@ApiOperation(value = "查询默认城市")
    @RequestMapping(value = {"/findMapCityById.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse findMapCityById(HttpServletRequest request, String id){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			MapCity city = mapCityService.current();
			response.setData(city);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * Only reads the current city; nothing is written.
	 */
	@ApiOperation(value = "设置当前城市")
    @RequestMapping(value = {"/current.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse current(HttpServletRequest request){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			MapCity mapCity = mapCityService.current();
			response.setData(mapCity);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * isDefault is passed straight through as the type selector for the query-service lookup.
	 */
	@ApiOperation(value = "查询地图查询配置")
    @RequestMapping(value = {"/findMapQueryConfig.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse findMapQueryConfig(HttpServletRequest request, int isDefault){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			List<MapQueryService> list = mapconfigService.findMapQueryServiceByType(isDefault);
			response.setData(list);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	}
	
	@ApiOperation(value = "更新视图号?")
    @RequestMapping(value = {"/updateSthById.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	public BaseResponse updateSthById(HttpServletRequest request, String id,String sth){  
		// Passes id and sth to the service. Success returns an empty response.
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.updateSthById(id, sth);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * This handler, exchangeToBottom and exchangeSortById all log under the same OpLog name and
	 * detail, so their log entries look the same.
	 */
	@ApiOperation(value = "置顶")
    @RequestMapping(value = {"/exchangeToTop.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "更新图层顺序", opType = OpLog.OpType.update,detail = "更新图层顺序")
	public BaseResponse exchangeToTop(HttpServletRequest request, String id,String state){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.exchangeToTop(id,state);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * Mirrors exchangeToTop, but calls the service's bottom variant with the same id and state.
	 */
	@ApiOperation(value = "置底")
    @RequestMapping(value = {"/exchangeToBottom.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "更新图层顺序", opType = OpLog.OpType.update,detail = "更新图层顺序")
	public BaseResponse exchangeToBottom(HttpServletRequest request, String id,String state){  
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.exchangeToBottom(id,state);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	/**
	 * svrList is passed to the service as a raw string, and any parsing happens there; pid goes
	 * with it. The response is a plain BaseResponse with no data slot.
	 */
	@ApiOperation(value = "增加多个地图图层")
    @RequestMapping(value = {"/addMoreMapService.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "增加多个地图图层", opType = OpLog.OpType.add,detail = "增加多个地图图层")
	public BaseResponse addMoreMapService(HttpServletRequest request, String svrList,String pid){  
		BaseResponse response = new BaseResponse();  
		try{  
			mapconfigService.addMoreMapService(svrList, pid);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	@ApiOperation(value = "删除地图图层")
    @RequestMapping(value = {"/deleteMapService.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "删除地图图层", opType = OpLog.OpType.del,detail = "删除地图图层")
	public BaseResponse deleteMapService(HttpServletRequest request, String id){  
		// Deletes a single layer by id through deleteOneMapService.
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.deleteOneMapService(id);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	@ApiOperation(value = "更新地图类型")
    @RequestMapping(value = {"/updateMapDataTypeById.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody  
	@OpLog(name = "更新地图类型", opType = OpLog.OpType.update,detail = "更新地图类型")
	public BaseResponse updateMapDataTypeById(HttpServletRequest request, String defaultId,String id){  
		// Both ids go to updateMapDataTypeStatusById in the order defaultId, then id.
		BaseObjectResponse response = new BaseObjectResponse();  
		try{  
			mapconfigService.updateMapDataTypeStatusById(defaultId,id);

		}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	} 
	
	@ApiOperation(value = "查询地图服务")
    @RequestMapping(value = {"/findMapServiceById.json"},method = {RequestMethod.POST,RequestMethod.GET},produces = {"application/json;charset=UTF-8"} )  	
	@ResponseBody  
	public BaseResponse findMapServiceById(HttpServletRequest request, String id){  
		BaseObjectResponse response = new BaseObjectResponse();  
    	MapService mapService = null;
    	try{
    		// A missing id leaves data null in a success response.
    		mapService= mapconfigService.findMapServiceById(id);
            response.setData(mapService);	
    	}catch(Exception ex){   
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	}
	
	@ApiOperation(value = "新增地图服务")
	@RequestMapping(value = {"/addOneMapService.do"},method = RequestMethod.POST,produces = {"text/plain;charset=UTF-8"} )  	
	@ResponseBody  
	@OpLog(name = "更新地图图层", opType = OpLog.OpType.update,detail = "更新地图图层")
	public void addOneMapService(HttpServletResponse httpResponse,@ModelAttribute MapService mapService) {
		BaseResponse response = new BaseResponse();  
		try{
		    mapconfigService.addOneMapService(mapService);
		}catch(Exception ex){   
			// A failure is reported inside the JSON body with status "FAILURE" and the exception
			// message, not as an HTTP error.
			response.setMessage(ex.getMessage());  
			response.setStatus("FAILURE");
        }  
		// the result is written directly to the servlet response as JSON
		try {
			// Gson serializes the whole BaseResponse, including the status and message set above.
			Gson gson = new Gson();
			String jsonResult = gson.toJson(response);
			httpResponse.getWriter().write(jsonResult);
			// Flushing commits the body. If getting the writer or writing fails, the error is only
			// logged at debug level and the client gets whatever was already written.
			httpResponse.getWriter().flush();
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
	}
	
	@ApiOperation(value = "按配置类型更新地图配置")
    @RequestMapping(value = {"/updateMapConfigbyConfigtype.json"},method = RequestMethod.POST,produces = {"application/json;charset=UTF-8"} )  
	@ResponseBody
	@OpLog(name = "更新地图配置", opType = OpLog.OpType.update,detail = "更新地图配置")
	public BaseResponse updateMapConfigbyConfigtype(HttpServletRequest request, String config,int type){  
		BaseObjectResponse response = new BaseObjectResponse();  
    	try{
    		mapconfigService.updateMapConfigbyConfigtype(config, type);	
    	}catch(Exception ex){   
    		// The message is logged before the failure response is built, so it is visible only
    		// when debug logging is on.
    		logger.debug(ex.getMessage());
            return BaseResponse.buildFailuaResponse(ex);     
        }  
        return response;  
	}
	
		
}

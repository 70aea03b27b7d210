/*
 * Serves the terrain configuration admin endpoints under /terrainConfig, each a thin wrapper that
 * forwards request parameters to TerrainConfigService and wraps the outcome. Read handlers put the
 * service result into a BaseObjectResponse. Write handlers return an empty BaseResponse on
 * success, or the response from BaseResponse.buildFailuaResponse when the service throws.
 * saveConfig differs: it returns nothing and writes a Gson-serialized BaseResponse straight to the
 * servlet output. The save and delete handlers carry OpLog annotations that name the operation.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.domain.mapconfig.TerrainConfig;
import com.garralin.ns.sys.domain.mapconfig.TerrainType;
import com.garralin.ns.sys.dto.TerrainCfgSetting;
import com.garralin.ns.sys.service.impl.mapconfig.TerrainConfigService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = {"地形数据配置"})
@Controller
@RequestMapping("/terrainConfig")
public class TerrainConfigController extends BaseController {
	// The field is injected by type and every handler depends on it, so a TerrainConfigService
	// bean must exist for the controller to be created.
	@Autowired
    TerrainConfigService terrainconfigService;

	@ApiOperation(value = "查询所有配置")
	@RequestMapping(value = "/listConfigs.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody	
	public BaseResponse queryMapConfigByMode(HttpServletRequest request) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Returns the full list of terrain types. On failure the stack trace is printed before
			// the failure response is built, and this is the only handler here that prints it.
			List<TerrainType> lists = terrainconfigService.queryAllConfig();
			response.setData(lists);
			return response;			
		}catch(Exception ex) {
			ex.printStackTrace();
			return BaseResponse.buildFailuaResponse(ex);
		}
	}

	@ApiOperation(value = "修改地形配置")
    @RequestMapping(value = "/saveConfig.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改地形配置", opType = OpLog.OpType.update)
    public void saveConfig(HttpServletResponse httpResponse, @ModelAttribute TerrainConfig config) {
        // The reply is serialized by hand because the method returns void. If saveOneCfg throws,
        // the status becomes FAILURE with the exception message; otherwise the BaseResponse is
        // written as constructed.
        BaseResponse response = new BaseResponse();
        try {
        	terrainconfigService.saveOneCfg(config);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        // Writing happens in its own try, so a failed save still produces a JSON reply. Errors
        // while writing or flushing are only logged at debug level and are not reported to the
        // client.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }
	
	@ApiOperation(value = "查询一条")
	@RequestMapping(value = "/findOneConfigById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody	
	public BaseResponse findDictValueById(HttpServletRequest request, String id) {
		BaseObjectResponse response = new BaseObjectResponse();
		try {			
			// The id comes from the plain request parameter of the same name. Whatever the service
			// returns for that id becomes the data.
			TerrainConfig config = terrainconfigService.findOneCfg(id);
			response.setData(config);
			return response;			
		}catch(Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "删除地形配置一条记录")
	@RequestMapping(value = "/deleteOneConfig.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	@OpLog(name = "删除地形配置一条记录", opType = OpLog.OpType.del)
	public BaseResponse deleteOneConfig(HttpServletRequest request, String id) {
		BaseResponse response = new BaseResponse();
		try {			
			terrainconfigService.deleteOneCfg(id);
			return response;
		}catch(Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "排序")
	@RequestMapping(value = "/sort.json",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
		BaseResponse response = new BaseResponse();		
		try {
			// sortType must parse as an integer. A missing or non-numeric value throws
			// NumberFormatException before sort is called, and it is turned into the failure
			// response.
			terrainconfigService.sort(id,Integer.parseInt(sortType));
			return response;
		}catch(Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "设默认")
	@RequestMapping(value = "/setDefaultType.do",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse setDefaultType(HttpServletRequest request,  String id) {
		BaseResponse response = new BaseResponse();
		try {
			terrainconfigService.setDefaultType(id);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "设默认状态")
	@RequestMapping(value = "/setDefaultState.do",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse setDefaultState(HttpServletRequest request,  String id) {
		BaseResponse response = new BaseResponse();
		try {
			terrainconfigService.setDefaultState(id);			
			return response;
		}catch(Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "修改状态")
	@RequestMapping(value = "/updateState.do",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse updateState(HttpServletRequest request,  String id, Integer state) {
		BaseResponse response = new BaseResponse();
		try {
			// A missing state parameter defaults to 1, so a call with only an id sets state 1
			// instead of failing.
			if(state == null) {
				state = 1;
			}
			terrainconfigService.updateState(id, state);			
			return response;
		}catch(Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "查询配置")
	@RequestMapping(value = "/findCfg.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse findCfg() {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			// Returns the settings object from the service, which is separate from the per-type
			// list returned by queryMapConfigByMode.
			TerrainCfgSetting cfg = terrainconfigService.findSettingCfg();
			response.setData(cfg);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
	
	@ApiOperation(value = "保存配置")
	@RequestMapping(value = "/settingCfg.do",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse settingCfg(HttpServletRequest request, @ModelAttribute TerrainCfgSetting settingCfg) {
		BaseResponse response = new BaseResponse();
		try {
			// TerrainCfgSetting fields are bound from request parameters, and GET is accepted as
			// well as POST, so a query string alone can save settings.
			terrainconfigService.settingCfg(settingCfg);
			return response;
		} catch (Exception ex) {
			return BaseResponse.buildFailuaResponse(ex);
		}
	}
}

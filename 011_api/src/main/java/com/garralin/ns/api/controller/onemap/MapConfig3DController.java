/*
 * Exposes 3D map configuration over HTTP: lists of data types, terrain types and model configs,
 * plus save, lookup, delete, reorder and set-default for single MapConfig3D records chosen by id.
 * Each endpoint makes one or two calls to its service and returns the result as data. Exceptions
 * become failure responses through BaseResponse.buildFailuaResponse. The save endpoint instead
 * serializes its result with Gson and writes it to the servlet response itself.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.domain.mapconfig.MapConfig3D;
import com.garralin.ns.sys.domain.mapconfig.MapDataType3D;
import com.garralin.ns.sys.domain.mapconfig.Model3DConfig;
import com.garralin.ns.sys.domain.mapconfig.TerrainType;
import com.garralin.ns.sys.dto.TerrainCfgSetting;
import com.garralin.ns.sys.dto.TerrainCfgs;
import com.garralin.ns.sys.service.impl.mapconfig.MapConfig3DService;
import com.garralin.ns.sys.service.impl.mapconfig.Model3DConfigService;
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

@Api(tags="三维地图配置")
@Controller
@RequestMapping({"/mapconfig3D"})
public class MapConfig3DController extends BaseController {
    // Owns the MapConfig3D records and backs every endpoint here except the terrain and model
    // lists.
    @Autowired
    MapConfig3DService mapconfig3DService;
    // Supplies both the terrain type list and the single terrain setting that listTerrainConfigs
    // combines.
    @Autowired
    TerrainConfigService terrainConfigService;
    // Backs only listModelConfigs.
    @Autowired
    Model3DConfigService model3DConfigService;

    @ApiOperation(value = "查询配置列表")
    @RequestMapping(value = {"/listConfigs.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryMapConfigByMode(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<MapDataType3D> lists = mapconfig3DService.queryAllConfig();
            response.setData(lists);
        } catch (Exception ex) {
            // The stack trace is printed before the failure response is built; the two following
            // list endpoints do the same.
            ex.printStackTrace();

            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "查询配置树")
    @RequestMapping(value = {"/listTerrainConfigs.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listTerrainConfigs(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both lookups must succeed, because a failure in either discards the other result and
            // returns only the failure response. On success the client gets one object holding the
            // setting through setCfg and the types through setTerrainTypes.
            TerrainCfgs cfgs = new TerrainCfgs();
            List<TerrainType> lists = terrainConfigService.queryAllConfig();
            TerrainCfgSetting cfg = terrainConfigService.findSettingCfg();
            cfgs.setCfg(cfg);
            cfgs.setTerrainTypes(lists);
            response.setData(cfgs);
        } catch (Exception ex) {
            ex.printStackTrace();

            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "查询模型配置列表")
    @RequestMapping(value = {"/listModelConfigs.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listModelConfigs(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Model3DConfig> lists = model3DConfigService.queryAllConfig();
            response.setData(lists);
        } catch (Exception ex) {
            ex.printStackTrace();

            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "修改三维地图配置")
    @RequestMapping(value = {"/saveConfig.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改三维地图配置", opType = OpLog.OpType.update)
    public void saveConfig(HttpServletResponse httpResponse, @ModelAttribute MapConfig3D config3D) {
        BaseResponse response = new BaseResponse();
        try {
            mapconfig3DService.saveOneCfg(config3D);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            // Write errors are logged at debug level only, so the client can get an empty body.
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation(value = "查询配置")
    @RequestMapping(value = {"/findOneConfigById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findDictValueById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Loads a single MapConfig3D by the id request parameter and returns it as data.
            MapConfig3D config3D = mapconfig3DService.findOneCfg(id);
            response.setData(config3D);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
    @ApiOperation(value = "删除三维地图配置一条记录")
    @RequestMapping(value = {"/deleteOneConfig.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除三维地图配置一条记录",opType = OpLog.OpType.del)
    public BaseResponse deleteOneConfig(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            // On success the fresh BaseResponse is returned with no data set; only an exception
            // from deleteOneCfg changes the outcome.
            mapconfig3DService.deleteOneCfg(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = {"/sort.json"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType must be an integer string. Integer.parseInt throws on null or non-numeric
            // input before the service runs, and that becomes a failure response. The id and the
            // parsed number reach the service unchanged.
            mapconfig3DService.sort(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "设置默认")
    @RequestMapping(value = {"/setDefault.do"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            // Only POST is mapped. The id goes to setDefaultMapType unchanged, and success returns
            // an empty BaseResponse.
            mapconfig3DService.setDefaultMapType(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}

/*
 * Serves HTTP endpoints under /buildConfig that delegate to BuildConfigService for BuildConfig
 * records: listing all, fetching, deleting and saving one, reordering, and marking one as default.
 * Handlers that return BaseResponse let Spring serialize the result. saveConfig instead writes
 * Gson-serialized JSON straight to the servlet response as text/plain. The returning handlers turn
 * failures into a response built by buildFailuaResponse, while saveConfig sets the message and a
 * "FAILURE" status itself.
 */
package com.garralin.ns.api.controller.system;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.domain.mapconfig.BuildConfig;
import com.garralin.ns.sys.service.impl.mapconfig.BuildConfigService;
import com.github.xiaoymin.knife4j.annotations.ApiSort;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "配置操作")
@ApiSort(10)
@RestController
@RequestMapping("/buildConfig")
public class BuildConfigController extends BaseController {

    @Resource
    BuildConfigService buildConfigService;

    /**
     * On error the stack trace is printed before the failure response is returned. A
     * BaseObjectResponse is returned through the BaseResponse type, so callers see the data field
     * only on success.
     */
    @ApiOperation("配置列表")
    @RequestMapping(value = "/listConfigs.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public BaseResponse queryMapConfigByMode(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<BuildConfig> lists = buildConfigService.queryAllConfig();
            response.setData(lists);
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("修改白膜模型配置")
    @RequestMapping(value = "/saveConfig.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @OpLog(name = "修改白膜模型配置", opType = OpLog.OpType.update)
    public void saveConfig(HttpServletResponse httpResponse, @ModelAttribute BuildConfig config) {
        BaseResponse response = new BaseResponse();
        try {
            buildConfigService.saveOneCfg(config);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            // The status is set as a literal string here, unlike the other handlers, which use
            // buildFailuaResponse.
            response.setStatus("FAILURE");
        }
        // Serialization runs after either outcome, so success and failure both reach the client. A
        // write error is only logged at debug level, and the client then gets whatever was
        // written, possibly nothing.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("查询一个配置")
    @RequestMapping(value = "/findOneConfigById.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    public BaseResponse findDictValueById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            BuildConfig config = buildConfigService.findOneCfg(id);
            response.setData(config);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除白膜配置一条记录")
    @RequestMapping(value = "/deleteOneConfig.json", method = { RequestMethod.POST, RequestMethod.GET }, produces = "application/json;charset=UTF-8")
    @OpLog(name = "删除白膜配置一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteOneConfig(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            buildConfigService.deleteOneCfg(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Only POST is mapped, unlike the read and delete handlers.
     */
    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType must be an integer string; for example "2" becomes 2. A missing or
            // non-numeric value throws NumberFormatException, which the catch turns into a failure
            // response.
            buildConfigService.sort(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Only the id is sent; any clearing of a previous default is left to the service.
     */
    @ApiOperation("设置默认")
    @RequestMapping(value = "/setDefault.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse setDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            buildConfigService.setDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}

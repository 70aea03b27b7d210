/*
 * Exposes HTTP endpoints under /model3DConfig that list, fetch, save, delete, reorder and mark as
 * default 3D model configuration records. Each one hands off to Model3DConfigService in a single
 * call. Each handler catches any exception from the service, so service errors come back to the
 * client as a response body in the shared BaseResponse shape rather than propagating. saveConfig
 * returns void and writes its JSON by hand through the servlet response with Gson. The other
 * handlers return an object that Spring serialises through @ResponseBody.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.domain.mapconfig.Model3DConfig;
import com.garralin.ns.sys.service.impl.mapconfig.Model3DConfigService;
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

@Api(tags = "三维模型配置")
@Controller
@RequestMapping(value = "/model3DConfig")
public class Model3DConfigController extends BaseController {

    /**
     * Injected by Spring and shared by every handler; the controller keeps no other state.
     */
    @Autowired
    Model3DConfigService model3DConfigService;

    @ApiOperation(value = "查询所有配置列表")
    @RequestMapping(value = {"/listConfigs.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse queryMapConfigByMode(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns every configuration with no filter or paging; the request argument is not
            // read.
            List<Model3DConfig> lists = model3DConfigService.queryAllConfig();
            response.setData(lists);
            return response;
        } catch (Exception ex) {
            // The stack trace is printed before the failure response is built; no other handler in
            // this controller does this.
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value ="修改三维模型配置")
    @RequestMapping(value = {"/saveConfig.do"}, method = {RequestMethod.POST}, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改三维模型配置", opType = OpLog.OpType.update)
    public void saveConfig(HttpServletResponse httpResponse,@ModelAttribute Model3DConfig config) {
        // Starts as a default BaseResponse; only its message and status are overwritten when the
        // save throws, so a successful save serialises the defaults.
        BaseResponse response = new BaseResponse();
        try {
            model3DConfigService.saveOneCfg(config);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Because the method is void, the body is written here by hand, and it carries whatever
        // state the first block left in the response, under the text/plain content type declared
        // above.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            // A failure while writing the body is only logged at debug level and nothing further
            // is sent.
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation(value = "查询一条配置")
    @RequestMapping(value = {"/findOneConfigById.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findDictValueById(HttpServletRequest request,
                                          String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // id is a plain request parameter, null if absent; whatever findOneCfg returns,
            // including null, is placed in data unchanged.
            Model3DConfig config = model3DConfigService.findOneCfg(id);
            response.setData(config);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "删除模型配置一条记录")
    @RequestMapping(value = {"/deleteOneConfig.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除模型配置一条记录", opType = OpLog.OpType.del)
    public BaseResponse deleteOneConfig(HttpServletRequest request,
                                          String id) {
        BaseResponse response = new BaseResponse();
        try {
             // The success response carries no data; it tells the caller only that deleteOneCfg
             // did not throw.
             model3DConfigService.deleteOneCfg(id);
             return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = {"/sort.json"}, method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request,
                                            String id,
                                            String sortType) {
        BaseResponse response = new BaseResponse();
        try {
             // A missing or non-numeric sortType makes parseInt throw NumberFormatException before
             // the service runs, and the catch turns that into a failure response; "2" becomes
             // sort(id, 2).
             model3DConfigService.sort(id, Integer.parseInt(sortType));
             return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "设置默认")
    @RequestMapping(value = {"/setDefault.do"}, method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request,
                                 String id) {
        BaseResponse response = new BaseResponse();
        try {
            // Choosing the default is left entirely to setDefault; the controller reports only
            // whether it threw.
            model3DConfigService.setDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}

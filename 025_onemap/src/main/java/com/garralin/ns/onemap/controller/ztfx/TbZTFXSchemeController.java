/*
 * Exposes the HTTP endpoints under /ztfx/scheme for analysis schemes. They cover listing, the
 * default scheme, saving, deleting, copying, running a single analysis item, reading cover
 * statistics for a task, and managing the users attached to a scheme. Every endpoint forwards to
 * TbZTFXSchemeService and wraps what it returns, and the controller keeps no state. Error handling
 * differs by endpoint: the plan-user endpoints and copyScheme catch exceptions and return a
 * failure payload, while the others let exceptions propagate or throw their own.
 */
package com.garralin.ns.onemap.controller.ztfx;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXRequestData;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXResult;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXScheme;
import com.garralin.ns.onemap.ztfx.service.TbZTFXSchemeService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.dto.ResultResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 专题分析方案管理
 **/
@Api(tags = "专题分析方案管理")
@RestController
@RequestMapping("/ztfx/scheme")
public class TbZTFXSchemeController {
    private static final Logger log = LoggerFactory.getLogger(TbZTFXSchemeController.class);

    @Autowired
    private TbZTFXSchemeService tbZTFXSchemeService;

    @ApiOperation("1-查询列表")
    @RequestMapping(value = "/list", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZTFXScheme>> selectAll(String group) throws Exception {
        // group has no @RequestParam, so it is optional and arrives as null when absent; any
        // filtering by it is left to the service.
        List<TbZTFXScheme> lshsList = this.tbZTFXSchemeService.queryList(group);
        return DataResponse.success(lshsList);
    }

    @ApiOperation("1-查询列表")
    @RequestMapping(value = "/listByUser", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<List<TbZTFXScheme>> listByUser() throws Exception {
        // Takes no parameters; which user's schemes are listed is determined inside the service.
        List<TbZTFXScheme> lshsList = this.tbZTFXSchemeService.listByUser();
        return DataResponse.success(lshsList);
    }

    @ApiOperation("2-查询默认方案")
    @RequestMapping(value = "/queryDefault", method = RequestMethod.GET)
    @ResponseBody
    public DataResponse<TbZTFXScheme> queryDefault() {
        return DataResponse.success(this.tbZTFXSchemeService.queryDefault());
    }

    @ApiOperation("3-保存或更新")
    @RequestMapping(value = "/saveOrUpdate", method = RequestMethod.POST)
    @ResponseBody
    public DataResponse<String> saveOrUpdate(TbZTFXScheme tbZTFXScheme) {
        // The scheme is bound from query or form parameters, not from a JSON body, unlike the
        // catalog saveOrUpdate endpoint.
        String id = this.tbZTFXSchemeService.saveOrUpdateInfo(tbZTFXScheme);
        // The response is built directly with only its result set to the returned id, rather than
        // through DataResponse.success.
        DataResponse dataResponse=new DataResponse();
        dataResponse.setResult(id);
        return dataResponse;
    }

    @ApiOperation("4-删除")
    @RequestMapping(value = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse schemeDelete(@RequestParam("id") String id) {
        this.tbZTFXSchemeService.deleteById(id);
        return BaseResponse.success();
    }

    @ApiOperation("5-设置默认方案")
    @RequestMapping(value = "/setDefault", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse setDefault(@RequestParam("id") String id) {
        this.tbZTFXSchemeService.setDefault(id);
        return BaseResponse.success();
    }

    @ApiOperation("7-单个分析项进行分析")
    @RequestMapping(value = "/singleAnalysis", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse singleAnalysis(@RequestBody SingleZTFXRequestData requestData) {
        SingleZTFXResult result = this.tbZTFXSchemeService.singleAnalysis(requestData);
        // Declared as BaseResponse but returns a ResultResponse carrying the analysis result.
        return ResultResponse.success(result);
    }

    @ApiOperation("4-获取压覆信息（通过任务id统计）")
    @RequestMapping(value = "/getCoverInfo", method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse getCoverInfo(@RequestParam String uniqueTaskId, @RequestParam(required = false) String catalogId) {
        JSONObject result = null;
        // The service returns a JSON envelope with StatusCode, Results and Message fields;
        // catalogId is optional and is passed as null when absent.
        com.alibaba.fastjson.JSONObject responseObj = this.tbZTFXSchemeService.getCoverInfo(uniqueTaskId,catalogId);
        // Only StatusCode 200 counts as success, and then only the Results object is returned. Any
        // other code logs Message and raises it as a RuntimeException.
        if (responseObj.getInteger("StatusCode").equals(200)) {
            result = responseObj.getJSONObject("Results");
            return DataResponse.success(result);
        }
        log.error(responseObj.getString("Message"));
        throw new RuntimeException(responseObj.getString("Message"));
    }

    /**
     * 方案添加用户
     */
    @ApiOperation(value = "方案添加用户")
    @RequestMapping(value = "/addPlanUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public RestResult<String> addPlanUser(String planId, String ids, @RequestHeader("Access_token") String token) {
        try {
            // The Access_token header is required and is passed first, ahead of planId and ids.
            // Any exception from the service becomes an error RestResult whose text includes the
            // exception message.
            String msg = tbZTFXSchemeService.addPlanUser(token,planId,ids);
            return RestResult.success(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * 方案删除用户
     */
    @ApiOperation(value = "方案删除用户")
    @RequestMapping(value = "/deletePlanUser", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
    public RestResult<String> deletePlanUser( @RequestParam String ids) {
        try {
            // ids is passed through as one string; parsing it is up to the service.
            tbZTFXSchemeService.deletePlanUser(ids);
            return RestResult.success("操作成功");
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    /**
     * 方案获取用户列表
     */
    @ApiOperation(value = "方案获取用户列表")
    @RequestMapping(value = "/queryPlanUserList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public RestResult<Object> queryPlanUserList( String planId,String key ,int page,int size) {
        try {
            // page and size are primitive ints, so a request missing either fails parameter
            // binding before this try block. That failure is therefore not turned into a
            // RestResult error.
            return RestResult.success(tbZTFXSchemeService.queryPlanUserList(planId,key,page,size));
        } catch (Exception e) {
            e.printStackTrace();
            return RestResult.error("系统错误，错误信息：" + e.getMessage());
        }
    }

    @ApiOperation(value = "复制方案")
    @PostMapping(value = "/copyScheme", produces = "application/json;charset=UTF-8")
    public BaseResponse copyScheme(HttpServletRequest request,@RequestParam String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Puts the id of the newly created copy in the data field. On any exception the error
            // is logged with its stack trace, the response is marked failed with the message, and
            // it is still returned normally.
            String _id = this.tbZTFXSchemeService.copyScheme(id);
            response.setData(_id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

}

/*
 * Exposes two endpoints under /cgzwpt that delegate to ChangGuiZWPTServiceImpl. The token endpoint
 * reads the caller's access_token header and resolves it to an SsoUser through IUserService. It
 * then passes that user's id to the service and wraps the returned string in a RestResult. The
 * sync endpoint calls syncChangguiInfo with no arguments. Both endpoints catch any exception,
 * print its stack trace and return an error response carrying the exception message.
 */
package com.garralin.ns.onemap.controller.externaldata;

import com.garralin.ns.onemap.externaldata.service.IUserService;
import com.garralin.ns.onemap.externaldata.service.impl.ChangGuiZWPTServiceImpl;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.sso.client.rpc.SsoUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "长规政务平台对接")
@RestController
@RequestMapping("/cgzwpt")
public class ChangGuiZWPTController {
    @Resource
    private ChangGuiZWPTServiceImpl changGuiZWPTService;

    @Resource
    private IUserService iUserService;


    @ApiOperation(value = "获取长规政务平台token")
    @RequestMapping(value = "/getCgzhptToken.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public RestResult getCgzhptToken(HttpServletRequest request) {
        try {
            // The token is read from a request header, not a parameter; when the header is absent
            // getHeader returns null, and that null is passed to getUserInfo unchanged.
            String token = request.getHeader("access_token");
            SsoUser userByToken = iUserService.getUserInfo(token);
            String reponseToken = changGuiZWPTService.getCgzhptToken(userByToken.getUserid());
            return RestResult.success(reponseToken);
        } catch (Exception ex) {
            ex.printStackTrace();
            return RestResult.error(ex.getMessage());
        }
    }

    @ApiOperation(value = "手动同步长规组织和用户")
    @RequestMapping(value = "/syncChangguiInfo.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public BaseResponse syncChangguiInfo(HttpServletRequest request) {
        BaseResponse response = new BaseResponse();
        try {
            changGuiZWPTService.syncChangguiInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.error(ex.getMessage());
        }
        // Reached only when the sync call throws nothing; the response is a freshly built
        // BaseResponse and carries no result from the service.
        return response;
    }


}

/*
 * Lets a user identified by the request token add a service to their collection, remove it, and
 * count what they have collected. Each endpoint first resolves the SysUser from the request
 * through ITokenService, then hands that user's id to IRestServiceUserCollectionService. Adding
 * and cancelling make the same saveOrUpdate call and differ only in the final argument, 1 or 0. A
 * false result or any exception comes back as a failure-marked BaseObjectResponse carrying a
 * message, not as an HTTP error.
 */
package com.garralin.ns.api.controller.share;

import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.share.service.IRestServiceUserCollectionService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "服务收藏")
@Controller
@RequestMapping("restServiceCollectionController")
public class RestServiceCollectionController {

    @Autowired
    private IRestServiceUserCollectionService restServiceUserCollectionService;
    @Autowired
    private ITokenService tokenService;


    @ApiOperation(value = "收藏")
    @RequestMapping(value = "/add.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse add(HttpServletRequest request, int type, String serviceId) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // If no user comes back, the getId call below throws, and the catch turns that into a
            // failure response with the exception message.
            SysUser sysUser = tokenService.getUserByToken(request, "");
            if (restServiceUserCollectionService.saveOrUpdate(sysUser.getId(), type, serviceId, 1)) {
                // On success the response goes back unchanged, with no data set.
                return response;
            }
            else {
                response.markFailure();
                // String.format has no format arguments here, so it returns the literal text.
                response.setMessage(String.format("收藏失败！"));
                return response;
            }
        }
        catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    @ApiOperation(value = "取消")
    @RequestMapping(value = "/cancel.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse cancel(HttpServletRequest request, int type, String serviceId) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            // This is the same call as in add, but with the last argument 0 instead of 1.
            if (restServiceUserCollectionService.saveOrUpdate(sysUser.getId(), type, serviceId, 0)) {
                return response;
            }
            else {
                response.markFailure();
                response.setMessage(String.format("取消收藏失败！"));
                return response;
            }
        }
        catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * catalogId is optional and is passed to getCount as null when it is absent, while type must
     * be present; the count returned by the service goes back as the response data.
     */
    @ApiOperation(value = "用户收藏数")
    @RequestMapping(value = "/getCount.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getCount(HttpServletRequest request, @RequestParam("type")Integer type , @RequestParam(value = "catalogId", required = false)String catalogId) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);
            Integer count = restServiceUserCollectionService.getCount(sysUser.getId(),type,catalogId);
            response.setData(count);
        }
        catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
}

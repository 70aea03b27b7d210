/*
 * Serves, under /distribute, the user bound to the request's token, wrapped in a
 * BaseObjectResponse. The token service resolves the user, and the controller returns it as data.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据分发操作")
@RestController
@RequestMapping(value = "/distribute")
public class DataDistributeController extends BaseController {

    @Resource
    private ITokenService iTokenService;

    @ApiOperation(value = "查询用户信息")
    @RequestMapping(value = { "/getUserInfo.json" }, method = { RequestMethod.POST, RequestMethod.GET },produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getUserInfo(HttpServletRequest request) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        // This call sits outside the try, so a failed token lookup leaves the method as an
        // exception instead of a FAILURE response; the try only wraps setData.
        SysUser sysUser = iTokenService.getUserByToken(request, null);
        try {
            response.setData(sysUser);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


}

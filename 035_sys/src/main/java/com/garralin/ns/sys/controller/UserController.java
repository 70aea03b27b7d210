/*
 * User endpoints under /user. Both methods read the access token from the request header through
 * MyRequestUtil and ask ITokenService for data tied to that token. userInfo returns that token's
 * user, and list returns the token's user list, cut to one page when rows is given. Both catch
 * every exception and report it inside the response body instead of letting it propagate.
 */
package com.garralin.ns.sys.controller;

import com.garralin.ns.sys.constants.CommonConstants;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户信息控制类.
 *
 */
@Api(tags = "用户管理")
@RestController
@RequestMapping(value = "/user")
public class UserController {
    @Autowired
    private ITokenService tokenService;

    /**
     * 获取当前登录用户信息
     *
     * @param request 路由请求
     * @return 用户信息
     */
    @ApiOperation(value = "1-获取当前用户信息")
    @RequestMapping(value = "userInfo",method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse<SysUserDTO> queryUserInfo(HttpServletRequest request) {
        // Created before the try block so the success and failure paths return the same object.
        DataResponse<SysUserDTO> response = new DataResponse<>();
        try {
            // Token reading sits inside the try, so any exception from reading the header or
            // looking up the user goes to the catch below.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO userDTO = tokenService.querySysUserByToken(token);
            response.setResult(userDTO);
        }catch (Exception e){
            e.printStackTrace();
            // The exception message becomes the failure text; the HTTP status itself stays
            // Spring's default, so callers must check the body.
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 用户列表
     * 请求方式：  GET
     *
     * @param request 路由请求
     * @param page    页码
     * @return 用户信息
     */
    @ApiOperation(value = "2-分页查询")
    @RequestMapping(value = "list", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public BaseResponse listUser(HttpServletRequest request,
                                 @RequestParam(defaultValue = "1", required = false) int page,
                                 @RequestParam(required = false) Integer rows) {
        // Built as BaseObjectResponse so it can carry a data payload, while the method signature
        // exposes only BaseResponse.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            // Without rows every user is returned; with rows, page (counted from 1) picks one page.
            List<SysUserDTO> users = tokenService.getUserList(token);
            // Example: page=3, rows=10 skips 20 users and keeps users 21 to 30. The long cast
            // widens page-1 before the multiplication to avoid int overflow. rows=0 gives an empty
            // list. page below 1 or a negative rows makes skip or limit throw
            // IllegalArgumentException, which the catch turns into a failure response.
            response.setData(rows == null ? users : users.stream().skip((long) (page - 1) * rows).limit(rows).collect(Collectors.toList()));
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            // On failure only the message and FAILURE status are set; data is left as it was.
            response.setStatus(CommonConstants.RESPONSE_STATUS_FAILURE);
        }
        return response;
    }
}

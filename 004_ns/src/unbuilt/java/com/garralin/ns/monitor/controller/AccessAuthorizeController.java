/*
 * Exposes HTTP endpoints for service authorization tokens under /proxy-authorize: creating or
 * refreshing a token, batch saving, filtered paging, deletion, editing, lookup, address change,
 * temporary tokens, status changes and lookup by service. Every handler delegates to
 * AuthorizeTokenService and wraps the outcome in a DataResponse. Any exception from the service is
 * caught and its message recorded through markFailure, so no exception leaves a handler. Each
 * mapping accepts both GET and POST and declares a UTF-8 JSON response.
 */
package com.garralin.ns.monitor.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务授权")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/proxy-authorize")
@RestController
public class AccessAuthorizeController {
    private final AuthorizeTokenService authorizeTokenService;
    /**
     * 生成token接口
     *
     * @param authorizeToken 参数，
     * @return
     */
    @ApiOperation(value = "token获取")
    @RequestMapping(value = "/get-token", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse save(@RequestBody AuthorizeToken authorizeToken){
        DataResponse response = new DataResponse();
        try {
            String s = authorizeTokenService.saveOrUpdateAuthorizeToken(authorizeToken);
            response.setResult(s);

        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 添加服务授权信息
     */
    @ApiOperation(value = "批量保存")
    @RequestMapping(value = "/saves", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse saves(String params, HttpServletRequest request){
        DataResponse response = new DataResponse();
        try {
            authorizeTokenService.saveAuthorizeTokenList(params,request);
            response.setResult("数据保存成功！");
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 条件查询接口
     *
     * @param filterparams 查询参数
     * @param page 当前页
     * @param size 每页条数
     * @return
     */
    @ApiOperation(value = "条件查询")
    @RequestMapping(value = "/list-authorize-filter", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse listAuthorizeFilter(String filterparams, Integer page, Integer size){
        DataResponse response = new DataResponse();
        try {
            IPage<AuthorizeToken> authorizeTokenIPage = authorizeTokenService.listFilter(filterparams, page, size);
            response.setResult(authorizeTokenIPage);

        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 条件删除
     *
     * @param token
     * @return
     */
    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete-authorize", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse delete(String token, String sid){
        DataResponse response = new DataResponse();
        try {
            authorizeTokenService.removeAuthorizeToken(token, sid);
            response.setResult("数据删除成功！");

        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 编辑AuthorizeToken对象
     *
     * @param authorizeToken
     * @return
     */
    @ApiOperation(value = "编辑")
    @RequestMapping(value = "/update-authorize", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse update(AuthorizeToken authorizeToken){
        DataResponse response = new DataResponse();
        try {
            authorizeTokenService.updateAuthorizeToken(authorizeToken);
            response.setResult("数据更新成功！");

        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 根据token查询AuthorizeToken对象
     *
     * @param token 唯一校验码
     * @return
     */
    @ApiOperation(value = "根据token查询")
    @RequestMapping(value = "/query-token", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse findToken(String token){
        DataResponse response = new DataResponse();
        try {
            // The object returned by findByToken becomes the result unchanged, including whatever
            // it returns when no token matches.
            AuthorizeToken authorizeToken = authorizeTokenService.findByToken(token);
            response.setResult(authorizeToken);

        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 地址变更
     */
    @ApiOperation(value = "地址变更")
    @RequestMapping(value = "/update-url", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse updateProxyUrl(String id, String url){
        DataResponse response = new DataResponse();
        try {
            authorizeTokenService.updateUrl(id,url);
            response.setResult("数据更新成功！");
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    @ApiOperation(value = "临时token获取")
    @RequestMapping(value = "/get-temporary-token", method = {
        RequestMethod.GET ,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse getTemporaryToken(String id,Integer type,String url){
        DataResponse response = new DataResponse();
        try {
            String temporaryToken = authorizeTokenService.getTemporaryToken(id, type, url);
            response.setResult(temporaryToken);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 授权状态修改
     */
    @ApiOperation(value = "授权状态更改")
    @RequestMapping(value = "/updateStatus", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse updateStatus(String token, Integer status){
        DataResponse response = new DataResponse();
        try {
            authorizeTokenService.updateStatus(token,status);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * 根据服务信息查询授权对象
     */
    @ApiOperation(value = "根据服务信息查询授权对象")
    @RequestMapping(value = "/getAuthorizerByService", method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse getAuthorizerByService(String serviceName,String serviceId,Integer serviceType,Integer authorizeType){
        DataResponse response = new DataResponse();
        try {
            response.setResult(authorizeTokenService.getAuthorizerByService(serviceName,serviceId,serviceType,authorizeType));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
}

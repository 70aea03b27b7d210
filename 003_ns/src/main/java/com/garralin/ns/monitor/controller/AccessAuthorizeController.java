/*
 * REST endpoints under `/proxy-authorize` that manage authorization tokens. Each handler makes one
 * call to AuthorizeTokenService and wraps the outcome in a DataResponse. Any exception thrown by
 * the service is caught and recorded through markFailure with its message, so service errors come
 * back as a response body rather than propagating out of the handler. Every endpoint accepts GET
 * and POST and produces UTF-8 JSON. Only get-token reads a JSON body, while the rest bind plain
 * request parameters.
 */
package com.garralin.ns.monitor.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 口令授权
 *
 */
@Api(tags = "服务授权")
@RestController
@RequestMapping(value = "/proxy-authorize")
public class AccessAuthorizeController {

    /**
     * 口令服务接口
     */
    private final AuthorizeTokenService authorizeTokenService;

    /**
     * The service is supplied by constructor injection and used by every handler.
     */
    public AccessAuthorizeController(AuthorizeTokenService authorizeTokenService) {
        this.authorizeTokenService = authorizeTokenService;
    }

    /**
     * The token arrives as a required JSON body. A missing or unreadable body fails during
     * binding, before the try block, so it does not become a DataResponse failure.
     */
    @ApiOperation(value = "token获取")
    @RequestMapping(value = "/get-token",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse save(@RequestBody AuthorizeToken authorizeToken){
        DataResponse response = new DataResponse();
        try{
            // The string returned by the service becomes the response result as-is.
            String s = authorizeTokenService.saveOrUpdateAuthorizeToken(authorizeToken);
            response.setResult(s);
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 口令批量保存接口
     */
    @ApiOperation(value = "批量保存")
    @RequestMapping(value = "/saves",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse saves(String params, HttpServletRequest request){
        DataResponse response = new DataResponse();
        try{
            // The raw `params` string is passed through unparsed, together with the request, for
            // the service to interpret.
            authorizeTokenService.saveAuthorizeTokenList(params, request);
            // This fixed success message is set only if the save returned without throwing.
            response.setResult("数据保存成功！");
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * `page` and `size` are optional request parameters, so they arrive as null when absent and
     * are passed on as such.
     */
    @ApiOperation(value = "条件查询")
    @RequestMapping(value = "/list-authorize-filter",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse listAuthorizeFilter(String filterparams,Integer page,Integer size){
        DataResponse response = new DataResponse();
        try{
            // The paged result object is returned whole, with records and paging data.
            IPage<AuthorizeToken> authorizeTokenIPage = authorizeTokenService.listFilter(filterparams, page, size);
            response.setResult(authorizeTokenIPage);
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete-authorize",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse delete(String token,String sid){
        DataResponse response = new DataResponse();
        try{
            // The record is identified by both `token` and `sid`, passed in that order.
            authorizeTokenService.removeAuthorizeToken(token,sid);
            response.setResult("数据删除成功！");
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * Unlike get-token, the token object here is bound from request parameters, not from a JSON
     * body.
     */
    @ApiOperation(value = "编辑")
    @RequestMapping(value = "/update-authorize",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse update(AuthorizeToken authorizeToken){
        DataResponse response = new DataResponse();
        try{
            authorizeTokenService.updateAuthorizeToken(authorizeToken);
            response.setResult("数据更新成功！");
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "根据token查询")
    @RequestMapping(value = "/query-token",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse findToken(String token){
        DataResponse response = new DataResponse();
        try{
            // Whatever the service returns for the token, including no record, becomes the result.
            AuthorizeToken authorizeToken = authorizeTokenService.findByToken(token);
            response.setResult(authorizeToken);
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "地址变更")
    @RequestMapping(value = "/update-url",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse updateProxyUrl(String id,String url){
        DataResponse response = new DataResponse();
        try{
            // Changes the stored URL of the record whose id is given.
            authorizeTokenService.updateUrl(id, url);
            response.setResult("数据更新成功！");
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "临时token获取")
    @RequestMapping(value = "/get-temporary-token",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse getTemporaryToken(String id,Integer type,String url){
        DataResponse response = new DataResponse();
        try{
            // The generated temporary token string becomes the result. `type` stays an Integer and
            // may be null when omitted.
            String temporaryToken = authorizeTokenService.getTemporaryToken(id, type, url);
            response.setResult(temporaryToken);
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "授权状态更改")
    @RequestMapping(value = "/updateStatus",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse updateStatus(String token,Integer status){
        DataResponse response = new DataResponse();
        try{
            // On success no result is set, so the response carries no message, unlike the other
            // write endpoints.
            authorizeTokenService.updateStatus(token,status);
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 根据服务信息查询授权对象
     * @param serviceName 服务名
     * @param serviceId 服务Id
     * @param serviceType 服务类型
     * @param authorizeType 授权类型
     * @return 授权列表
     */
    @ApiOperation(value = "根据服务信息查询授权对象")
    @RequestMapping(value = "/getAuthorizerByService",method = {RequestMethod.GET,RequestMethod.POST},produces = {MediaType.APPLICATION_JSON_UTF8_VALUE})
    public DataResponse getAuthorizerByService(String serviceName, String serviceId, Integer serviceType, Integer authorizeType){
        DataResponse response = new DataResponse();
        try{
            // Passes the four service filters in order and returns the service's list as the
            // result.
            response.setResult(authorizeTokenService.getAuthorizerByService(serviceName,serviceId,serviceType,authorizeType));
        }catch(Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }
}

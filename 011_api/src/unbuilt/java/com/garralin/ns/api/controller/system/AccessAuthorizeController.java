/*
 * Exposes the authorization-token operations of AuthorizeTokenService over HTTP under
 * /proxy-authorize, and each handler is a thin adapter that passes its bound request values to one
 * service call. Every handler builds a fresh ResponseDataBase and puts the service result, or a
 * fixed success message, under a key. On any Exception it returns ResponseDataBase.error with the
 * exception's message instead, so failures reach the client in the response body rather than as an
 * HTTP error status. The controller keeps no state of its own; the one injected service is shared
 * by all requests, and no endpoint needs another to be called first.
 */
package com.garralin.ns.api.controller.system;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.monitor.dto.ResponseDataBase;
import com.garralin.ns.monitor.entity.AuthorizeToken;
import com.garralin.ns.monitor.service.AuthorizeTokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Package: com.garralin.ns.api.controller.system
 * @Description: 服务授权管理接口
 */
@Api(tags = "服务授权")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/proxy-authorize")
public class AccessAuthorizeController {

    /**
     * Set once by constructor injection and never reassigned, so every handler uses the same
     * service instance for the life of the bean.
     */
    private final AuthorizeTokenService authorizeTokenService;

    public AccessAuthorizeController(AuthorizeTokenService authorizeTokenService) {
        this.authorizeTokenService = authorizeTokenService;
    }

    @ApiOperation("token获取")
    @RequestMapping(value = "/get-token", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(@RequestBody AuthorizeToken authorizeToken) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            String token = authorizeTokenService.saveOrUpdateAuthorizeToken(authorizeToken);
            response.put("token", token);
        } catch (Exception e) {
            // getMessage() can be null for an exception created without a message, and in that
            // case null is what reaches ResponseDataBase.error.
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    /**
     * params arrives as one raw request-parameter string, and the HttpServletRequest is passed
     * along untouched. Any parsing of the batch, and anything read from the request, therefore
     * happens inside saveAuthorizeTokenList.
     */
    @ApiOperation("批量保存")
    @RequestMapping(value = "/saves", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saves(String params, HttpServletRequest request) {
        ResponseDataBase response = new ResponseDataBase();
            try {
                authorizeTokenService.saveAuthorizeTokenList(params, request);
                response.put("data", "数据保存成功！");
            } catch (Exception e) {
                return ResponseDataBase.error(e.getMessage());
            }
        return response;
    }

    /**
     * page and size are boxed Integers, so an omitted parameter reaches listFilter as null rather
     * than as a default value. The whole IPage, with its records and paging totals, is put under
     * "data".
     */
    @ApiOperation("条件查询")
    @RequestMapping(value = "/list-authorize-filter", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listAuthorizeFilter(String filterparams, Integer page, Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            IPage<AuthorizeToken> authorizeTokenIPage = authorizeTokenService.listFilter(filterparams, page, size);
            responseDataBase.put("data", authorizeTokenIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("删除")
    @RequestMapping(value = "/delete-authorize", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String token ,String sid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            authorizeTokenService.removeAuthorizeToken(token,sid);
            responseDataBase.put("data", "数据删除成功！");
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("编辑")
    @RequestMapping(value = "/update-authorize", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase update(AuthorizeToken authorizeToken) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            authorizeTokenService.updateAuthorizeToken(authorizeToken);
            responseDataBase.put("data", "数据更新成功！");
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("根据token查询")
    @RequestMapping(value = "/query-token", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findToken(String token) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            AuthorizeToken authorizeToken = authorizeTokenService.findByToken(token);
            responseDataBase.put("data", authorizeToken);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("地址变更")
    @RequestMapping(value = "/update-url", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateProxyUrl(String id, String url) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            authorizeTokenService.updateUrl(id, url);
            responseDataBase.put("data", "数据更新成功！");
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * type is passed through unchecked and is null when omitted. The temporary token string from
     * the service is returned under "data".
     */
    @ApiOperation("临时token获取")
    @RequestMapping(value = "/get-temporary-token", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getTemporaryToken(String id, Integer type, String url) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String temporaryToken = authorizeTokenService.getTemporaryToken(id, type, url);
            responseDataBase.put("data", temporaryToken);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * On success the response gets no "data" entry, while the other write endpoints here add a
     * fixed message. Here, success shows only as the absence of an error.
     */
    @ApiOperation("授权状态更改")
    @RequestMapping(value = "/updateStatus", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateStatus(String token,Integer status) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            authorizeTokenService.updateStatus(token,status);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * All four filters are optional request parameters and reach the service exactly as given,
     * each null when omitted. The service result goes straight under "data".
     */
    @ApiOperation("根据服务信息查询授权对象")
    @RequestMapping(value = "/getAuthorizerByService", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getAuthorizerByService( String serviceName, String serviceId , Integer serviceType, Integer authorizeType) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", authorizeTokenService.getAuthorizerByService(serviceName,serviceId,serviceType,authorizeType));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}

/*
 * REST endpoints under /tenant that create a tenant's database space, remove it, and sync base
 * configuration to it. Each handler rejects the call unless right.tenant-enabled is true and then
 * validates its inputs. It calls the token service before delegating to TenantService. Any
 * exception becomes an error BaseResponse carrying the exception message, so failures reach the
 * caller as a response body rather than an HTTP error status.
 */
package com.garralin.ns.tenant.controller;

import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.tenant.dto.SysTenant;
import com.garralin.ns.tenant.service.TenantService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 租户相关接口
 *
 */
@Api(tags = "租户相关接口")
@RestController
@RequestMapping("/tenant")
public class TenantController {

    /**
     * Defaults to false, in which case each endpoint returns an error response without touching
     * the service.
     */
    @Value("${right.tenant-enabled:false}")
    private Boolean tenantEnable;

    @Resource
    private TenantService tenantService;

    @Resource
    private ITokenService tokenService;

    @ApiOperation("1-创建租户数据库空间")
    @RequestMapping(value = "/createSpace", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse createSpaceDbSchema(
            @RequestHeader(value = "Access_token") String token,
            String tenantKey,
            @RequestBody(required = true) SysTenant sysTenant,
            HttpServletResponse response) {
        try {
            if (!tenantEnable) {
                throw new Exception("未开启租户模式不支持创建租户空间");
            }

            // The tenantKey request parameter wins; only when it is absent or empty is the body's
            // key used. With parameter "t1" and body key "t2", space is created for "t1".
            if (tenantKey == null || tenantKey.isEmpty()) {
                if(sysTenant == null || sysTenant.getKey() == null || sysTenant.getKey().isEmpty()){
                    throw new Exception("租户Key不能为空");
                }
                tenantKey = sysTenant.getKey();
            }
            // systemId is checked after the key, so a request missing both reports the missing key
            // first.
            if (sysTenant == null || sysTenant.getSystemId() == null || sysTenant.getSystemId().isEmpty()) {
                throw new Exception("应用标识(systemId)不能为空");
            }
            // The result is discarded; if this call throws, the exception becomes the error
            // response and the tenant service is not reached.
            tokenService.queryCurrentSysUserId();
            // The resolved key is passed separately from the body, so it can differ from
            // sysTenant.getKey().
            tenantService.CreatTenantDbSchema(tenantKey, sysTenant);
            return BaseResponse.success("租户空间创建成功");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("2-删除租户数据库空间（createSpace 反向操作）")
    @RequestMapping(value = "/removeSpace", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse removeSpaceDbSchema(@RequestHeader(value = "Access_token") String token,
                                            @RequestBody SysTenant sysTenant) {
        try {
            if (!tenantEnable) {
                throw new Exception("未开启租户模式不支持删除租户空间");
            }

            // Unlike createSpace, removal takes the key only from the body and has no parameter
            // fallback.
            if (sysTenant == null || sysTenant.getKey() == null || sysTenant.getKey().isEmpty()) {
                throw new Exception("租户Key不能为空");
            }

            if (sysTenant.getSystemId() == null || sysTenant.getSystemId().isEmpty()) {
                throw new Exception("应用标识(systemId)不能为空");
            }
            tokenService.queryCurrentSysUserId();
            // This method passes only the key and systemId on to the service; other body fields
            // are not passed.
            tenantService.removeSpaceDbSchema(sysTenant.getKey(), sysTenant.getSystemId());
            return BaseResponse.success("租户空间删除成功");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }


    @ApiOperation("3-同步基础配置到租户库")
    @RequestMapping(value = "/syncBaseConfig", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse syncBaseConfig(
            @RequestHeader(value = "Access_token") String token,
            String tenantKey) {
        try {
            if (!tenantEnable) {
                throw new Exception("未开启租户模式不支持同步基础配置");
            }

            // Here the key comes only from the request parameter, since this endpoint takes no
            // body.
            if (tenantKey == null || tenantKey.isEmpty()) {
                throw new Exception("租户Key不能为空");
            }

            tokenService.queryCurrentSysUserId();
            tenantService.syncBaseConfig(tenantKey);
            return BaseResponse.success("基础配置同步成功");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }
}

/*
 * Spring MVC controller for map service resources, with one endpoint that fetches a service record
 * and, when the record has an id, attaches the calling user's application for that service. The
 * user is resolved from the access_token request header through the token service. The service id
 * and user id are put into a SimpleServiceApplyDTO and passed to ServiceApplyService. Any
 * exception is returned as a failure response rather than thrown.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.entity.BizMapService;
import com.garralin.ns.onemap.entity.ServiceApply;
import com.garralin.ns.onemap.service.BizMapServiceService;
import com.garralin.ns.onemap.service.ServiceApplyService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizMapServiceDTO;
import com.garralin.ns.sys.dto.SimpleServiceApplyDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 服务资源管理Controller
 */
@Api(tags = {"服务资源管理"})
@Controller
@RequestMapping("/bizMapServiceController")
public class BizMapServiceController {

    @Resource
    private BizMapServiceService bizMapServiceService;

    @Resource
    private ServiceApplyService serviceApplyService;
    @Resource
    private ITokenService tokenService;

    @ApiOperation(value = "服务资源查询")
    @RequestMapping(value = "/searchBizMapService.do", method = {RequestMethod.GET,RequestMethod.POST})
    @ResponseBody
    public BaseResponse searchBizMapService(HttpServletRequest request,@Validated @ModelAttribute BizMapServiceDTO bizMapServiceDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The token is read from the access_token header rather than from a request parameter.
            String token = request.getHeader("access_token");
            BizMapService bizMapService = bizMapServiceService.getBizMapServiceById(bizMapServiceDTO);
            // The user and application lookups run only for a found record with a non-blank id;
            // otherwise the record is returned as is, possibly null.
            if (ObjectUtil.isNotNull(bizMapService)&& StringUtils.isNotBlank(bizMapService.getId())) {
                SysUser sysUser = this.tokenService.getUserByToken(token);
                SimpleServiceApplyDTO simpleServiceApplyDTO = new SimpleServiceApplyDTO();
                simpleServiceApplyDTO.setServiceId(bizMapService.getId());
                // An exception raised while resolving the user from the token is caught below and
                // returned as a failure.
                simpleServiceApplyDTO.setUserId(sysUser.getId());
                List<ServiceApply> serviceApplies = this.serviceApplyService.getServiceApplyById(simpleServiceApplyDTO);
                if (serviceApplies != null && serviceApplies.size() > 0) {
                    // Only the first matching application is attached, even when the lookup
                    // returns several.
                    bizMapService.setApply(serviceApplies.get(0));
                }
            }
            response.setData(bizMapService);
            return response;
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }
}

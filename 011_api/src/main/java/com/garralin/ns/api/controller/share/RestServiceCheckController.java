/*
 * Endpoints for reviewing service access requests offer a paged listing of review records for the
 * current user and a check action that records a reviewer's decision. Both resolve the caller
 * through ITokenService.getUserByToken before calling the review service. The check action loads
 * the stored record and overwrites its review fields from the DTO. It then fixes the authorization
 * way and authorizer type to constants and stamps the reviewer id before passing the record to
 * UnityServiceCheckServiceImpl.check.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.share.compoment.RestServiceCheckQueryParams;
import com.garralin.ns.share.constant.auth.EnumAuthorizeWay;
import com.garralin.ns.share.constant.auth.EnumAuthorizerType;
import com.garralin.ns.share.dto.RestServiceCheckDTO;
import com.garralin.ns.share.entity.RestDataExtractInfo;
import com.garralin.ns.share.entity.RestServiceCheckInfo;
import com.garralin.ns.share.service.impl.UnityServiceCheckServiceImpl;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "服务审核")
@Controller
@RequestMapping(value = "restServiceCheckController")
public class RestServiceCheckController {

    private final Logger logger = LoggerFactory.getLogger(RestServiceCheckController.class);

    @Autowired
    private UnityServiceCheckServiceImpl unityServiceCheckService;
    @Autowired
    private ITokenService tokenService;

    /**
     * 分页查询
     */
    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/searchPage.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceCheckQueryParams params) {
        EasyUIResponse response = new EasyUIResponse();
        try{
            //追加账号id
            SysUser sysUser = tokenService.getUserByToken(request, "");
            // The user id from the token overwrites any userId bound from request parameters, so
            // callers cannot list records under another account.
            params.setUserId(sysUser.getId());
            // A blank order field, meaning null, empty or whitespace only, falls back to
            // f_createtime, and a blank direction falls back to desc, giving newest-first by
            // default.
            if (StrUtil.isBlank(params.getOrder())) {
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())) {
                params.setOrderType("desc");
            }
           IPage<RestServiceCheckInfo> resultPage = unityServiceCheckService.searchPage(params);
           // Rows and total come from the same page object, so the total is the full match count,
           // not just the size of this page.
           response.setRows(resultPage.getRecords());
           response.setTotal(resultPage.getTotal());
        }catch (Exception ex){
          response.markFailure();
          response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * 服务审核
     */
    @ApiOperation(value = "服务审核")
    @RequestMapping(value = "/check.json", method = { RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse check(HttpServletRequest request, RestServiceCheckDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, "");
            // The stored record is loaded first so that fields the DTO does not carry keep their
            // saved values when check writes it back.
            RestServiceCheckInfo checkInfo = unityServiceCheckService.getOneById(dto.getId());
            checkInfo.setServiceEndTime(dto.getServiceEndTime());
            checkInfo.setCheckComments(dto.getCheckComments());
            checkInfo.setCheckStatus(dto.getCheckStatus());
            checkInfo.setGetType(dto.getGetType());
            // The authorization way and authorizer type are always set to the Passive and USER
            // constants, whatever the request contains.
            checkInfo.setAuthorizeWay(EnumAuthorizeWay.Passive.value);
            checkInfo.setAuthorizerType(EnumAuthorizerType.USER.value);
            // The reviewer id comes from the token, not from the DTO.
            checkInfo.setCheckPersonId(sysUser.getId());
            checkInfo.setFrequency(dto.getFrequency());
            checkInfo.setIpScope(dto.getIpScope());
            checkInfo.setXzqLimit(dto.getXzqLimit());
            checkInfo.setXzqLimitName(dto.getXzqLimitName());
            // extractInfos arrives as a JSON array string. An empty value stores null, and
            // malformed JSON makes parseArray throw, which ends in the catch block as a failure.
            checkInfo.setExtractInfos(StringUtils.isEmpty(dto.getExtractInfos())?null:JSON.parseArray(dto.getExtractInfos(), RestDataExtractInfo.class));
             // A false result from check is reported as "审核失败", while a successful check returns
             // the response with no data.
             if(unityServiceCheckService.check(checkInfo)){
                 return response;
             }else{
                 response.markFailure();
                 response.setMessage("审核失败");
                 return response;
             }

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            return response;
        }
    }

}

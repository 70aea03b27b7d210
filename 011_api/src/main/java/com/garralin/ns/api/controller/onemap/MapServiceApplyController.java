/*
 * REST controller under "/svrApply" that lists service-resource applications, records review
 * decisions and updates grant status, all through BizMapServiceApplyService. The two list
 * endpoints parse 1-based paging, default the sort, query the service, and then attach a
 * SimpleUser to each application. That attachment happens only when TokenServiceImpl reports UIS
 * or SSO mode, and it uses the user list fetched with the request's access_token header. The
 * review endpoints resolve the current SysUser from the request token and pass its id to the
 * service as the reviewer. They report errors as a "FAILURE" status in the body rather than as an
 * HTTP error.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.constants.ConstantConfig;
import com.garralin.ns.onemap.domain.sharedservice.ServiceApply;
import com.garralin.ns.onemap.service.sharedservice.BizMapServiceApplyService;
import com.garralin.ns.sys.domain.system.SimpleUser;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.enums.ExTypeEnum;
import com.garralin.ns.sys.service.impl.LoginServiceUISImpl;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务资源申请操作")
@RestController
@RequestMapping(value = "/svrApply")
public class MapServiceApplyController extends BaseController {
	@Value("${project.uploadDir}")
	protected String uploadDir; // 文件保存根路径
	/**
	 * Holds the query, review and grant-status logic for every endpoint here.
	 */
	@Autowired
	private BizMapServiceApplyService bizMapSvrAppyService;
	/**
	 * Supplies the external user list that is matched against application user ids.
	 */
	@Autowired
    private LoginServiceUISImpl loginServiceUIS;
    /**
     * Provides the active auth mode and resolves the current user for the review endpoints.
     */
    @Autowired
    private TokenServiceImpl tokenService;
    @Autowired
    private ConstantConfig constantConfig;

	@ApiOperation(value = "列表")
	@RequestMapping(value = { "/list.json" }, method = {RequestMethod.GET,RequestMethod.POST}, 
			produces = "application/json;charset=UTF-8")
	public EasyUIResponse queryByFilter(HttpServletRequest request, 
			@RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
			@RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
			@RequestParam(value = "page", required = true) String page,
			@RequestParam(value = "rows", required = true) String rows) {
		// The access_token header is needed only for the user-list lookup in UIS or SSO mode.
		EasyUIResponse response = new EasyUIResponse();
        try {
        	String token = request.getHeader("access_token");
            // Page is 1-based, so page "2" with rows "10" gives start 1 and limit 10. Non-numeric
            // input throws and ends in the failure response.
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            // A blank sort, including the empty default from @RequestParam, becomes
            // "SORT_createtime_DESC".
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }
            Page<ServiceApply> pager = bizMapSvrAppyService.queryByFilter(filterParam,sortParam, start, limit);
            
            
            // getOauthEnable() is compared against each enum's desc string; any other mode returns
            // the applications without user details.
            if (ExTypeEnum.UIS.desc.equals(tokenService.getOauthEnable()) ||
                    ExTypeEnum.SSO.desc.equals(tokenService.getOauthEnable())
                    ) {
                List<SimpleUser> lstUser = loginServiceUIS.getUserList(token);
                // Enrichment is skipped when the page is empty or no user list came back.
                if(pager.getContent().size()>0 && lstUser!=null){
                    for (int i = 0; i < pager.getContent().size(); i++) {
                        // Each application is scanned against the whole user list, and the first
                        // id match wins. A null userId throws here, and the whole request ends in
                        // the failure response.
                        String userId = pager.getContent().get(i).getUserId();
                        for (SimpleUser simpleUser : lstUser) {
                            if (userId.equals(simpleUser.getId())) {
                                // The ServiceApply objects inside the page are changed in place,
                                // so the rows returned below carry the attached user.
                                pager.getContent().get(i).setApplyUser(simpleUser);
                                break;
                            }
                        }
                    }
                }
            }
            
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;      
	}
	
	
	@ApiOperation(value = "按业务查询列表")
	@RequestMapping(value = { "/listByYw.json" }, method = {RequestMethod.GET,RequestMethod.POST}, 
						produces = "application/json;charset=UTF-8")
	public EasyUIResponse listByYw(HttpServletRequest request, 
			@RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
			@RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
			@RequestParam(value = "page", required = true) String page,
			@RequestParam(value = "rows", required = true) String rows) {
		// Same steps, service call and default sort as queryByFilter. Integer.valueOf here parses
		// the same way as parseInt there.
		EasyUIResponse response = new EasyUIResponse();
        try {
        	String token = request.getHeader("access_token");
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }
            Page<ServiceApply> pager = bizMapSvrAppyService.queryByFilter(filterParam, sortParam, start, limit);
            
            if (ExTypeEnum.UIS.desc.equals(tokenService.getOauthEnable()) ||
                    ExTypeEnum.SSO.desc.equals(tokenService.getOauthEnable())
                    ) {
                List<SimpleUser> lstUser = loginServiceUIS.getUserList(token);
                if(pager.getContent().size()>0 && lstUser!=null){
                    for (int i = 0; i < pager.getContent().size(); i++) {
                        String userId = pager.getContent().get(i).getUserId();
                        for (SimpleUser simpleUser : lstUser) {
                            if (userId.equals(simpleUser.getId())) {
                                pager.getContent().get(i).setApplyUser(simpleUser);
                                break;
                            }
                        }
                    }
                }
            }
            
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;      
	}
	
	/**
	 * Fails with a "FAILURE" body if the token resolves to no user, because getId() then throws.
	 * The message in that case may be null.
	 */
	@ApiOperation(value = "服务申请审核")
    @RequestMapping(value = { "/avalOne.action" }, method = RequestMethod.POST, 
    					produces = "application/json;charset=UTF-8")
    @OpLog(name = "服务申请审核", opType = OpLog.OpType.update)
    public BaseResponse avalOne(HttpServletRequest request, 
    							@RequestParam("id") String id, @RequestParam("msg") String msg, 
    							@RequestParam("state") Integer state, @RequestParam("expireTime") String expireTime) {
		BaseResponse response = new BaseResponse();
        try {
        	 SysUser sysUser = tokenService.getUserByToken(request,null);
             // The reviewer's id comes from the token, not from request parameters.
             bizMapSvrAppyService.avalOne(id, state, sysUser.getId(), msg,expireTime);
        } catch (Exception ex) {
        	response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
        }
        return response;
    }
	
	@ApiOperation(value = "更新授权状态")
    @RequestMapping(value = { "/update.do" }, method = RequestMethod.POST, 
    					produces = "application/json;charset=UTF-8")
    @OpLog(name = "更新授权状态", opType = OpLog.OpType.update)
	public void updateGrantStatus(@RequestParam("id") String id, 
								  @RequestParam("status") Integer status) {
		// No try/catch and no response body: exceptions reach Spring's own error handling, and
		// success returns nothing.
		bizMapSvrAppyService.updateGrantStatus(id, status);
    }
	
	@ApiOperation(value = "云南服务申请审核")
    @RequestMapping(value = { "/avalYnOne.action" }, method = RequestMethod.POST, 
    							produces = "application/json;charset=UTF-8")
    @OpLog(name = "云南服务申请审核", opType = OpLog.OpType.update)
    public BaseResponse avalYnOne(HttpServletRequest request, 
    								@RequestParam("id") String id, @RequestParam("msg") String msg, 
    								@RequestParam("state") Integer state, @RequestParam("expireTime") String expireTime) {
		// Same flow as avalOne, but it calls the service's avalYnOne with the same arguments.
		BaseResponse response = new BaseResponse();
        try {
        	SysUser sysUser = tokenService.getUserByToken(request,null);
        	String userId = sysUser.getId();
            bizMapSvrAppyService.avalYnOne(id, state, userId, msg,expireTime);
        } catch (Exception ex) {
        	response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
        }
        return response;
    }
}

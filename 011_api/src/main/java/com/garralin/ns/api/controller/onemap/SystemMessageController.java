/*
 * Exposes two paged message queries for the logged-in user. Each handler resolves the caller
 * through ITokenService from the request and the token carried in BizRequestParamDTO. It writes
 * that user's id back into the same DTO and passes the DTO to ISystemMessageService, so the
 * service filters by the id set here. Exceptions are caught and returned as a BaseObjectResponse
 * marked FAILURE instead of propagating.
 */
package com.garralin.ns.api.controller.onemap;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.system.ISystemMessageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>Title:SystemMessageController</p >
 * <p>Description:系统消息表，站内信</p >
 */
@Api(tags = {"站内消息操作"})
@Controller
@RequestMapping("/systemMessageController")
public class SystemMessageController {

	@Resource
	private ISystemMessageService systemMessageService;
	@Resource
	private ITokenService tokenService;

	/**
	 * 分页查询消息
	 *
	 * @param request
	 * @param bizRequestParamDTO
	 * @return
	 * @throws Exception
	 */
	@ApiOperation(value = "分页查询消息列表")
	@RequestMapping(value = "/searchSystemMessagePage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse searchSystemMessagePage(HttpServletRequest request, @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
			// This replaces any userId that @ModelAttribute bound from request parameters, so a
			// client cannot query messages for another id by sending one.
			bizRequestParamDTO.setUserId(sysUser.getId());
			Map<String,Object> systemMessageMap = systemMessageService.searchSystemMessagePage(bizRequestParamDTO);
			response.setData(systemMessageMap);
		} catch (Exception ex) {
			// An exception from either the token lookup or the query ends here, and the client
			// gets status FAILURE with the exception message and no data.
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

	/**
	 * 分页查询已读、未读消息
	 *
	 * @param request
	 * @param bizRequestParamDTO
	 * @return
	 * @throws Exception
	 */
	@ApiOperation(value = "分页查询已读、未读消息列表")
	@RequestMapping(value = "/searchReadOrUnReadSystemMessagePage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public BaseResponse searchReadOrUnReadSystemMessagePage(HttpServletRequest request, @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
		BaseObjectResponse response = new BaseObjectResponse();
		try {
			SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
			bizRequestParamDTO.setUserId(sysUser.getId());
			// This follows the same flow as searchSystemMessagePage, but the service returns an
			// IPage of SystemMessage instead of a map. Which read state is selected depends on DTO
			// fields that the service interprets.
			IPage<SystemMessage> systemMessageMap = systemMessageService.searchReadOrUnReadSystemMessagePage(bizRequestParamDTO);
			response.setData(systemMessageMap);
		} catch (Exception ex) {
			response.setMessage(ex.getMessage());
			response.setStatus("FAILURE");
		}
		return response;
	}

}

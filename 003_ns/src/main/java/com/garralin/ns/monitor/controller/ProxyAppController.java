/*
 * Spring REST controller under /proxyApp that lists proxy applications as a tree, saves groups and
 * applications, and deletes entries. Each handler delegates to ProxyApplicationService, logs any
 * exception through SLF4J with its stack trace, and marks the returned response failed with the
 * exception message. Groups and applications both go through the same service, but the controller
 * fixes extra values before saving: saveGroup always passes "-1" as the second argument, and
 * saveApp always sets type 1.
 */
package com.garralin.ns.monitor.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.monitor.entity.ProxyApplication;
import com.garralin.ns.monitor.service.ProxyApplicationService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用代理
 */
@Api(tags = "应用代理接口")
@RestController
@RequestMapping(value="/proxyApp")
public class ProxyAppController {

	/**
	 * Logger used by every handler's catch block, so errors are logged rather than printed to
	 * standard error.
	 */
	private static final Logger log = LoggerFactory.getLogger(ProxyAppController.class);

	@Resource
	ProxyApplicationService proxyApplicationService;

    @ApiOperation(value = "查询代理应用树")
	@RequestMapping(
			value = "/listTree",
			method = { RequestMethod.POST, RequestMethod.GET},
			produces="application/json;charset=UTF-8"
	)
	@ResponseBody
	public RowsResponse listTree(HttpServletRequest request,
	                                               @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
	                                               @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam){
		RowsResponse<ProxyApplication> response = new RowsResponse<>();
        try{
        	// StrUtil.isBlank is true for null, empty and whitespace-only strings; for example, a
        	// sortParam of "  " is replaced with the default descending creation-time sort.
        	if(StrUtil.isBlank(sortParam)){
        		sortParam = "SORT_createtime_DESC";
			}
            List<ProxyApplication> appTree= proxyApplicationService.queryTreeByFilter(filterParam, sortParam);
            response.setRows(appTree);
            // The total counts only the entries of the returned list itself; for a list of 3
            // top-level entries the total is 3, whatever those entries contain.
            response.setTotal((long) appTree.size());
        } catch (Exception e){
	        log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
	}

	@ApiOperation(value = "保存代理分组")
	@PostMapping(
			value = "/saveGroup",
			produces="application/json;charset=UTF-8"
	)
	public BaseResponse saveGroup(HttpServletRequest request,
								  @RequestParam(value = "id", required = false, defaultValue = "") String id,
								  @RequestParam(value = "name") String name) {
		BaseResponse response = new BaseResponse();
		try {
			// The second argument is "-1" for every group saved through this endpoint.
			proxyApplicationService.saveGroup(id, "-1", name);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.markFailure(e.getMessage());
		}
		return response;
	}

	@ApiOperation(value = "保存代理应用")
	@PostMapping(
			value = "/saveApp",
			produces="application/json;charset=UTF-8"
	)
	public BaseResponse addProxyObject(HttpServletRequest request, @ModelAttribute ProxyApplication proxyApplication) {
		BaseResponse response = new BaseResponse();
		try {
			// Any type the client sent is overwritten, so records saved through this endpoint
			// always have type 1.
			proxyApplication.setType(1);
			proxyApplicationService.saveApplication(proxyApplication);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			response.markFailure(e.getMessage());
		}
		return response;
	}

	@ApiOperation(value = "删除代理应用")
	@PostMapping(
			value = "/delete",
			produces="application/json;charset=UTF-8"
	)
	public BaseResponse batchDelete(HttpServletRequest request, @RequestParam(value = "id") String id) {
		BaseResponse response = new BaseResponse();
		try{
			proxyApplicationService.deleteOne(id);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			response.markFailure(e.getMessage());
		}
		return response;
	}

}

/*
 * Exposes HTTP endpoints for listing, adding and deleting online query schemes, each a thin
 * wrapper that normalises its parameters, delegates to OnlineSchemeService and wraps the result in
 * a response object. The paged query returns the EasyUI total/rows shape, and the tree query
 * returns a data payload. Every exception is caught and turned into a failure response rather than
 * propagated.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.catalog.OnlineScheme;
import com.garralin.ns.onemap.service.catalog.OnlineSchemeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* <p>
* 在线查询表 前端控制器
* </p>
*/
@Api(tags = "在线查询")
@Controller
@RequestMapping("/onlineScheme")
public class OnlineSchemeController extends BaseController {

    /**
     * All four endpoints delegate to this single service, which does the querying, paging,
     * insertion and deletion.
     */
    @Autowired
    OnlineSchemeService onlineSchemeService;

    @ApiOperation("过滤查询")
    @RequestMapping(value = "/queryByFilter.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request,
                                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                            @RequestParam(value = "page", required = true) String page,
                                            @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The grid sends a 1-based page while the service takes a 0-based start, so page "1"
            // becomes 0 and page "3" becomes 2. A non-numeric page or rows value throws
            // NumberFormatException, which the catch turns into a failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            // A whitespace-only sort such as "  " is reduced to "", so the service sees one form
            // for no sort. A missing parameter is already "" through its default value.
            if (StringUtils.isBlank(sortParam)){
                sortParam = "";
            }
            Page<OnlineScheme> pager = onlineSchemeService.queryByFilter(filterParam, sortParam,  start, limit);
            // Total counts matching elements across all pages, while rows holds only the current
            // page.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("查询目录树")
    @RequestMapping(value = "/listTree.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request,
                                        @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                        @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Blank filter and sort values both become "". Unlike the paged query, the whole
            // matching list is returned without paging.
            if (StringUtils.isBlank(filterParam)){
                filterParam = "";
            }
            if (StringUtils.isBlank(sortParam)){
                sortParam = "";
            }
            List<OnlineScheme> results = onlineSchemeService.listAll(filterParam, sortParam);
            response.setData(results);
        } catch (Exception ex) {
            // On failure a new failure response is returned straight away, without logging.
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation("新增")
    @RequestMapping(value = "/addScheme.action", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addScheme(HttpServletRequest request, @ModelAttribute OnlineScheme scheme) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
           // The entity returned by the service, not the bound input, is sent back to the caller.
           OnlineScheme result = onlineSchemeService.addScheme(scheme);
           response.setData(result);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("删除")
    @RequestMapping(value = "/deleteScheme.action", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteScheme(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // On success the response carries no data, only its default status.
            onlineSchemeService.deleteScheme(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

}

/*
 * Manages Hztj records through HztjService: deleting, saving, reordering, setting and clearing a
 * default flag, single lookup, the largest sort value under a parent, and several list queries.
 * The list endpoints that take filterParam normalize a blank value to an empty string and always
 * pass the fixed sort string SORT_sort_ASC, so callers cannot choose the ordering. Each endpoint
 * wraps one service call and turns an exception into a failure response. The exception is
 * addClassify, which writes its own JSON body and marks failures itself.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.catalog.Hztj;
import com.garralin.ns.onemap.service.catalog.HztjService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags="汇总统计")
@Controller
@RequestMapping({"/hztj"})
public class HztjController extends BaseController{
    // The only collaborator; every endpoint delegates to it.
    @Autowired
    HztjService hztjService;

    @ApiOperation(value = "删除汇总统计一条记录")
    @RequestMapping(value = {"/deleteById.json"}, method = {RequestMethod.POST,RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除汇总统计一条记录",opType = OpLog.OpType.del)
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response=new BaseResponse();
        try {
            hztjService.deleteOne(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

    }


    @ApiOperation(value = "列表目录树查询")
    @RequestMapping(value = {"/listTree.json"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request,
                                 @RequestParam(value = "filterParam",required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Blank covers null, empty and whitespace-only values, and all of them reach the
            // service as "" rather than null.
            if(StringUtils.isBlank(filterParam)){
                filterParam="";
            }
            // The order is fixed here and never taken from the request; listNoTree and
            // listByCatalogType pass the same string.
            String sortParam = "SORT_sort_ASC";
            List<Hztj> catalogs = hztjService.queryByFilter(filterParam, sortParam);
            response.setData(catalogs);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "修改汇总统计一条记录")
    @RequestMapping(value = {"/addClassify.do"}, method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "修改汇总统计一条记录",opType = OpLog.OpType.update)
    public void addClassify(HttpServletResponse httpResponse, @ModelAttribute Hztj rsClassify) {
        BaseResponse response=new BaseResponse();
        try {
            hztjService.saveOne(rsClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            // Writer errors are logged at debug level only, so the client can get an empty body.
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = {"/sort.json"}, method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response=new BaseResponse();
        try {
            // Here id carries no annotation and is null when absent. sortType must parse as an
            // integer; Integer.parseInt throws on null or non-numeric text, and the catch returns
            // a failure response before the service runs.
            hztjService.sort(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "设置默认")
    @RequestMapping(value = {"/setDefault.do"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response=new BaseResponse();
        try {
            // Success returns the untouched BaseResponse with no data.
            hztjService.setDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "非树列表")
    @RequestMapping(value = {"/listNoTree.json"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listNoTree(HttpServletRequest request,
                                   @RequestParam(value = "filterParam",required = false)String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if(StringUtils.isBlank(filterParam)){
                filterParam="";
            }
            String sortParam = "SORT_sort_ASC";
            // Calls the service's no-tree query; otherwise it is built like listTree.
            List<Hztj> catalogs = hztjService.queryByFilterNoTree(filterParam, sortParam);
            response.setData(catalogs);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "取消默认")
    @RequestMapping(value = {"/cancelDefault.do"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse cancelDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            // id carries no annotation, so a request without it passes null to cancelSetDefault.
            hztjService.cancelSetDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "查询列表")
    @RequestMapping(value = {"/list.json"}, method = {RequestMethod.POST,RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listByCatalogType(HttpServletRequest request,
                                          @RequestParam(value = "filterParam",required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if(StringUtils.isBlank(filterParam)){
                filterParam="";
            }
            String sortParam = "SORT_sort_ASC";
            List<Hztj> catalogs = hztjService.queryByFilter(filterParam, sortParam);
            response.setData(catalogs);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "按上级目录查询列表")
    @RequestMapping(value = {"/listAllByParentId.json"}, method = {RequestMethod.POST,RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse listAllByParentId(HttpServletRequest request,
                                          @RequestParam(value = "id",required = true) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The required flag only makes Spring reject a missing id. This check also refuses an
            // empty or whitespace id, throwing with the message 报表类型不存在, which the catch turns
            // into a failure response.
            if(StringUtils.isBlank(id)){
                throw new IllegalAccessException("报表类型不存在");
            }
            // Uses the one-argument queryByFilter with the id, without the fixed sort string that
            // the other list endpoints pass.
            List<Hztj> catalogs = hztjService.queryByFilter(id);
            response.setData(catalogs);

        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "按id查询")
    @RequestMapping(value = {"/findById.json"}, method = {RequestMethod.POST,RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findById(HttpServletRequest request, @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The record returned by findOne becomes the response data as-is.
            Hztj rsClassify = hztjService.findOne(id);
            response.setData(rsClassify);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "按降序排序")
    @RequestMapping(value = {"/findMaxSort.json"}, method = {RequestMethod.POST,RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse findMaxSort(@RequestParam("pid") String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (pid == null) {
                pid = "-1";
            }
            // The int result is boxed into the response data; an exception from the service
            // returns a failure response instead.
            int maxSort = hztjService.queryMaxSortByPid(pid);
            response.setData(maxSort);

        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}

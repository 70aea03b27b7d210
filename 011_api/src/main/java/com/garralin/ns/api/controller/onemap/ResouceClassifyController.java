/*
 * Exposes HTTP endpoints for resource classification records, each handing its parameters to
 * ResourceClassifyService and wrapping the result or the caught exception in a BaseResponse. The
 * three list endpoints turn a blank filterParam into an empty string and pass the fixed sort
 * "SORT_sort_ASC". The write endpoints (add, delete, set or cancel default, reorder) return an
 * empty success response or a failure built by buildFailuaResponse. addClassify differs: it
 * serializes its response itself with Gson and writes it straight to the servlet output.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.catalog.ResouceClassify;
import com.garralin.ns.onemap.service.catalog.ResourceClassifyService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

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

@Api(tags = "资源分类")
@Controller
@RequestMapping(value = "/resouceClassify")
public class ResouceClassifyController extends BaseController {
    /**
     * Field-injected by Spring; every endpoint below goes through this one service instance and
     * keeps no state of its own.
     */
    @Autowired
    ResourceClassifyService resourceClassifyService;

    /**
     * Returns whatever queryByFilter yields for the filter and fixed sort; listTree.json makes the
     * identical call, so both URLs give the same data.
     */
    @ApiOperation("查询列表")
    @RequestMapping(value = "/list.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByCatalogType(HttpServletRequest request,
                                          @RequestParam(value = "filterParam", required = false)
                                                  String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // StringUtils.isBlank is true for null, "" and whitespace-only text, so for example "
            // " becomes "" and the service always gets a non-null filter.
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            // The ordering is fixed here; callers cannot change it through this endpoint.
            String sortParam = "SORT_sort_ASC";
            List<ResouceClassify> catalogs = resourceClassifyService.queryByFilter(filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            // Any exception from the service, runtime ones included, becomes a failure response
            // instead of reaching Spring's error handling.
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Same normalization, sort and service call as list.json.
     */
    @ApiOperation("目录树")
    @RequestMapping(value = "/listTree.json", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request,
                                 @RequestParam(value = "filterParam", required = false)
                                         String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<ResouceClassify> catalogs = resourceClassifyService.queryByFilter(filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("新增分类")
    @RequestMapping(value = "/addClassify.do", method = RequestMethod.POST,
            produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void addClassify(HttpServletResponse httpResponse, @ModelAttribute ResouceClassify rsClassify) {
        // The response keeps its defaults on success; only a failed save sets the message and
        // status "FAILURE".
        BaseResponse response = new BaseResponse();
        try {
            resourceClassifyService.saveOne(rsClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // The second try is separate so the JSON is written whether or not the save succeeded; a
        // failure while writing is only logged at debug level.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            // Flushing pushes the JSON to the client before the method returns.
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }


    /**
     * Differs from list.json only in calling queryByFilterNoTree; the filter handling and sort are
     * the same.
     */
    @ApiOperation("非目录树查询")
    @RequestMapping(value = "/listNoTree.json", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listNoTree(HttpServletRequest request,
                                   @RequestParam(value = "filterParam", required = false)
                                           String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<ResouceClassify> catalogs = resourceClassifyService.queryByFilterNoTree(filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * id is required, so Spring rejects a request without it before this method runs; the data is
     * whatever findOne returns for that id.
     */
    @ApiOperation("按id查询")
    @RequestMapping(value = "/findById.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findById(HttpServletRequest request, @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            ResouceClassify rsClassify = resourceClassifyService.findOne(id);
            response.setData(rsClassify);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("删除资源分类一条记录")
    @RequestMapping(value = "/deleteById.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            resourceClassifyService.deleteOne(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Success means only that setDefault threw nothing; no data is returned.
     */
    @ApiOperation("设置默认")
    @RequestMapping(value = "/setDefault.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            resourceClassifyService.setDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("取消默认设置")
    @RequestMapping(value = "/cancelDefault.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            resourceClassifyService.cancelSetDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * POST only; sortType must be an integer string, and its meaning is decided by the service.
     */
    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, @RequestParam("id") String id,
                             @RequestParam("sortType") String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // A value such as "up" makes Integer.parseInt throw NumberFormatException, which the
            // catch below turns into a failure response.
            resourceClassifyService.sort(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("降序排序")
    @RequestMapping(value = "/findMaxSort.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findMaxSort(@RequestParam("pid") String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if(Objects.isNull(pid))
                pid = "-1";

            // The int from the service is boxed as the response data; for example a result of 7
            // gives data 7.
            int maxSort = resourceClassifyService.queryMaxSortByPid(pid);
            response.setData(maxSort);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

}

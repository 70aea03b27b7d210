/*
 * Exposes HTTP endpoints under /hztj that read, save, delete, sort and flag Hztj records, passing
 * each request straight to HztjService. Each handler wraps its service call in a try/catch and
 * turns any exception into an error response instead of letting it reach Spring's error handling,
 * so clients must inspect the response body rather than the HTTP status. The list endpoints turn a
 * blank filter into an empty string and always pass the same ascending sort parameter. addClassify
 * writes its JSON itself through the servlet response.
 */
package com.garralin.ns.hztj.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.hztj.domain.Hztj;
import com.garralin.ns.hztj.service.HztjService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "汇总统计")
@Controller
@RequestMapping(value = "/hztj")
public class HztjController {
    private static final Logger log = LoggerFactory.getLogger(HztjController.class);

    @Autowired
    private HztjService hztjService;

    @ApiOperation("删除汇总统计一条记录")
    @RequestMapping(value = "/deleteById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam("id") String id) {
        // Starts as the default response and is replaced by BaseResponse.error only when the
        // service throws, so a successful delete returns the default base response.
        BaseResponse response = new BaseResponse();
        try {
            hztjService.deleteOne(id);
        } catch (Exception ex) {
            response = BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("列表目录树查询")
    @RequestMapping(value = "/listTree.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request
            , @RequestParam(value = "filterParam", required = false) String filterParam)
    {
        DataResponse response = new DataResponse();
        try {
            // Null, empty or whitespace-only filters become an empty string, so the service never
            // receives null from this endpoint.
            if (StrUtil.isBlank(filterParam)) {
                filterParam = "";
            }
            // The sort string is fixed and passed to the service unchanged, so callers cannot
            // choose another order through this endpoint.
            String sortParam = "SORT_sort_ASC";
            List<Hztj> catalogs = hztjService.queryByFilter(filterParam, sortParam);
            response.setResult(catalogs);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("修改汇总统计一条记录")
    @RequestMapping(value = "/addClassify.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void addClassify(HttpServletResponse httpResponse
            ,@ModelAttribute Hztj rsClassify) {
        BaseResponse response = new BaseResponse();
        try {
            hztjService.saveOne(rsClassify);
        } catch (Exception ex) {
            // Unlike the other handlers, a failure is recorded by setting a message and the status
            // FAILURE on the response object rather than through BaseResponse.error.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            // Errors while writing the body are only logged at debug level, so the client may
            // receive an empty or partial body with no error reported.
            log.debug(ex.getMessage());
        }
    }

    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType is a plain request parameter. A missing or non-numeric value makes parseInt
            // throw NumberFormatException, which is caught and returned as an error response; for
            // example, sortType=abc gives an error before the service is called.
            hztjService.sort(id, Integer.parseInt(sortType));
        } catch (Exception ex) {
            response = BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("设置默认")
    @RequestMapping(value = "/setDefault.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            hztjService.setDefault(id);
        } catch (Exception ex) {
            response = BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("非树列表")
    @RequestMapping(value = "/listNoTree.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listNoTree(HttpServletRequest request
            , @RequestParam(value = "filterParam", required = false) String filterParam) {
        DataResponse response = new DataResponse();
        try {
            if (StrUtil.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            // Uses the same normalisation and sort as listTree but calls the service's non-tree
            // query.
            List<Hztj> catalogs = hztjService.queryByFilterNoTree(filterParam, sortParam);
            response.setResult(catalogs);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("取消默认")
    @RequestMapping(value = "/cancelDefault.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            hztjService.cancelSetDefault(id);
        } catch (Exception ex) {
            response = BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("查询列表")
    @RequestMapping(value = "/list.json",
            method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByCatalogType(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam) {
        DataResponse response = new DataResponse();
        try {
            if (StrUtil.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            // Calls the same service method with the same arguments as listTree, so both endpoints
            // return the same data.
            List<Hztj> catalogs = hztjService.queryByFilter(filterParam, sortParam);
            response.setResult(catalogs);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("按上级目录查询列表")
    @RequestMapping(value = "/listAllByParentId.json",
            method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listAllByParentId(HttpServletRequest request,
                                          @RequestParam(value = "id", required = true) String id) {
        DataResponse response = new DataResponse();
        try {
            // required=true already rejects a missing id, but an empty or blank value still
            // reaches this check; the IllegalAccessException thrown here is caught below and
            // returned as an error response.
            if (StrUtil.isBlank(id)) {
                throw new IllegalAccessException("报表类型不存在");
            }
            // Uses the single-argument queryByFilter overload, which passes the id with no sort
            // parameter.
            List<Hztj> catalogs = hztjService.queryByFilter(id);
            response.setResult(catalogs);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("按id查询")
    @RequestMapping(value = "/findById.json",
            method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findById(HttpServletRequest request,
                                 @RequestParam("id") String id) {
        DataResponse response = new DataResponse();
        try {
            // The service result is returned as-is, whatever findOne yields for an unknown id.
            Hztj rsClassify = hztjService.findOne(id);
            response.setResult(rsClassify);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }

    @ApiOperation("按降序排序")
    @RequestMapping(value = "/findMaxSort.json",
            method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findMaxSort(@RequestParam(value = "pid", required = false) String pid) {
        DataResponse response = new DataResponse();
        try {
            // A missing pid defaults to "-1". An empty pid, as in pid=, is not null and is passed
            // through unchanged.
            if (pid == null) {
                pid = "-1";
            }
            // The int result is placed in the response body directly, boxed as an Integer.
            int maxSort = hztjService.queryMaxSortByPid(pid);
            response.setResult(maxSort);
        } catch (Exception ex) {
            return BaseResponse.error(ex);
        }
        return response;
    }
}

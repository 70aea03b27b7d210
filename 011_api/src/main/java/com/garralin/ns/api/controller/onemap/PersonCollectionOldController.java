/*
 * Spring MVC controller exposing personal-favourite endpoints under /personCollection, delegating
 * all storage and queries to PersonCollectionService. The add and delete handlers resolve the user
 * from the request alone by passing a null token. They write their JSON result directly to
 * HttpServletResponse through buildJsonResponse, using the logger inherited from BaseController.
 * The query handlers return response objects, passing filter and sort strings straight to the
 * service and defaulting the sort to "SORT_createTime_DESC". They do no user lookup in this
 * controller. In every handler, errors become a FAILURE status with the exception message.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.convert.Convert;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.sys.domain.cfg.DataClassify;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.service.impl.cfg.PersonCollectionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 个人收藏（旧版接口）
 */
@Api(tags = "个人收藏")
@Controller
@RequestMapping("/personCollection")
public class PersonCollectionOldController extends BaseController {

    /**
     * Performs all saving, deleting and querying of favourites for this controller.
     */
    @Autowired
    private PersonCollectionService personCollectionService;
    /**
     * Resolves the current SysUser from the request.
     */
    @Autowired
    private TokenServiceImpl tokenService;



    /**
     * 添加数据收藏
     *
     * @param httpResponse
     * @param dataClassifyIds
     */
    @ApiOperation("新增个人收藏")
    @RequestMapping(value = "/addPersonCollection.do", method = RequestMethod.POST, produces = {
            "text/plain;charset=UTF-8"
    })
    @ResponseBody
    @OpLog(name="个人收藏",opType = OpLog.OpType.add)
    public void addPersonCollection(
            HttpServletRequest request,
            HttpServletResponse httpResponse,
            @RequestParam(value = "dataClassifyIds", required = true) String dataClassifyIds,
            @RequestParam(value = "type", required = false, defaultValue = "1") Integer type) throws Exception {
        BaseResponse response = new BaseResponse();
        try {
            // The null token means the user is resolved from the request itself.
            SysUser sysUser = tokenService.getUserByToken(request, null);

            //多个数据一起收藏
            String[] dataClassifyId = dataClassifyIds.split(",");
            List<String> dataClassifyList = new ArrayList<>();
            // String.split drops trailing empty strings, so the array is empty only when the input
            // is all commas. For example, ",," gives length 0 and reaches the exception. "a,,b"
            // gives ["a","","b"], keeping the empty middle entry.
            if (dataClassifyId.length > 0) {
                // Arrays.asList returns a fixed-size list backed by the split array.
                dataClassifyList = Arrays.asList(dataClassifyId);
            } else {
                throw new java.lang.IllegalAccessException("数据不存在");
            }

            // type falls back to 1 when the request omits it.
            personCollectionService.savePersonCollection(sysUser, dataClassifyList, type);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Runs after the try/catch, so both success and failure are written to the servlet
        // response, and the method returns nothing.
        response.buildJsonResponse(httpResponse, response, logger);
    }


    /**
     * 取消收藏
     *
     * @param httpResponse
     */
    @ApiOperation("取消个人收藏")
    @RequestMapping(value = "/deletePersonCollection.do", method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name="取消个人收藏",opType = OpLog.OpType.del)
    public void deleteHotTags(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
                              @RequestParam(value = "id", required = false) String id) {
        BaseResponse response = new BaseResponse();

        try {
            SysUser sysUser = tokenService.getUserByToken(httpRequest, null);
            // id is optional, so it can reach the service as null; the deletion is scoped by the
            // token user's id.
            personCollectionService.deletePersonCollection(sysUser.getId(), id);
            response.setMessage("取消成功！");
        } catch (Exception e) {
            response.setMessage(e.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response, logger);
    }

    /**
     * 取消收藏
     *
     * @param httpResponse
     */
    @ApiOperation("取消个人收藏")
    @RequestMapping(value = "/deletePersonCollectionByIds.do", method = RequestMethod.POST, produces = {"text/plain;charset=UTF-8"})
    @ResponseBody
    @OpLog(name="取消个人收藏",opType = OpLog.OpType.del)
    public void deletePersonCollectionByIds(HttpServletRequest httpRequest, HttpServletResponse httpResponse, @RequestParam("dataClassifyId") String dataClassifyId) {
        BaseResponse response = new BaseResponse();

        try {
            SysUser sysUser = tokenService.getUserByToken(httpRequest, null);

            // The dataClassifyId parameter is passed as one raw string, without splitting here.
            personCollectionService.deletePersonCollectionByIds(sysUser.getId(), dataClassifyId);
            response.setMessage("删除标签成功！");
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response, logger);
    }

    /**
     * 个人收藏分页查询
     */
    @ApiOperation("分页查询个人收藏")
    @RequestMapping(value = "/searchPersonCollectionPage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public EasyUIResponse searchPersonCollectionPage(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(value = "page", required = true) String page,
            @RequestParam(value = "rows", required = true) String rows) {

        EasyUIResponse response = new EasyUIResponse();
        try {
            // page is 1-based from the client and start is page minus one, so page "1" gives start
            // 0. A non-numeric page or rows throws NumberFormatException, which ends in the
            // failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createTime_DESC";
            }
            Map<String, Object> map = personCollectionService.searchPersonCollectionPage(filterParam, sortParam, start, limit);

            // A missing or non-numeric total converts to 0. This yields an empty rows list and
            // total 0 rather than null values.
            if (Convert.toLong(map.get("total"), 0L) > 0L) {

                response.setRows(Convert.toList(map.get("rows")));
                // Rows and total are taken from the service map's "rows" and "total" keys.
                response.setTotal(Convert.toLong(map.get("total")));
            } else {
                response.setRows(new ArrayList<Object>());
                response.setTotal(0L);
            }
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * 个人收藏列表查询
     */
    @ApiOperation("查询个人收藏列表")
    @RequestMapping(value = "/searchPersonCollectionList.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse searchPersonCollectionList(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createTime_DESC";
            }
            // The filter string is passed through unchanged, with an empty string when absent.
            List<DataClassify> dataClassifies = personCollectionService.searchPersonCollectionList(filterParam, sortParam);

            response.setData(dataClassifies);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * 单个个人收藏详情查询
     */
    @ApiOperation("查询个人收藏数据详情")
    @RequestMapping(value = "/searchPersonCollectionOne.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse searchPersonCollectionOne(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {


            // The single record is looked up from filterParam alone, which defaults to an empty
            // string.
            DataClassify dataClassify = personCollectionService.searchPersonCollectionOne(filterParam);
            response.setData(dataClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }



}

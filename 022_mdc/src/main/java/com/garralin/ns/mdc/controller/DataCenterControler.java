/*
 * Serves the /dataCenter endpoints that upload a file into a task and that add, query, delete,
 * reorder and update rows of a named table within a task, handing each request to
 * IDataCenterService. Most handlers first ask ITokenService for the current user id. Only when
 * that id is empty do they run RestFilter.urlValid on the raw request before calling the service.
 * The four reordering endpoints, moveSort and updateData call the service without that step.
 * Handlers with a try block catch every exception, print it and return a failure body, so callers
 * get JSON instead of an error status. Write results use BaseResponse and query results use
 * Response.
 */
package com.garralin.ns.mdc.controller;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.adf.dms.datasource.dto.edit.DataBatchDeleteDTO;
import com.garralin.adf.dms.datasource.dto.edit.GeoDataEditDTO;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.mdc.filter.RestFilter;
import com.garralin.ns.mdc.service.IDataCenterService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/dataCenter")
public class DataCenterControler {

    @Autowired
    private IDataCenterService dataCenterService;


    /**
     * Used only as the fallback check when no user id is found; if urlValid throws, the handler's
     * catch returns a failure response and the service is never called.
     */
    @Autowired
    RestFilter filter;

    /**
     * Supplies the current user id, and an empty id is what triggers the URL check in the guarded
     * handlers.
     */
    @Autowired
    protected ITokenService tokenService;

    /**
     * 上传文件
     *
     * @param request  请求
     * @param taskid 任务ID
     * @param file     上传的文件
     */
    @RequestMapping(value = "/{taskid}/uploadfile", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse uploadfile(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @RequestPart(value = "file", required = true) MultipartFile file,
            String params) {
        try {
             // StringUtils.isEmpty treats null and "" alike, so the URL check runs when no user is
             // resolved in either form.
             String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            // The service builds the BaseResponse itself, so both the success and failure content
            // come from the service rather than from this handler.
            return dataCenterService.uploadFile(taskid, file);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown by the URL check, becomes a failure response
            // built from the exception object.
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/{taskid}/addData", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse add(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @RequestBody JSONObject postData
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            // With no table name in the path, the service overload that takes only taskid and the
            // JSON body is used.
            dataCenterService.addData(taskid, postData);
            // The success message is fixed; only an exception from the check or from addData
            // produces a failure.
            return BaseResponse.success("上传成功");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }
    }

    @RequestMapping(value = "/{taskid}/{tablename}/addData", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addTableData(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
            @RequestBody JSONObject postData
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            // Same flow as add, but the table named in the path is passed to the three-argument
            // addData overload.
            dataCenterService.addData(taskid, tablename,postData);
            return BaseResponse.success("上传成功");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e);
        }

    }

    /**
     * fieldConvert defaults to true when the query parameter is absent and is passed to the
     * service unchanged.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/query", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Response<DataQueryResult> queryData(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
            @RequestBody FeatureQueryFilterDTO queryFilterDTO,
            @RequestParam(value = "fieldConvert", required = false, defaultValue = "true") Boolean fieldConvert
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            // The result is wrapped by Response.ok; on failure Response.error carries only the
            // exception message, whereas the BaseResponse handlers pass the exception itself.
            return Response.ok(dataCenterService.queryData(taskid, tablename, queryFilterDTO, fieldConvert));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(e.getMessage());
        }

    }

    /**
     * Accepts both GET and POST; objectId is bound by name from request parameters and stays null
     * when it is missing, and that null is passed on as is.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/query/feature", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public Response<DataQueryResult> queryFetureData(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
            Long objectId,
            @RequestParam(value = "fieldConvert", required = false, defaultValue = "true") Boolean fieldConvert
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            return Response.ok(dataCenterService.queryByObjectId(taskid, tablename, objectId, fieldConvert));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(e.getMessage());
        }

    }

    @RequestMapping(value = "/{taskid}/{tablename}/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteTableData(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
            Long objectId
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
           // The service's boolean selects the reply: false gives the fixed failure message, while
           // a thrown exception gives a failure carrying the exception's message.
           return dataCenterService.deleteByObjectId(taskid, tablename,objectId)?
            BaseResponse.success("删除成功"):BaseResponse.error("删除失败");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }

    }


    @RequestMapping(value = "/{taskid}/{tablename}/deleteByFilter", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteByFilter(
            HttpServletRequest request,
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
              @RequestBody DataBatchDeleteDTO dataBatchDeleteDTO
    ) {
        try {
            String userId = tokenService.queryCurrentSysUserId();
            if (StringUtils.isEmpty(userId)) {
                //如果是免登陆的url鉴权一下
                filter.urlValid(request);
            }
            // The service returns a count, and only a count above zero is a success; for example 0
            // deleted rows gives the failure message and 3 gives success.
            return dataCenterService.deleteByFiter(taskid, tablename,dataBatchDeleteDTO)>0?
                    BaseResponse.success("删除成功"):BaseResponse.error("删除失败");
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }

    }

    /**
     * Moves the row identified by objectId to the top of the table's order; the service's boolean
     * alone decides between success and the fixed failure message.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/updateToFirst", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "7-置顶")
    public BaseResponse updateToFirst(HttpServletRequest request,
                                @PathVariable("taskid") String taskid,
                                        @PathVariable("tablename") String tablename, Long objectId) {
        boolean res = dataCenterService.updateToFirst(taskid,tablename,objectId);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    /**
     * Moves the row to the bottom of the order, with the same boolean-to-response mapping as
     * updateToFirst.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/updateToLast", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "8-置底")
    public BaseResponse updateToLast(HttpServletRequest request,
                                @PathVariable("taskid") String taskid,
                                     @PathVariable("tablename") String tablename, Long objectId) {
        boolean res = dataCenterService.updateToLast(taskid,tablename,objectId);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }


    /**
     * Moves the row up one position in the order.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/updateToPre", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "9-上移")
    public BaseResponse updateToPre(HttpServletRequest request,
                                @PathVariable("taskid") String taskid,
                                    @PathVariable("tablename") String tablename, Long objectId) {
        boolean res = dataCenterService.updateToPre(taskid,tablename,objectId);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }


    /**
     * Moves the row down one position in the order.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/updateToSuffix", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-下移")
    public BaseResponse updateToSuffix(HttpServletRequest request,
                                @PathVariable("taskid") String taskid,
                                       @PathVariable("tablename") String tablename, Long objectId) {
        boolean res = dataCenterService.updateToSuffix(taskid,tablename,objectId);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }


    /**
     * objectId and targetOrder are bound by name from request parameters; targetOrder is the
     * sequence number of the element at the destination, and the service's boolean decides the
     * reply.
     */
    @RequestMapping(value = "/{taskid}/{tablename}/moveSort", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "10-拖拽排序")
    @ApiImplicitParams({@ApiImplicitParam(name = "objectId", value = "更新元素的id", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "targetOrder", value = "目标位置元素的序号", required = true, dataTypeClass = Integer.class)})
    public BaseResponse moveSort( Long objectId,
                                @PathVariable("taskid") String taskid,
                                  @PathVariable("tablename") String tablename, Long targetOrder) {
        boolean res = dataCenterService.sort(taskid,tablename,objectId,targetOrder);
        return res ? BaseResponse.success() : BaseResponse.error("操作失败");
    }

    /**
     * 更新数据接口
     */
    @ApiOperation(value = "03-更新数据")
    @RequestMapping(value = "/{taskid}/{tablename}/update", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse updateData(
            @PathVariable("taskid") String taskid,
            @PathVariable("tablename") String tablename,
            @RequestBody GeoDataEditDTO geoDataEdit) {
        try {
            // Rejects an empty taskid, an empty tablename or a missing body with a fixed message
            // before the service is called.
            if (StringUtils.isEmpty(taskid) || StringUtils.isEmpty(tablename) || geoDataEdit == null) {
                return BaseResponse.error("参数不能为空");
            }
            // A false result and an exception both give errors, but only the exception case
            // appends the exception's message to the text.
            boolean result = dataCenterService.updateData(taskid, tablename, geoDataEdit);
            if (result) {
                return BaseResponse.success("更新成功");
            } else {
                return BaseResponse.error("更新失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.error("更新数据时发生错误: " + e.getMessage());
        }
    }

}

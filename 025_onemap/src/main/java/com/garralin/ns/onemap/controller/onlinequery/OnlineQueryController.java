/*
 * Manages the query-field settings stored per catalog node and runs online feature queries,
 * delegating all work to OnlineQueryFieldsService. Add and update take a JSON array of field rows
 * and turn a false result from the service into a failure with a fixed message. Delete and list
 * are keyed by nodeId. The query endpoint differs from the rest: it wraps the service result in
 * Response.ok and has no try block, so its exceptions propagate instead of becoming failure
 * messages.
 */
package com.garralin.ns.onemap.controller.onlinequery;

import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.ns.onemap.onlineQuery.entity.OnlineQueryFields;
import com.garralin.ns.onemap.onlineQuery.service.OnlineQueryFieldsService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "在线查询配置")
@RestController
@RequestMapping("/onlineQuery")
public class OnlineQueryController {
    /**
     * The single backing service for every endpoint here, including the query.
     */
    @Autowired
    OnlineQueryFieldsService onlineQueryFieldsService;

    @ApiOperation("新增")
    @RequestMapping(value = {"/add"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse add(@RequestBody List<OnlineQueryFields> fields) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Two failure paths lead to the same failed response: a false return gives the fixed
            // "新增失败" message, while a thrown exception gives the exception's own message.
            if(!onlineQueryFieldsService.add(fields)){
                response.markFailure();
                response.setMessage("新增失败");
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("删除")
    @PostMapping(value = "/delete")
    public BaseResponse delete(
            @RequestParam(value = "nodeId", required = true) String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Removes the settings for the given node; success returns no data.
            onlineQueryFieldsService.deleteByNodeId(nodeId);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("更新")
    @RequestMapping(value = {"/updateList"}, method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse updateList(@RequestBody List<OnlineQueryFields> fields) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same pattern as add: false means the update failed, reported with "更新失败".
            if(!onlineQueryFieldsService.updateList(fields)){
                response.markFailure();
                response.setMessage("更新失败");
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("列表")
    @PostMapping(value = "/list")
    public BaseResponse list(
            @RequestParam(value = "nodeId", required = true) String nodeId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service's rows for the node are returned unchanged as the response data.
            List<OnlineQueryFields> onlineQueryFieldsList = onlineQueryFieldsService.listByNodeId(nodeId);
            response.setData(onlineQueryFieldsList);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "01-在线查询分析接口")
    @PostMapping(value = "/query")
    public Response<DataQueryResult> queryData(
            @RequestBody FeatureQueryFilterDTO queryFilterDTO)  {
        // No catch here, so a failing query reaches Spring's own error handling rather than a
        // failure body.
        return Response.ok(onlineQueryFieldsService.queryData(queryFilterDTO));
    }
}

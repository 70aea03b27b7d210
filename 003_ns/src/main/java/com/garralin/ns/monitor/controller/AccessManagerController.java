/*
 * Spring REST controller under /proxyManage that serves monitoring statistics, exception views,
 * hide actions and black/white list edits. Nearly every handler follows the same path: it creates
 * a fresh DataResponse, calls one method on ZyfxAccessStatisticsService or AccessRollService,
 * stores the returned value as the result, and on any exception prints the stack trace and marks
 * the response failed with the exception message. The handlers share only the two injected
 * services and keep no state of their own, so no call order is required between them. The export
 * handler is the exception: it writes straight to the servlet response and so has no DataResponse
 * to report a failure in.
 */
package com.garralin.ns.monitor.controller;

import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.ZyfxAccessRoll;
import com.garralin.ns.monitor.service.AccessRollService;
import com.garralin.ns.monitor.service.ZyfxAccessStatisticsService;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 监控管理相关接口
 *
 */
@Api(tags = "服务监控")
@RestController
@RequestMapping("/proxyManage")
public class AccessManagerController {

    /**
     * Field-injected service behind all the statistics, exception, hide, count and export
     * endpoints.
     */
    @Autowired
    ZyfxAccessStatisticsService statisticsService;
    /**
     * Field-injected service used only by the black/white list add and delete endpoints.
     */
    @Autowired
    AccessRollService accessRollService;

    /**
     * None of the parameters are annotated, so Spring binds them from request parameters rather
     * than a JSON body. Because they are wrapper types, an absent parameter arrives as null and is
     * passed to the service unchanged, and the service decides how nulls and paging are handled.
     */
    @ApiOperation("服务监控——服务查询")
    @RequestMapping(value = "/queryService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryService(Integer page, Integer size, String resourceName, Integer status, Integer resourceType
            , Long strTime, Long endTime, String resourceCategory, String sortField, String sortOrder) {
        DataResponse responseResult = new DataResponse();
        try {
            // The arguments are forwarded in the same order they are declared, so a new filter
            // must be added at the same position in both this call and the service signature.
            responseResult.setResult(statisticsService.queryServiceList(page, size, resourceName, status, resourceType, strTime, endTime, resourceCategory, sortField, sortOrder));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    /**
     * Bound the same way as queryService: optional request parameters, with null for any that the
     * client leaves out.
     */
    @ApiOperation("服务监控——用户查询")
    @RequestMapping(value = "/queryUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryUser(Integer page, Integer size, String authorizerName, Integer status, Integer userType
            , Long strTime, Long endTime, String sortField, String sortOrder) {
        DataResponse responseResult = new DataResponse();
        try {
            // The service's return value becomes the result as is; this controller does no paging
            // or sorting of its own.
            responseResult.setResult(statisticsService.queryUserList(page, size, authorizerName, status, userType, strTime, endTime, sortField, sortOrder));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    /**
     * Takes the same parameter list as queryUser, but the call below forwards a narrower set to
     * queryApplicationList.
     */
    @ApiOperation("服务监控——应用查询")
    @RequestMapping(value = "/queryApplication", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryApplication(Integer page, Integer size, String authorizerName, Integer status, Integer userType
            , Long strTime, Long endTime, String sortField, String sortOrder) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryApplicationList(page, size, authorizerName, status, strTime, endTime, sortField, sortOrder));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("服务监控——访问统计")
    @RequestMapping(value = "/queryAccessStatis", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccessStatis(@RequestBody MonitorSearchDTO search) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryAccessStatis(search));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("服务监控——访问记录")
    @RequestMapping(value = "/queryAccessRecord", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccessRecord(@RequestBody MonitorSearchDTO search) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryAccessRecord(search));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }






    /**
     * Takes no input, so the totals depend only on what the service reads at call time.
     */
    @ApiOperation("总体监控——查询总数")
    @RequestMapping(value = "/statistics", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse statistics() {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.statistics());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    /**
     * Both parameters are optional; a missing accessType or limit reaches the service as null.
     */
    @ApiOperation("总体监控——活跃访客")
    @RequestMapping(value = "/queryActiveAuthorizer", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse queryActiveAuthorizer(Integer accessType, Integer limit) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryActiveAuthorizer(accessType, limit));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    /**
     * Answers both GET and POST with the same optional precision parameter.
     */
    @ApiOperation("总体监控——按服务对数据、分析、组件服务统计")
    @RequestMapping(value = "/statisService", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse countResource(Integer precision) {
        DataResponse responseResult = new DataResponse();
        try {
            // The service returns a HashMap, which is stored directly as the response result.
            HashMap<String, Object> map = statisticsService.countResource(precision);
            responseResult.setResult(map);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控——按服务对数据、分析、组件服务统计--根据当前服务目录来查询（新）")
    @RequestMapping(value = "/getServiceStatisByCatalog", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse getServiceStatisByCatalog(Integer precision, Long strTime, Long endTime, Integer type) {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> accessStatistics = statisticsService.getServiceStatisByCatalog(precision, strTime, endTime, type);
            responseResult.setResult(accessStatistics);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }


    @ApiOperation("总体监控-—按类型对数据、分析、组件服务统计")
    @RequestMapping(value = "/getNumByMapServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse getNumByMapServiceType(Integer precision) {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> map = statisticsService.getNumByMapServiceType(precision);
            responseResult.setResult(map);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控-按服务目录统计服务数量")
    @RequestMapping(value = "/getNumByServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse getNumByServiceType(Integer precision) {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> map = statisticsService.getNumByServiceType(precision);
            responseResult.setResult(map);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控——服务响应统计（新）")
    @RequestMapping(value = "/getResponseStatis", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse getResponseStatis() {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> accessStatistics = statisticsService.getResponseStatis();
            responseResult.setResult(accessStatistics);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }





    @ApiOperation("总体监控——服务访问统计（新）")
    @RequestMapping(value = "/getAccessStatis", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse getAccessStatis() {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> accessStatistics = statisticsService.getAccessStatis();
            responseResult.setResult(accessStatistics);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }


    @ApiOperation("总体监控——流量统计（新）")
    @RequestMapping(value = "/getFlowStatis", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse getFlowStatis() {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.getFlowStatis());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控—监控服务异常数（一个小时内访问异常超50%视为服务异常）")
    @RequestMapping(value = "/queryExceptionTotalNumber", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionTotalNumber() {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryExceptionTotalNumber());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控——热点区域（新）")
    @RequestMapping(value = "/getHotSpotAreatatis", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse getHotSpotAreatatis(HttpServletRequest request) {
        DataResponse responseResult = new DataResponse();
        try {
            // The token is read inside the try block, so a failure while reading the header is
            // reported through markFailure like any service error.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            Map<String, Long> accessStatistics = statisticsService.getHotSpotAreatatis(token);
            responseResult.setResult(accessStatistics);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("总体监控-根据服务类型查询热点服务")
    @RequestMapping(value = "/getHotServiceByServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse getHotServiceByServiceType(Integer precision,Integer limit,Long strTime,Long endTime) {
        DataResponse responseResult = new DataResponse();
        try {
            Map<String, Object> map = statisticsService.getHotServiceByServiceType(precision,limit,strTime,endTime);
            responseResult.setResult(map);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }



    @ApiOperation("异常监控—查询今日异常")
    @RequestMapping(value = "/queryExceptionByNow", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionByNow() {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryExceptionByNow());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("异常监控—查询累积异常")
    @RequestMapping(value = "/queryExceptionChat", method = {RequestMethod.GET ,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionChat(Long times) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryExceptionChat(times));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("异常监控—查询异常类型")
    @RequestMapping(value = "/queryExceptionType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionType() {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryExceptionType());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation(value = "异常监控—查询异常排名")
    @ApiImplicitParam(name = "type", value = "0.异常服务 1.异常用户 2.异常应用", dataTypeClass = String.class)
    @RequestMapping(value = "/queryExceptionSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionSort(Long times, Integer size, Integer type) {
        DataResponse responseResult = new DataResponse();
        try {
            // Argument order matters here: swapping size and type would still compile, because
            // both are Integer.
            responseResult.setResult(statisticsService.queryExceptionListSort(size, type, times));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("隐藏监控记录")
    @RequestMapping(value = "/addHide", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse addHide(String id,String type) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.addHide(id,type));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("隐藏监控记录(es详情数据)")
    @RequestMapping(value = "/addEsHide", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse addEsHide(String id) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.addEsHide(id));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("黑白名单——增加")
    @RequestMapping(value = "/addRoll", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse getRoll(ZyfxAccessRoll zyfxAccessRoll) {
        DataResponse responseResult = new DataResponse();
        try {
            // A single service call handles both insert and update, and its return value is sent
            // back as the result.
            responseResult.setResult(accessRollService.addOrUpdateRoll(zyfxAccessRoll));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("黑白名单——删除")
    @RequestMapping(value = "/deleteRoll", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse deleteRoll(String id) {
        DataResponse responseResult = new DataResponse();
        try {
            // delete returns nothing, so a successful response carries no result and differs from
            // a failure only by markFailure not having been called.
            accessRollService.delete(id);
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("信息查询——今日访问以及总访问量")
    @RequestMapping(value = "/queryAccesscount", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccesscount(Integer type) {
        DataResponse responseResult = new DataResponse();
        try {
            responseResult.setResult(statisticsService.queryAccesscount(type));
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.markFailure(e.getMessage());
        }
        return responseResult;
    }

    @ApiOperation("服务统计导出")
    @RequestMapping(value = "/exportServiceStatistics", method = RequestMethod.GET)
    public void exportServiceStatistics(
            @RequestParam(value = "startTime", required = false) Long startTime,
            @RequestParam(value = "endTime", required = false) Long endTime,
            HttpServletResponse response) {
        try {
            statisticsService.exportServiceStatistics(response, startTime, endTime);
        } catch (Exception e) {
            // No DataResponse exists here, so an exception is printed and, if the response is not
            // yet committed, the buffered output is discarded and an error status is set.
            e.printStackTrace();
            // Servlet rules require this check: calling reset on a committed response throws
            // IllegalStateException, and once bytes have been sent the status can no longer
            // change. A failure partway through the export therefore reaches the client as a
            // truncated download with the original status.
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

}

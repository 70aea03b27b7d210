/*
 * Serves monitoring queries under /proxyManage: per-service and per-user access lists, access
 * statistics and records, overall counts and rankings, exception monitoring, and black/white list
 * maintenance. Query handlers delegate to AccessStatisticsService and list edits to
 * AccessRollService, placing the service's return value into a DataResponse result. Every handler
 * catches any exception and records its message through markFailure, so a failed call still
 * returns a DataResponse. Time bounds travel as Long values and paging as Integer page and size,
 * all bound from request parameters and null when absent.
 */
package com.garralin.ns.monitor.controller;

import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.AccessRoll;
import com.garralin.ns.monitor.service.AccessRollService;
import com.garralin.ns.monitor.service.AccessStatisticsService;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务监控")
@RestController
@RequestMapping("/proxyManage")
public class AccessManagerController {

    /**
     * Field-injected; every handler except addRoll and deleteRoll uses it.
     */
    @Autowired
    AccessStatisticsService statisticsService;

    /**
     * Used only by the black/white list handlers addRoll and deleteRoll.
     */
    @Autowired
    AccessRollService accessRollService;

    /**
     * 服务监控——服务查询
     *
     * @param resourceType 服务类型
     * @param strTime     开始时间
     * @param endTime     结束时间
     * @return
     */
    @ApiOperation(value = "服务监控——服务查询")
    @RequestMapping(value = "/queryService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryService(Integer page,
                                     Integer size,
                                     String resourceName,
                                     Integer status,
                                     Integer resourceType,
                                     Long strTime,
                                     Long endTime) {
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryServiceList(page,size,resourceName,status,resourceType, strTime, endTime));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 服务监控——用户查询
     *
     * @param authorizerName 授权对象名称
     * @param status         状态
     * @param strTime        开始时间
     * @param endTime        结束时间
     * @return
     */
    @ApiOperation(value = "服务监控——用户查询")
    @RequestMapping(value = "/queryUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryUser(Integer page,
                                  Integer size,
                                  String authorizerName,
                                  Integer status,
                                  Integer userType,
                                  Long strTime,
                                  Long endTime) {
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryUserList(page,size,authorizerName, status, userType,strTime, endTime));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }


    /**
     * 服务监控——访问统计
     *
     * @param monitorSearchDTO 参数
     *
     * @return
     */
    @ApiOperation(value = "服务监控——访问统计")
    @RequestMapping(value = "/queryAccessStatis", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccessStatis(@RequestBody MonitorSearchDTO monitorSearchDTO) {
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryAccessStatis(monitorSearchDTO));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 服务监控——访问记录
     *
     * @param monitorSearchDTO 参数
     *
     * @return
     */
    @ApiOperation(value = "服务监控——访问记录")
    @RequestMapping(value = "/queryAccessRecord", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccessRecord(@RequestBody MonitorSearchDTO monitorSearchDTO) {
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryAccessRecord(monitorSearchDTO));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }


    /**
     * 总体监控——查询总数
     * @return
     */
    @ApiOperation(value = "总体监控——查询总数")
    @RequestMapping(value = "/statistics", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse statistics() {

        // Takes no parameters, and the output of statistics() becomes the result.
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.statistics());
        }  catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "总体监控——活跃访客")
    @RequestMapping(value = "/queryActiveAuthorizer",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse queryActiveAuthorizer(Integer accessType,Integer limit){
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryActiveAuthorizer(accessType, limit));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "总体监控——按服务对数据、分析、组件服务统计")
    @RequestMapping(value = "/statisService",method = {
            RequestMethod.GET,
            RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse countResource(Integer precision){
        // precision is the only input, and the HashMap from countResource is returned as is.
        DataResponse response = new DataResponse();
        try {
            HashMap<String, Object> map = statisticsService.countResource(precision);
            response.setResult(map);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }
    @ApiOperation(value = "总体监控——按服务对数据、分析、组件服务统计--根据当前服务目录来查询（新）")
    @RequestMapping(value = "/getServiceStatisByCatalog",method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse getServiceStatisByCatalog(Integer precision,Long strTime,Long endTime,Integer type){
        // Adds a time window and a type on top of precision, and the four values reach
        // getServiceStatisByCatalog in this same order.
        DataResponse response = new DataResponse();
        try {
            Map<String, Object> accessStatistics = statisticsService.getServiceStatisByCatalog(precision,strTime, endTime, type);
            response.setResult(accessStatistics);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "总体监控-——按类型对数据、分析、组件服务统计")
    @RequestMapping(value = "/getNumByMapServiceType",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse getNumByMapServiceType(Integer precision){
        // Accepts GET only and passes precision to getNumByMapServiceType.
        DataResponse response = new DataResponse();
        try {
            Map<String,Object> map = statisticsService.getNumByMapServiceType(precision);
            response.setResult(map);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "总体监控-按服务目录统计服务数量")
    @RequestMapping(value = "/getNumByServiceType",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse getNumByServiceType(Integer precision){
        // Accepts GET only; precision goes to getNumByServiceType and its map becomes the result.
        DataResponse response = new DataResponse();
        try {
            Map<String,Object> map = statisticsService.getNumByServiceType(precision);
            response.setResult(map);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "总体监控-根据服务类型查询热点服务")
    @RequestMapping(value = "/getHotServiceByServiceType",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse getHotServiceByServiceType(Integer precision, Integer limit,Long strTime, Long endTime){
        // precision, limit and the strTime/endTime window are forwarded in declaration order to
        // getHotServiceByServiceType.
        DataResponse response = new DataResponse();
        try {
            Map<String,Object> map = statisticsService.getHotServiceByServiceType(precision, limit, strTime, endTime);
            response.setResult(map);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 异常监控—查询今日异常
     * @return
     */
    @ApiOperation(value = "异常监控—查询今日异常")
    @RequestMapping(value = "/queryExceptionByNow",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionByNow(){
        // No time input is passed, so which day counts as today is decided by queryExceptionByNow.
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryExceptionByNow());
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }


    /**
     * 异常监控—查询累积异常
     * @return
     */
    @ApiOperation(value = "异常监控—查询累积异常")
    @RequestMapping(value = "/queryExceptionChat",method = {
        RequestMethod.GET,
        RequestMethod.POST
    },produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionChat(Long times){
        // times is the only input and is handed to queryExceptionChat unchanged, null when absent.
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryExceptionChat(times));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 异常监控—查询异常类型
     * @return
     */
    @ApiOperation(value = "异常监控—查询异常类型")
    @RequestMapping(value = "/queryExceptionType",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionType(){
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryExceptionType());
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 异常监控—查询异常排名
     * @return
     */
    @ApiOperation(value = "异常监控—查询异常排名")
    @ApiImplicitParam(name = "type",value = "0.异常服务 1.异常用户 2.异常应用",dataTypeClass = String.class)
    @RequestMapping(value = "/queryExceptionSort",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public DataResponse queryExceptionSort(Long times,Integer size, Integer type){
        DataResponse response = new DataResponse();
        try {
            // Parameters are reordered on the way out: the service receives (size, type, times),
            // not the declared (times, size, type). Per the annotation, type 0, 1 and 2 select
            // services, users or applications.
            response.setResult(statisticsService.queryExceptionListSort(size, type,times));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 黑白名单——增加
     * @return
     */
    @ApiOperation(value = "黑白名单——增加")
    @RequestMapping(value = "/addRoll",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public DataResponse getRoll(AccessRoll accessRoll){
        // The AccessRoll is bound from request parameters rather than a JSON body, and whatever
        // addRoll returns becomes the result.
        DataResponse response = new DataResponse();
        try {
           response.setResult(accessRollService.addRoll(accessRoll));
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 黑白名单——删除
     * @param id
     * @return
     */
    @ApiOperation(value = "黑白名单——删除")
    @RequestMapping(value = "/deleteRoll",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public DataResponse deleteRoll(String id){
        // On success no result is set; the only thing ever recorded here is a failure message.
        DataResponse response = new DataResponse();
        try {
            accessRollService.delete(id);
        } catch (Exception e){
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 今日访问以及总访问量
     *
     * @return
     */
    @ApiOperation(value = "信息查询——今日访问以及总访问量")
    @RequestMapping(value = "/queryAccesscount", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public DataResponse queryAccesscount(Integer type) {
        // type is passed to queryAccesscount and is null when the request omits it.
        DataResponse response = new DataResponse();
        try {
            response.setResult(statisticsService.queryAccesscount(type));
        } catch (Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }
}

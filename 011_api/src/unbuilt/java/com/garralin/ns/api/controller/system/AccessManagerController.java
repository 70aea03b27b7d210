/*
 * Serves monitoring queries under /proxyManage, sending statistics and exception queries to
 * AccessStatisticsService and black/white-list edits to AccessRollService. Each handler passes its
 * bound parameters on unchanged and wraps the service result under the "data" key of a new
 * ResponseDataBase. On any Exception it returns ResponseDataBase.error with the exception message,
 * so errors arrive in the body rather than as an HTTP status. Both services are field-injected and
 * shared by every request, the controller holds no state per request, and no call order is needed
 * between endpoints. Allowed HTTP methods differ: some mappings accept only POST, some only GET
 * and a few both, so clients must match each one.
 */
package com.garralin.ns.api.controller.system;

import com.garralin.ns.monitor.dto.ResponseDataBase;
import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.AccessRoll;
import com.garralin.ns.monitor.service.AccessRollService;
import com.garralin.ns.monitor.service.AccessStatisticsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 监控接口
 */
@Api(tags = "服务监控")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/proxyManage")
public class AccessManagerController {
    /**
     * Field injection leaves these package-private and non-final, and they are filled only when
     * Spring builds the bean. In a controller created with new, the NullPointerException from a
     * handler is caught by its try block and comes back as an error response instead of being
     * thrown.
     */
    @Autowired
    AccessStatisticsService statisticsService;

    /**
     * Used only by the addRoll and deleteRoll endpoints; every other handler calls
     * statisticsService.
     */
    @Autowired
    AccessRollService accessRollService;


    /**
     * POST only. strTime and endTime are boxed Longs, so an omitted bound reaches queryServiceList
     * as null, and the service decides how an open range is treated.
     */
    @ApiOperation("服务监控——服务查询")
    @RequestMapping(value = "/queryService", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryService(Integer page, Integer size, String resourceName, Integer status, Integer resourceType, Long strTime, Long endTime) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.queryServiceList(page, size, resourceName, status, resourceType, strTime, endTime));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    /**
     * page, size, status and userType are all Integers. If arguments are swapped in this call
     * against queryUserList's signature, it still compiles, so keep the order matched by hand.
     */
    @ApiOperation("服务监控——用户查询")
    @RequestMapping(value = "/queryUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUser(Integer page, Integer size, String authorizerName, Integer status, Integer userType,  Long strTime, Long endTime) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.queryUserList(page, size, authorizerName, status, userType ,strTime, endTime));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation("服务监控——访问统计")
    @RequestMapping(value = "/queryAccessStatis", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAccessStatis(MonitorSearchDTO search) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.queryAccessStatis(search));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation("服务监控——访问记录")
    @RequestMapping(value = "/queryAccessRecord", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAccessRecord(MonitorSearchDTO search) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.queryAccessRecord(search));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation("总体监控——查询总数")
    @RequestMapping(value = "/statistics", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase statistics() {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.statistics());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation("总体监控——活跃访客")
    @RequestMapping(value = "/queryActiveAuthorizer", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryActiveAuthorizer(Integer accessType, Integer limit) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response.put("data", statisticsService.queryActiveAuthorizer(accessType, limit));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation("总体监控——按服务对数据、分析、组件服务统计")
    @RequestMapping(value = "/statisService", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase countResource(Integer precision) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            HashMap<String, Object> map = statisticsService.countResource(precision);
            responseDataBase.put("data", map);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("总体监控——按服务对数据、分析、组件服务统计--根据当前服务目录来查询（新）")
    @RequestMapping(value = "/getServiceStatisByCatalog", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getServiceStatisByCatalog(Integer precision, Long strTime, Long endTime, Integer type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            Map<String, Object> accessStatistics = statisticsService.getServiceStatisByCatalog(precision, strTime, endTime, type);
            responseDataBase.put("data", accessStatistics);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("总体监控-—按类型对数据、分析、组件服务统计")
    @RequestMapping(value = "/getNumByMapServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getNumByMapServiceType(Integer precision) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            Map<String, Object> map = statisticsService.getNumByMapServiceType(precision);
            responseDataBase.put("data", map);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("总体监控-按服务目录统计服务数量")
    @RequestMapping(value = "/getNumByServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getNumByServiceType(Integer precision) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            Map<String, Object> map = statisticsService.getNumByServiceType(precision);
            responseDataBase.put("data", map);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("总体监控-根据服务类型查询热点服务")
    @RequestMapping(value = "/getHotServiceByServiceType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getHotServiceByServiceType(Integer precision, Integer limit,
                                                       Long strTime,
                                                       Long endTime) {
        // limit, strTime and endTime are forwarded in the same order as received, after precision.
        // Three of the four are numeric wrappers that arrive as null when absent.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            Map<String, Object> map = statisticsService.getHotServiceByServiceType(precision, limit, strTime, endTime);
            responseDataBase.put("data", map);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("异常监控—查询今日异常")
    @RequestMapping(value = "/queryExceptionByNow", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryExceptionByNow() {
        // Takes no input, so the client cannot choose which day is meant; only the service fixes
        // the time range.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", statisticsService.queryExceptionByNow());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("异常监控—查询累积异常")
    @RequestMapping(value = "/queryExceptionChat", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryExceptionChat(Long times) {
        // times is the only input and is passed through as a nullable Long.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", statisticsService.queryExceptionChat(times));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("异常监控—查询异常类型")
    @RequestMapping(value = "/queryExceptionType", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryExceptionType() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", statisticsService.queryExceptionType());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * The handler receives times, size, type but calls queryExceptionListSort(size, type, times).
     * size and type are both Integer, so the compiler would not catch a swap, and this order must
     * be kept in step with the service signature.
     */
    @ApiOperation("异常监控—查询异常排名")
    @ApiImplicitParam(name = "type", value = "0.异常服务 1.异常用户 2.异常应用", dataTypeClass = String.class)
    @RequestMapping(value = "/queryExceptionSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryExceptionSort(Long times, Integer size, Integer type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", statisticsService.queryExceptionListSort(size, type, times));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("黑白名单——增加")
    @RequestMapping(value = "/addRoll", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getRoll(AccessRoll accessRoll) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", accessRollService.addRoll(accessRoll));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    @ApiOperation("黑白名单——删除")
    @RequestMapping(value = "/deleteRoll", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteRoll(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            accessRollService.delete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    @ApiOperation("信息查询——今日访问以及总访问量")
    @RequestMapping(value = "/queryAccesscount", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAccesscount(Integer type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            responseDataBase.put("data", statisticsService.queryAccesscount(type));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

}

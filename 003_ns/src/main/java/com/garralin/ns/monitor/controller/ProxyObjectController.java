/*
 * REST endpoints under /proxyObject that manage which services an object is authorized to reach
 * through the proxy, handing all storage, token and URL work to ProxyObjectService,
 * ProxyTokenService and ProxyUtil. Each JSON endpoint builds a response wrapper and calls one
 * service method. On any exception it logs it and marks the wrapper failed with the exception
 * message, so errors reach the client as a normal response body rather than an HTTP error status.
 * The configured proxyUrl is passed into the service URL builders, both for single lookups and for
 * every row of the Excel export. exportExcel alone streams an xlsx file straight to the servlet
 * response instead of returning a wrapper.
 */
package com.garralin.ns.monitor.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.dto.ProxyObjectExportDto;
import com.garralin.ns.monitor.dto.ProxyObjectLimit;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.monitor.service.ProxyObjectService;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.utils.ProxyUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务代理对象接口")
@RestController
@RequestMapping("/proxyObject")
public class ProxyObjectController {

    private static final Logger log = LoggerFactory.getLogger(ProxyObjectController.class);
    @Resource
    ProxyObjectService proxyObjectService;
    @Resource
    ProxyTokenService proxyTokenService;
    /**
     * Base proxy address handed to queryProxyURLByServiceId and queryProxyURL2; when
     * share.proxy.url is not configured, the default written after the colon in the placeholder is
     * used.
     */
    @Value("${share.proxy.url: }")
    private String proxyUrl;

    /**
     * Paged list of one object's proxy entries. objectId, objectType, page and size are required;
     * the filter, sort and service-name text are optional and default to empty strings.
     */
    @ApiOperation("查询代理服务对象列表")
    @RequestMapping(value = "/list", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse listProxyObject(HttpServletRequest request,
                                        @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                        @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                        @RequestParam(value = "serviceName", required = false, defaultValue = "") String serviceName,
                                        @RequestParam("objectId") String objectId,
                                        @RequestParam("objectType") Integer objectType,
                                        @RequestParam(value = "page", required = true) Integer page,
                                        @RequestParam(value = "size", required = true) Integer size) {

        RowsResponse<ProxyObject> response = new RowsResponse<>();

        try {
            // An empty sort is replaced with an ascending creation-time sort, so the service
            // always receives a sort expression. exportExcel applies the same default, so an
            // export without a sort lists rows in the same order as this list.
            if (StrUtil.isEmpty(sortParam)){
                sortParam = "SORT_createtime_ASC";
            }
            IPage<ProxyObject> objectList = proxyObjectService.queryAllProxyObjectByObject(objectId, objectType, filterParam, sortParam, serviceName, page, size);
            // Rows hold only the requested page, while total is the count across all pages, which
            // lets the client build its pager.
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // On failure rows and total stay unset and the message carries the exception text.
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * Authorizes several services for one object in one call. serviceIds is passed to the service
     * as one unparsed string, and the literal 2 is always sent in the fourth argument slot, so
     * callers cannot choose that value. proxyObjectLimit is bound from the remaining form fields.
     */
    @ApiOperation("批量授权服务")
    @PostMapping(value = "/batchEmpower", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addProxyObject(HttpServletRequest request,
                                       @RequestParam("objectId") String objectId,
                                       @RequestParam("objectName") String objectName,
                                       @RequestParam("objectType") Integer objectType,
                                       @RequestParam("serviceIds") String serviceIds,
                                       @ModelAttribute ProxyObjectLimit proxyObjectLimit) {

        BaseResponse response = new BaseResponse();

        try {
            proxyObjectService.batchAddProxyObject(objectId, objectName, objectType, 2,serviceIds, proxyObjectLimit);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("删除服务代理")
    @PostMapping(value = "/batchDelete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse batchDelete(HttpServletRequest request,
                                    @RequestParam("ids") String ids) {

        BaseResponse response = new BaseResponse();

        try {
            // ids is forwarded as a single raw string; the service decides how to split it.
            proxyObjectService.batchDeleteProxyObject(ids);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * The request parameter is spelled enbale, so clients must send that exact name or Spring
     * rejects the required boolean.
     */
    @ApiOperation("修改代理状态")
    @PostMapping(value = "/toggleEnable", produces = {"application/json;charset=UTF-8"})
    public BaseResponse toggleEnable(HttpServletRequest request,
                                     @RequestParam("ids") String ids,
                                     @RequestParam("enbale") boolean enbale) {

        BaseResponse response = new BaseResponse();

        try {
            proxyObjectService.toggleProxyObjectEnable(ids, enbale);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("授权服务")
    @PostMapping(value = "/addOne", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addProxyObject(HttpServletRequest request,
                                       @ModelAttribute ProxyObject proxyObject) {

        BaseResponse response = new BaseResponse();

        try {
            // authway is read from the bound form object and passed again as a separate argument,
            // so it must be present in the submitted fields.
            proxyObjectService.saveOneProxyObject(proxyObject.getAuthway(), proxyObject);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
    @ApiOperation("服务授权")
    @PostMapping(value = "/savelimit", produces = {"application/json;charset=UTF-8"})
    public BaseResponse savelimit(HttpServletRequest request, @RequestParam("ids") String ids,
                                  @ModelAttribute ProxyObjectLimit proxyObjectLimit) {

        BaseResponse response = new BaseResponse();

        try {
            // Applies one set of limit parameters to every entry named in the raw ids string.
            proxyObjectService.saveLimitParams(ids, proxyObjectLimit);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation("获取token")
    @GetMapping(value = "/getToken", produces = {"application/json;charset=UTF-8"})
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objectId", value = "对象id", required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "type", value = "类型(0 临时 1.用户 2应用)", required = true, dataTypeClass = Integer.class)
    })
    public BaseResponse getToken(HttpServletRequest request,
                                 @RequestParam("objectId") String objectId, @RequestParam("type") int type) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // Maps type to a token model: 1 gives User, 2 gives application, and every other
            // value, including 0 or an out-of-range 7, falls back to temp. fetchToken is then
            // called with an empty second argument and false.
            TokenModel model = TokenModel.temp;
            if (type == 1) {
                model = TokenModel.User;
            } else if (type == 2) {
                model = TokenModel.application;
            }
            String token = proxyTokenService.fetchToken(objectId, "", model, false);
            response.setData(token);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("获取代理地址")
    @PostMapping(value = "/queryProxyURLByServiceId", produces = {"application/json;charset=UTF-8"})
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objectId", value = "对象id", required = true, dataTypeClass = String.class)
    })
    public BaseResponse queryProxyURLByServiceId(HttpServletRequest request,
                                                 @RequestParam("objectId") String objectId) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {

            // Builds the address through the service using the configured proxyUrl as base.
            String url = proxyObjectService.queryProxyURLByServiceId(proxyUrl, objectId);
            response.setData(url);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("获取代理地址")
    @PostMapping(value = "/queryProxyURL", produces = {"application/json;charset=UTF-8"})
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objectId", value = "对象id", required = true, dataTypeClass = String.class)
    })
    public BaseResponse queryProxyURL(HttpServletRequest request,
                                      @RequestParam("objectId") String objectId) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {

            // Calls the same queryProxyURL2 service method that exportExcel uses per row, so this
            // endpoint returns the URL string whose shape exportExcel parses.
            String url = proxyObjectService.queryProxyURL2(proxyUrl, objectId);
            response.setData(url);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("获取代理地址2(通过代理服务接口获取)")
    @PostMapping(value = "/queryProxyURL2", produces = {"application/json;charset=UTF-8"})
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objectId", value = "对象id", required = true, dataTypeClass = String.class)
    })
    public BaseResponse queryProxyURL2(HttpServletRequest request,
                                       @RequestParam("objectId") String objectId) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {

            // Unlike the two endpoints above, this one uses the static ProxyUtil lookup and does
            // not pass the configured proxyUrl.
            String url = ProxyUtil.queryProxyURLByObjectId(objectId);
            response.setData(url);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }



    @ApiOperation("服务更新通知")
    @PostMapping(value = "/updateService", produces = {"application/json;charset=UTF-8"})
    public BaseResponse updateService(HttpServletRequest request,
                                      String sid) {

        BaseResponse response = new BaseResponse();

        try {

            proxyObjectService.updateProxyRoute(sid);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    @ApiOperation("导出代理对象Excel")
    @PostMapping(value = "/exportExcel", produces = {"application/json;charset=UTF-8"})
    @ApiImplicitParams({
            @ApiImplicitParam(name = "objectId", value = "对象id", required = true, dataTypeClass = String.class),
            @ApiImplicitParam(name = "objectType", value = "对象类型", required = true, dataTypeClass = Integer.class),
            @ApiImplicitParam(name = "filterParam", value = "过滤参数", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "sortParam", value = "排序参数", required = false, dataTypeClass = String.class),
            @ApiImplicitParam(name = "serviceName", value = "服务名称", required = false, dataTypeClass = String.class)
    })
    public void exportExcel(HttpServletRequest request,
                            HttpServletResponse response,
                            @RequestParam("objectId") String objectId,
                            @RequestParam("objectType") Integer objectType,
                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                            @RequestParam(value = "serviceName", required = false, defaultValue = "") String serviceName) {

        // The export takes the same filters as the list but no page or size, so all matching rows
        // are exported in one file.
        try {
            if (StrUtil.isEmpty(sortParam)){
                sortParam = "SORT_createtime_ASC";
            }

            List<ProxyObject> proxyObjectList = proxyObjectService.queryExportData(objectId, objectType,
                    filterParam, sortParam, serviceName);

            List<ProxyObjectExportDto> exportList = new ArrayList<>();
            // Serial numbers start at 1 and rise by one per row in query order, independent of any
            // stored id.
            int serialNumber = 1;

            for (ProxyObject proxyObject : proxyObjectList) {
                ProxyObjectExportDto exportDto = new ProxyObjectExportDto();
                exportDto.setSerialNumber(serialNumber++);
                exportDto.setServiceid(proxyObject.getServiceid());
                exportDto.setToken(proxyObject.getToken());
                exportDto.setServicename(proxyObject.getServicename());
                exportDto.setServicetype(proxyObject.getServicetype());
                exportDto.setIpscope(proxyObject.getIpscope());
                exportDto.setExpiretime(proxyObject.getExpiretime());

                // 设置状态
                exportDto.setStatus(proxyObject.getStatus() == 1 ? "可用" : "不可用");

                // 设置授权类型
                String authTypeStr = "";
                // A null authtype leaves the column empty. 0, 1 and 2 map to user, department and
                // application, and any other number is labelled unknown.
                if (proxyObject.getAuthtype() != null) {
                    switch (proxyObject.getAuthtype()) {
                        case 0:
                            authTypeStr = "用户";
                            break;
                        case 1:
                            authTypeStr = "部门";
                            break;
                        case 2:
                            authTypeStr = "应用";
                            break;
                        default:
                            authTypeStr = "未知";
                            break;
                    }
                }
                exportDto.setAuthtype(authTypeStr);

                // 获取代理URL和Token信息
                if (StrUtil.isNotBlank(proxyObject.getToken())) {
                    String url = proxyObjectService.queryProxyURL2(proxyUrl, proxyObject.getId());
                    if (StringUtils.isNotEmpty(url) && url.indexOf("?gk=") > -1) {
                        exportDto.setUrl(url);
                    } else if (StringUtils.isNotEmpty(url) && url.indexOf("&&") > -1) {
                        String[] datas = url.split("&&");
                        exportDto.setUrl(datas[0]);
                        exportDto.setTokenKey(datas[1]);
                        exportDto.setTokenSecret(datas[2]);
                        exportDto.setToken("-");
                    }

                    // The token id stored on the row is looked up as a ProxyToken. When that
                    // record has a non-empty key, its key and secret overwrite whatever the URL
                    // split produced, so stored token credentials take precedence.
                    ProxyToken proxyToken = proxyTokenService.getById(proxyObject.getToken());
                    if (proxyToken != null && StringUtils.isNotEmpty(proxyToken.getTokenKey())) {
                        exportDto.setTokenKey(proxyToken.getTokenKey());
                        exportDto.setTokenSecret(proxyToken.getTokenSecret());
                        exportDto.setToken("-");
                    }
                }
                exportList.add(exportDto);
            }

            // 设置响应头
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");
            // URLEncoder turns spaces into '+', which is rewritten to %20 because the filename*
            // header form expects percent-encoding.
            String fileName = URLEncoder.encode("代理对象导出", "UTF-8")
                                                .replaceAll("\\+", "%20");
            response.setHeader("Content-disposition", "attachment;filename*=utf-8''" + fileName + ".xlsx");

            // 使用EasyExcel导出
            EasyExcel.write(response.getOutputStream(), ProxyObjectExportDto.class)
                     .sheet("代理对象")
                     .doWrite(exportList);

        } catch (Exception e) {
            log.error("导出Excel失败", e);
            try {
                // On failure the same response is reused to send a JSON body with success false
                // and the exception message appended to a fixed prefix. An IOException while
                // writing it is only logged, so the client may receive no body.
                response.setContentType("application/json;charset=UTF-8");
                response.getOutputStream().write(("{\"success\":false,\"message\":\"导出失败：" + e.getMessage() + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
            } catch (IOException ioException) {
                log.error("写入错误响应失败", ioException);
            }
        }
    }

    /**
     * 查询对象授权服务的API信息
     *
     * @param objectId 对象id
     */
    @ApiOperation("服务授权的API信息")
    @RequestMapping(value = "/routerApis", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public DataResponse<Map<String, List>> serviceApis(HttpServletRequest request,
                                                          @RequestParam("objectId") String objectId) {
        DataResponse<Map<String, List>> detailDataResponse = new DataResponse<>();
        try {
            // The map from the service is returned as the result unchanged; its keys and list
            // contents are defined by queryAllProxyRouterApis.
            Map<String,List> apis = proxyObjectService.queryAllProxyRouterApis(objectId);
            detailDataResponse.setResult(apis);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            detailDataResponse.markFailure(e.getMessage());
        }
        return detailDataResponse;
    }

}

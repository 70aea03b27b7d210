/*
 * Serves REST endpoints that list, page, add, update, delete and count shared services of several
 * kinds through UnityServiceInfoServiceImpl. Inbound DTOs become entities through
 * convertTo(RestServiceInfoDTO), which picks RestDataService, RestAnalysisService or RestService
 * from the DTO's type. Outbound entities are copied back into RestServiceInfoDTO by the private
 * convertTo. getStatInfo also combines catalog-node and proxy-authorization statistics for each
 * type. Every endpoint catches exceptions and returns them as a failure-marked response with the
 * exception message, so callers check the response flag rather than the HTTP status.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.compoment.RestServiceInfoQueryParams;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.dto.AccessStatInfo;
import com.garralin.ns.share.dto.RestServiceInfoDTO;
import com.garralin.ns.share.dto.RestStatInfo;
import com.garralin.ns.share.entity.RestAnalysisService;
import com.garralin.ns.share.entity.RestDataService;
import com.garralin.ns.share.entity.RestService;
import com.garralin.ns.share.entity.RestServiceCatalog;
import com.garralin.ns.share.entity.RestServiceInfo;
import com.garralin.ns.share.entity.RestServiceStatInfo;
import com.garralin.ns.share.service.IRestServiceCatalogNodeService;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.share.service.IRestServiceUserCollectionService;
import com.garralin.ns.share.service.impl.UnityServiceInfoServiceImpl;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "服务管理")
@RestController
@RequestMapping("restServiceController")
public class RestServiceController {

    private final Logger logger = LoggerFactory.getLogger(RestServiceGroupController.class);

    /**-----------------  服务相关 ---------------------------------*/
    @Resource
    private UnityServiceInfoServiceImpl unityServiceInfoService;
    @Resource
    private IRestServiceUserCollectionService iRestServiceUserCollectionService;

    @Resource
    private IRestServiceCatalogNodeService iRestServiceCatalogNodeService;
    @Resource
    private IRestServiceProxyAuthorizeService iRestServiceProxyAuthorizeService;

    @Resource
    private ITokenService iTokenService;

    /**
     * Lists the services of one type in a group; groupId is optional and is passed on as null when
     * it is missing.
     */
    @ApiOperation(value = "分类查询")
    @ApiImplicitParam(name = "type", value = "服务类型：4代表数据，5代表分析服务，6代表组件服务", dataTypeClass = String.class)
    @RequestMapping(value = "/listByType.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse listByType(HttpServletRequest request, int type, String groupId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<RestServiceInfo> groups = unityServiceInfoService.searchByGroup(type, groupId);
            List<RestServiceInfoDTO> dtos = new ArrayList<>();
            // Each entity is copied into a fresh DTO, so the response never exposes the entity
            // objects themselves.
            groups.forEach(f -> dtos.add(convertTo(f)));
            response.setData(dtos);

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * The caller's user id is written into params before the query, so both the page query and the
     * statistics below run with it.
     */
    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/searchPage.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceInfoQueryParams params) {
        EasyUIResponse response = new EasyUIResponse();

        try {
            SysUser sysUser = iTokenService.getUserByToken(request, "");
            params.setUserId(sysUser.getId());
            // When the client sends no sort, the defaults are f_createtime and DESC, which puts
            // the newest records first; values the client does send are kept.
            if (StrUtil.isBlank(params.getOrder())) {
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())) {
                params.setOrderType("DESC");
            }
            //分页
            IPage<RestServiceInfo> resultPage = unityServiceInfoService.searchPage(params);
            // rows holds only the current page, while total is the count of all matching records,
            // which the paging widget needs.
            List<RestServiceInfoDTO> dtos = new ArrayList<>();
            resultPage.getRecords().forEach(f -> dtos.add(convertTo(f)));

            response.setRows(dtos);
            response.setTotal(resultPage.getTotal());

            // The statistics come from the same params as the page, so the year, xzq and
            // serviceType facets describe the whole filtered result, not just this page.
            RestServiceStatInfo restServiceStatInfo = unityServiceInfoService.getStatInfo(params);
            Map<String, Object> map = new HashMap<>();
            map.put("year", restServiceStatInfo.getYear());
            map.put("xzq", restServiceStatInfo.getXzq());
            map.put("serviceType", restServiceStatInfo.getGroups());
            response.setMap(map);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }

    /**
     * A missing ids array makes clone throw, which the catch reports as a failure.
     */
    @ApiOperation(value = "按id查询")
    @RequestMapping(value = "/searchByIds.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse searchByIds(HttpServletRequest request, int type, String[] ids) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Arrays.asList over a clone gives the service a fixed-size list backed by a copy, not
            // by the bound request array.
            List<RestServiceInfo> serviceInfos = unityServiceInfoService.searchByIds(type, Arrays.asList(ids.clone()));
            List<RestServiceInfoDTO> dtos = new ArrayList<>();
            serviceInfos.forEach(f -> dtos.add(convertTo(f)));
            response.setData(dtos);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }


    /**
     * Rejects a duplicate name before any entity is built; the name check here passes null as its
     * last argument, where update passes the record's id.
     */
    @ApiOperation(value = "增加")
    @RequestMapping(value = "/add.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse add(HttpServletRequest request, @RequestBody RestServiceInfoDTO dto) {


        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (unityServiceInfoService.checkNameExist(dto.getType(), dto.getGroupId(), dto.getName(), null)) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在", dto.getName()));
                return response;
            }

            // The DTO type decides the entity class; see convertTo(RestServiceInfoDTO).
            RestServiceInfo restServiceInfo = convertTo(dto);

            if (!unityServiceInfoService.insertOne(restServiceInfo)) {
                response.markFailure();
                response.setMessage("保存失败");
                return response;
            }
            // The id is read from the same object given to insertOne, so the caller receives
            // whatever id the insert left on it.
            response.setData(restServiceInfo.getId());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }

    /**
     * Same flow as add, but the name check also receives dto.getId(), and no data is returned on
     * success.
     */
    @ApiOperation(value = "更新")
    @RequestMapping(value = "/update.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse update(HttpServletRequest request, @RequestBody RestServiceInfoDTO dto) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (unityServiceInfoService.checkNameExist(dto.getType(), dto.getGroupId(), dto.getName(), dto.getId())) {
                response.markFailure();
                response.setMessage(String.format("名称【%s】已存在", dto.getName()));
                return response;
            }

            //更新条目
            if (!unityServiceInfoService.updateOne(convertTo(dto))) {
                response.markFailure();
                response.setMessage("更新失败");
                return response;
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }

    /**
     * The single id is wrapped in a one-element list so the same deleteByIdList path as the batch
     * delete is used.
     */
    @ApiOperation(value = "删除")
    @RequestMapping(value = "/delete.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse delete(HttpServletRequest request, int type, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<String> ids = new ArrayList<>();
            ids.add(id);
            if (unityServiceInfoService.deleteByIdList(type, ids)) {
                return response;
            }
            response.markFailure();
            response.setMessage("删除失败");
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Spring binds ids from repeated ids parameters or from one comma-separated value.
     */
    @ApiOperation(value = "批量删除")
    @RequestMapping(value = "/deleteByIds.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseObjectResponse deleteByIds(HttpServletRequest request, @RequestParam("ids") List<String> ids, int type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (unityServiceInfoService.deleteByIdList(type, ids)) {
                return response;
            }
            response.markFailure();
            response.setMessage("删除失败");
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Builds one result row per catalog entry in the JSON array. For input [{type:4,id:11}], one
     * map is added with type 4 and the three statistics for that type and catalog. Entries whose
     * type is null or empty are skipped, so they add no row.
     */
    @ApiOperation(value = "根据服务类型及默认目录id，获取对应的统计信息："+ "参数是数组对象的序列化字符串[{type:4,id:11}](可传入多个)")
    @PostMapping(value = "/getStatInfo.json", produces = "application/json;charset=UTF-8")
    public EasyUIResponse getStatInfo(HttpServletRequest request,
                                        @RequestParam("restServiceCatalogListString") String restServiceCatalogListString) {

        EasyUIResponse response = new EasyUIResponse();
        try {
            // Malformed JSON throws here, and the whole request fails with no rows.
            List<RestServiceCatalog> restServiceCatalogList = JSON.parseArray(restServiceCatalogListString,RestServiceCatalog.class);
            List<Map<String, Object>> mapList = new ArrayList<>();
            restServiceCatalogList.forEach(restServiceCatalog->{
                //防止没有type统计了所有目录
                if(ObjectUtil.isNotEmpty(restServiceCatalog.getType())) {
                    RestStatInfo statInfoByType = null;
                    // Component services take their business-classification statistics from the
                    // service table with a null id, while the other types ask the catalog-node
                    // service using the given catalog id.
                    if(EnumServiceType.getEnumByValue(restServiceCatalog.getType()) == EnumServiceType.Component){
                        statInfoByType = unityServiceInfoService.getStatInfo(restServiceCatalog.getType(), null);
                    }else {
                        statInfoByType = iRestServiceCatalogNodeService.getStatInfo(restServiceCatalog.getType(), restServiceCatalog.getId());
                    }
                    // The data classification is always counted from the service table with the
                    // catalog id, whatever the type.
                    RestStatInfo statInfoByGroup = unityServiceInfoService.getStatInfo(restServiceCatalog.getType(), restServiceCatalog.getId());
                    // Access statistics depend only on the type, so two entries with the same type
                    // get equal access figures.
                    AccessStatInfo accessStatInfo = iRestServiceProxyAuthorizeService.getStatInfo(restServiceCatalog.getType());

                    // The Chinese key strings are part of the response contract; changing them
                    // breaks clients that read these fields.
                    Map<String, Object> map = new HashMap<>(8);
                    map.put("业务分类", statInfoByType);
                    map.put("数据分类", statInfoByGroup);
                    map.put("访问统计", accessStatInfo);
                    map.put("type", restServiceCatalog.getType());
                    mapList.add(map);
                }
            });
            response.setRows(mapList);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }


    /**
     * Increments the view count of one service through addServiceView and sets a success message;
     * both id and type are required.
     */
    @ApiOperation(value = "根据服务id,增加服务的浏览量")
    @PostMapping(value = "/addServiceView", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse addServiceView(@RequestParam("id") String id,@RequestParam("type") Integer type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            unityServiceInfoService.addServiceView(id,type);
            response.setMessage("操作成功");
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Forwards an authorization change identified by token; only inDate needs conversion before
     * the call.
     */
    @ApiOperation(value = "根据服务token,同步服务的授权变更信息")
    @PostMapping(value = "/syncAuthorInfo", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse syncAuthorInfo(@RequestParam("token") String token,
                               @RequestParam("authorizerId") String authorizerId,
                               @RequestParam(value = "indate",required = false) String inDate,
                               @RequestParam(value = "ipScope",required = false) String ipScope,
                               @RequestParam(value = "frequency",required = false) String frequency) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A blank or missing indate becomes null; any other value is parsed with Hutool's
            // DateUtil.parseDate, and an unparseable string throws into the catch.
            unityServiceInfoService.syncAuthorInfo(token,authorizerId,StrUtil.isBlank(inDate) ? null : DateUtil.parseDate(inDate),ipScope,frequency);
        } catch (Exception ex) {
            // Only this endpoint prints the stack trace before building the failure response.
            ex.printStackTrace();
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * Spring's BeanUtils copies every property whose name and type match from the entity to the
     * new DTO.
     */
    private RestServiceInfoDTO convertTo(RestServiceInfo restService) {
        RestServiceInfoDTO temp = new RestServiceInfoDTO();
        BeanUtils.copyProperties(restService, temp);
        return temp;
    }

    /**
     * Returns null for any type other than Data, Analysis or Component. If getEnumByValue returns
     * null, the switch on that null throws a NullPointerException, which the calling endpoint
     * reports as a failure.
     */
    public RestServiceInfo convertTo(RestServiceInfoDTO dto) {

        EnumServiceType serviceType = EnumServiceType.getEnumByValue(dto.getType());
        switch (serviceType) {
            case Data:
                RestDataService dataService = new RestDataService();
                // Each branch copies the DTO's matching properties into an entity of the subclass
                // that belongs to that type.
                BeanUtils.copyProperties(dto, dataService);
                return dataService;
            case Analysis:
                RestAnalysisService analysisService = new RestAnalysisService();
                BeanUtils.copyProperties(dto, analysisService);
                return analysisService;
            case Component:
                RestService restService = new RestService();
                BeanUtils.copyProperties(dto, restService);
                return restService;
            default:
                return null;
        }
    }
}

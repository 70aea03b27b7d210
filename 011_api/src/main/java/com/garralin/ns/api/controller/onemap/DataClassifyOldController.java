/*
 * Spring MVC endpoints under /dataClassify that query and edit data-classification entries:
 * catalog tree nodes and the resource records beneath them. Read handlers build filter strings of
 * the form "Q_field_type_OP=value" joined by ";" plus sort strings like "SORT_sort_ASC", and pass
 * them to DataClassifyService. Several read handlers then look up map-service records in
 * BizMapSvrService by each entry's mapserviceid and copy apply state, count, area and type onto
 * the matching entries before returning them. Write handlers either return a BaseResponse or
 * serialize one with Gson straight to the servlet writer. The weight handlers adjust entries and
 * their linked hot tags in the same request.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.document.service.impl.FileService;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.service.sharedservice.BizMapSvrService;
import com.garralin.ns.sys.dao.cfg.DataClassifyRepository;
import com.garralin.ns.sys.domain.cfg.DataClassify;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.service.impl.cfg.DataClassifyHotTagsService;
import com.garralin.ns.sys.service.impl.cfg.DataClassifyService;
import com.garralin.ns.sys.service.impl.cfg.HotTagsService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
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
import org.springframework.web.multipart.MultipartFile;

/**
 * Each handler runs its service calls inside a try block and turns any exception into a failure
 * response carrying the exception message, so a failed query or save reaches the client as a
 * response body rather than an error page.
 */
@Api(tags = "数据资源管理(旧)")
@Controller
@RequestMapping("/dataClassify")
public class DataClassifyOldController extends BaseController {
    /**
     * Used only by submitDataPic to load an entry by id; a missing id yields null through orElse,
     * which that handler reports as a failure.
     */
    @Resource
    private DataClassifyRepository dataClassifyRepository;
    /**
     * Stores uploaded image files and supplies the configured "fileResource" root that
     * submitDataPic prefixes onto the stored path to form the image URL.
     */
    @Autowired
    private FileService fileService;
    @Autowired
    private DataClassifyService dataClassifyService;
    /**
     * Together with hotTagsService below, used only by the two weight handlers: this one maps
     * entry ids to their hot tag ids, and hotTagsService raises or lowers the weight of those
     * tags.
     */
    @Autowired
    private DataClassifyHotTagsService dataClassifyHotTagsService;
    @Autowired
    private HotTagsService hotTagsService;

    /**
     * Supplies map-service records whose id equals an entry's mapserviceid, plus the share-type
     * enrichment used by searchDataClassifyPage.
     */
    @Autowired
    private BizMapSvrService  bizMapSvrService;

    /**
     * Resolves the calling user from the request; listByGxfw and listAllDataByFwgx pass that
     * user's id to the map-service query, and searchDataClassifyPage asks for it only when isToken
     * is true.
     */
    @Autowired
    private TokenServiceImpl tokenService;

    /**
     * Returns the classification tree for the filter, ordered by the sort field ascending. When
     * type is non-blank, each top-level node returned by queryTreeByFilter gets a count equal to
     * the number of rows queryAllDataById finds under it with the level-3 filter below; when type
     * is blank the tree is returned without counts.
     */
    @ApiOperation(value = "查询资源树")
    @RequestMapping(value = "/listTree.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request,
                                 @RequestParam(value = "filterParam", required = false) String filterParam,
                                 @RequestParam(value = "type", required = false) String type
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            //1、按条件查询资源分类树
            List<DataClassify> catalogs = dataClassifyService.queryTreeByFilter(filterParam, sortParam);
            //2、查询表资源表
            StringBuffer filter = new StringBuffer(";Q_level_N_EQ=3");
            if ("share".equals(type)) {
                filter.append(";Q_type_N_EQ=2");
            } else if ("depot".equals(type)) {
                filter.append(";Q_type_N_EQ=1");
            }
            List<DataClassify> dataList;
            long count;
            //3、给资源分类赋值个数信息
            List<DataClassify> tempList = new ArrayList<>();
            if (StrUtil.isNotBlank(type)) {
                // One service query per node, so the cost grows with the number of nodes returned;
                // each node's count overwrites whatever count it already carried.
                for (int i = 0; i < catalogs.size(); i++) {
                    String id = catalogs.get(i).getId();
                    dataList = dataClassifyService.queryAllDataById(id, filter.toString(), sortParam);
                    count = dataList.size();
                    catalogs.get(i).setCount(count);
                }
            }
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Flat list of entries for the filter, either below the given id or across all entries, sorted
     * by the sort field ascending.
     */
    @ApiOperation(value = "查询资源列表")
    @RequestMapping(value = "/list.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listNoTree(HttpServletRequest request,
                                   @RequestParam(value = "filterParam", required = false) String filterParam,
                                   @RequestParam(value = "id", required = false) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<DataClassify> catalogs = new ArrayList<>();
            // This is a null test, not a blank test, so an id sent as an empty string still takes
            // the queryAllDataById branch.
            if (ObjectUtil.isNotNull(id)) {
                catalogs = dataClassifyService.queryAllDataById(id, filterParam, sortParam);
            } else {
                catalogs = dataClassifyService.queryByFilter(filterParam, sortParam);
            }
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Same as list.json without an id: a flat filtered list from queryByFilter, sorted by the sort
     * field ascending, with no tree structure or counts.
     */
    @ApiOperation(value = "按业务查询资源列表")
    @RequestMapping(value = "/listByYw.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByYw(HttpServletRequest request,
                                   @RequestParam(value = "filterParam", required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<DataClassify> catalogs = dataClassifyService.queryByFilter(filterParam, sortParam);

            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Lists entries for the filter, optionally below an id, narrowed by year and service type,
     * then overlays the current user's map-service records on each entry whose mapserviceid
     * matches. The caller may supply its own sort; a blank sort falls back to the sort field
     * ascending.
     */
    @ApiOperation(value = "按更新范围查询资源列表")
    @RequestMapping(value = "/listByGxfw.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listByGxfw(HttpServletRequest request,
                                   @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                   @RequestParam(value="sortParam",required=false,defaultValue = "") String sortParam,
                                   @RequestParam(value = "id", required = false) String id,
                                   @RequestParam(value = "year", required = false) Integer year,
                                   @RequestParam(value = "svrtype", required = false) String svrtype) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The user is resolved before any query because its id scopes the map-service lookup
            // further down.
            SysUser sysUser = tokenService.getUserByToken(request,null);
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_sort_ASC";
            }
            List<DataClassify> catalogs = new ArrayList<>();
            //按年份和服务类型检索
            if (ObjectUtil.isNotNull(year)) {
                // Conditions are appended to whatever filter the caller sent; with an empty
                // filter, year 2020 and svrtype "x", the result is
                // ";Q_year_N_EQ=2020;Q_datatype_S_EQ=x".
                filterParam += ";Q_year_N_EQ=" + year;
            }
            if(ObjectUtil.isNotNull(svrtype)){
                filterParam += ";Q_datatype_S_EQ=" + svrtype;
            }

            if (ObjectUtil.isNotNull(id)) {
                catalogs = dataClassifyService.queryAllDataById(id, filterParam, sortParam);
            } else {
                catalogs = dataClassifyService.queryByFilter(filterParam, sortParam);
            }

            // Collects the map-service ids of all returned entries; entries with ids "a" and "b"
            // give "a,b," with a trailing comma, which becomes "Q_id_S_IN=a,b," for the service
            // query.
            StringBuffer mapIds = new StringBuffer();
            for (DataClassify dataClassify : catalogs) {
                if (ObjectUtil.isNotNull(dataClassify.getMapserviceid())) {
                    mapIds.append(dataClassify.getMapserviceid() + ",");
                }
            }
            // An empty buffer means no entry references a map service, so the lookup is skipped
            // and the entries are returned unchanged.
            if (ObjectUtil.isNotNull(mapIds) && ObjectUtil.isNotEmpty(mapIds)) {
                filterParam = "Q_id_S_IN=" + mapIds.toString();
                sortParam = "SORT_createtime_DESC";
                // The filter and sort variables are reused for the service query, which is ordered
                // by creation time newest first.
                List<BizMapService> bizMapServices = bizMapSvrService.queryApplyServices(sysUser.getId(), filterParam, sortParam);
                if(ObjectUtil.isNotNull(bizMapServices)){
                    // Every entry is compared with every service record; when several records
                    // share an id, each match overwrites the previous one, so the last record in
                    // list order, which under this sort is the oldest, decides the final values.
                    for (int i = 0; i < catalogs.size(); i++) {
                        for (int j = 0; j < bizMapServices.size(); j++) {
                            if (StringUtils.isNotBlank(catalogs.get(i).getMapserviceid())
                                    && StringUtils.isNotBlank(bizMapServices.get(j).getId())
                                    && catalogs.get(i).getMapserviceid().equals(bizMapServices.get(j).getId())) {
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getApply())){
                                    catalogs.get(i).setState(bizMapServices.get(j).getApply().getState());
                                    //判断是否过期
                                    Date expireTime = bizMapServices.get(j).getApply().getExpireTime();
                                    // The copied state is replaced with -5 when it is not 3 and
                                    // the expiry time is at or before now; an entry in state 3, or
                                    // one with no expiry time, keeps the copied state.
                                    if(catalogs.get(i).getState()!=3&&ObjectUtil.isNotNull(expireTime)&&(expireTime.getTime()<=System.currentTimeMillis())){
                                        //过期
                                        catalogs.get(i).setState(-5);
                                    }
                                }
                                // These fields are copied on every id match, even when the record
                                // has no apply object; datatype is overwritten only when the
                                // record has a service type.
                                catalogs.get(i).setCount(bizMapServices.get(j).getCount());
                                catalogs.get(i).setArea(bizMapServices.get(j).getXzqmc());
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getServicetype())){
                                    catalogs.get(i).setDatatype(bizMapServices.get(j).getServicetype().toString());
                                }
                                //增加服务详情
                                catalogs.get(i).setBizMapService(JSON.toJSONString(bizMapServices.get(j)));
                            }
                        }
                    }
                }
            }
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }



    /**
     * Same flow as listByGxfw, but without resolving a user: map-service records come from
     * queryApplyServices2 using only the id filter. Matching records are not serialized into the
     * entries.
     */
    @ApiOperation(value = "免登录查询服务数据。不登录时没有token和用户信息，不根据用户而是直接查询服务列表 ")
    @RequestMapping(value = "/noLoginListByGxfw.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse noLoginListByGxfw(HttpServletRequest request,
                                   @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                   @RequestParam(value="sortParam",required=false,defaultValue = "") String sortParam,
                                   @RequestParam(value = "id", required = false) String id,
                                   @RequestParam(value = "year", required = false) Integer year,
                                   @RequestParam(value = "svrtype", required = false) String svrtype) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_sort_ASC";
            }
            List<DataClassify> catalogs = new ArrayList<>();
            //按年份和服务类型检索
            if (ObjectUtil.isNotNull(year)) {
                filterParam += ";Q_year_N_EQ=" + year;
            }
            if(ObjectUtil.isNotNull(svrtype)){
                filterParam += ";Q_datatype_S_EQ=" + svrtype;
            }

            if (ObjectUtil.isNotNull(id)) {
                catalogs = dataClassifyService.queryAllDataById(id, filterParam, sortParam);
            } else {
                catalogs = dataClassifyService.queryByFilter(filterParam, sortParam);
            }

            StringBuffer mapIds = new StringBuffer();
            for (DataClassify dataClassify : catalogs) {
                if (ObjectUtil.isNotNull(dataClassify.getMapserviceid())) {
                    mapIds.append(dataClassify.getMapserviceid() + ",");
                }
            }
            if (ObjectUtil.isNotNull(mapIds) && ObjectUtil.isNotEmpty(mapIds)) {
                filterParam = "Q_id_S_IN=" + mapIds.toString();
                sortParam = "SORT_createtime_DESC";
                // No user id is passed here, so the state and expiry values come from whatever
                // apply data queryApplyServices2 attaches to each record.
                List<BizMapService> bizMapServices = bizMapSvrService.queryApplyServices2(filterParam, sortParam);
                if(ObjectUtil.isNotNull(bizMapServices)){
                    for (int i = 0; i < catalogs.size(); i++) {
                        for (int j = 0; j < bizMapServices.size(); j++) {
                            // Matching only requires the two ids to be non-null and equal; as in
                            // listByGxfw, a later matching record overwrites an earlier one.
                            if (ObjectUtil.isNotNull(catalogs.get(i).getMapserviceid())
                                    && ObjectUtil.isNotNull(bizMapServices.get(j).getId())
                                    && catalogs.get(i).getMapserviceid().equals(bizMapServices.get(j).getId())) {
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getApply())){
                                    catalogs.get(i).setState(bizMapServices.get(j).getApply().getState());
                                    //判断是否过期
                                    Date expireTime = bizMapServices.get(j).getApply().getExpireTime();
                                    if(catalogs.get(i).getState()!=3&&ObjectUtil.isNotNull(expireTime)&&(expireTime.getTime()<=System.currentTimeMillis())){
                                        //过期
                                        catalogs.get(i).setState(-5);
                                    }
                                }
                                catalogs.get(i).setCount(bizMapServices.get(j).getCount());
                                catalogs.get(i).setArea(bizMapServices.get(j).getXzqmc());
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getServicetype())){
                                    catalogs.get(i).setDatatype(bizMapServices.get(j).getServicetype().toString());
                                }
                            }
                        }
                    }
                }
            }
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns every entry below id for the caller's filter, optionally narrowed by data type and
     * year; both filterParam and id must be non-blank.
     */
    @ApiOperation(value = "查询所有数据")
    @RequestMapping(value = "/listAllData.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listAllData(HttpServletRequest request,
                                    @RequestParam(value = "filterParam", required = true) String filterParam,
                                    @RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "dataType", required = false) String dataType,
                                    @RequestParam(value = "year", required = false) String year) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            // A blank filter or id is rejected with an exception, which the catch below turns into
            // a failure response carrying that message.
            if (StringUtils.isBlank(filterParam) || StringUtils.isBlank(id)) {
                throw new Exception("查询参数为空");
            }

            String sortParam = "SORT_sort_ASC";
            // The data type condition is appended before the year here, the reverse of the other
            // handlers; dataType "x" and year "2020" give
            // "...;Q_datatype_S_EQ=x;Q_year_N_EQ=2020".
            if (ObjectUtil.isNotNull(dataType)) {
                filterParam += ";Q_datatype_S_EQ=" + dataType;
            }
            if (ObjectUtil.isNotNull(year)) {
                filterParam += ";Q_year_N_EQ=" + year;
            }
            List<DataClassify> catalogs = dataClassifyService.queryAllDataById(id, filterParam, sortParam);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Like listByGxfw restricted to one id: entries below id, narrowed by year and service type,
     * with the current user's map-service records merged in, including the serialized record.
     */
    @ApiOperation(value = "查询所有数据")
    @RequestMapping(value = "/listAllDataByFwgx.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listAllDataByFwgx(HttpServletRequest request,
                                    @RequestParam(value = "filterParam", required = true) String filterParam,
                                    @RequestParam(value = "id", required = false) String id,
                                    @RequestParam(value = "year", required = false) Integer year,
                                    @RequestParam(value = "svrtype", required = false) String svrtype
                                         ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request, null);

            // Although id is declared optional, a blank id fails here, so this endpoint always
            // needs both id and filterParam. The user lookup runs before this check.
            if (StringUtils.isBlank(filterParam) || StringUtils.isBlank(id)) {
                throw new Exception("查询参数为空");
            }
            String sortParam = "SORT_sort_ASC";
            //按年份和服务类型检索
            if (ObjectUtil.isNotNull(year)) {
                filterParam += ";Q_year_N_EQ=" + year;
            }
            if(ObjectUtil.isNotNull(svrtype)){
                filterParam += ";Q_datatype_S_EQ=" + svrtype;
            }

            List<DataClassify> catalogs = dataClassifyService.queryAllDataById(id, filterParam, sortParam);

            StringBuffer mapIds = new StringBuffer();
            for (DataClassify dataClassify : catalogs) {
                if (ObjectUtil.isNotNull(dataClassify.getMapserviceid())) {
                    mapIds.append(dataClassify.getMapserviceid() + ",");
                }
            }
            if (ObjectUtil.isNotNull(mapIds) && ObjectUtil.isNotEmpty(mapIds)) {
                filterParam = "Q_id_S_IN=" + mapIds.toString();
                sortParam = "SORT_createtime_DESC";
                List<BizMapService> bizMapServices = bizMapSvrService.queryApplyServices(sysUser.getId(), filterParam, sortParam);
                if(ObjectUtil.isNotNull(bizMapServices)){
                    for (int i = 0; i < catalogs.size(); i++) {
                        for (int j = 0; j < bizMapServices.size(); j++) {
                            if (ObjectUtil.isNotNull(catalogs.get(i).getMapserviceid()) && ObjectUtil.isNotNull(bizMapServices.get(j).getId()) && catalogs.get(i).getMapserviceid().equals(bizMapServices.get(j).getId())) {
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getApply())){
                                    catalogs.get(i).setState(bizMapServices.get(j).getApply().getState());
                                    //判断是否过期
                                    Date expireTime = bizMapServices.get(j).getApply().getExpireTime();
                                    if(catalogs.get(i).getState()!=3&&ObjectUtil.isNotNull(expireTime)&&(expireTime.getTime()<=System.currentTimeMillis())){
                                        //过期
                                        catalogs.get(i).setState(-5);
                                    }
                                }
                                catalogs.get(i).setCount(bizMapServices.get(j).getCount());
                                catalogs.get(i).setArea(bizMapServices.get(j).getXzqmc());
                                if(ObjectUtil.isNotNull(bizMapServices.get(j).getServicetype())){
                                    catalogs.get(i).setDatatype(bizMapServices.get(j).getServicetype().toString());
                                }
                                //增加服务详情
                                catalogs.get(i).setBizMapService(JSON.toJSONString(bizMapServices.get(j)));
                            }
                        }
                    }
                }
            }
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Saves the posted entry through saveOne and writes the JSON result itself; unlike addServices
     * and addOne, it does not stamp a registration time.
     */
    @ApiOperation(value = "新增目录")
    @RequestMapping(value = "/addClassify.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void addClassify(HttpServletResponse httpResponse, @ModelAttribute DataClassify rsClassify) {
        BaseResponse response = new BaseResponse();
        try {
            dataClassifyService.saveOne(rsClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            // The body is written by hand because the method returns void; a failure while writing
            // is only logged at debug level, so the client may then get an empty body.
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    /**
     * Stamps the posted entry with the current time as its registration time, then saves it
     * through the service's addServices path; the outcome is written as Gson JSON in the same way
     * as addClassify.
     */
    @ApiOperation(value = "新增服务")
    @RequestMapping(value = "/addServices.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "新增数据分类", opType = OpLog.OpType.add)
    public void addServices(HttpServletResponse httpResponse, @ModelAttribute DataClassify rsClassify) {
        BaseResponse response = new BaseResponse();
        try {
            rsClassify.setRegistertime(new Date());
            dataClassifyService.addServices(rsClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    /**
     * Same sequence as addServices but saves through the service's addOne; both are recorded with
     * the same operation-log name.
     */
    @ApiOperation(value = "新增数据分类")
    @RequestMapping(value = "/addOne.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "新增数据分类", opType = OpLog.OpType.add)
    public void addOne(HttpServletResponse httpResponse, @ModelAttribute DataClassify rsClassify) {
        BaseResponse response = new BaseResponse();
        try {
            rsClassify.setRegistertime(new Date());
            dataClassifyService.addOne(rsClassify);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    /**
     * Renames an existing entry, or for a type 1, level 3 entry updates its descriptive fields.
     * The stored entry must exist, the new name must be non-empty, and no other entry may already
     * use that name under the same parent, level and type.
     */
    @ApiOperation(value = "修改数据分类")
    @RequestMapping(value = "/updateClassify.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "修改数据分类", opType = OpLog.OpType.update)
    public void updateClassify(HttpServletResponse httpResponse, @ModelAttribute DataClassify rsClassify) {
        BaseResponse response = new BaseResponse();
        try {
            // The stored entry is loaded by id, and its pid, level and type are what the
            // uniqueness check uses, not the posted values.
            DataClassify dataClassify = dataClassifyService.findOne(rsClassify.getId());
            if (ObjectUtil.isEmpty(dataClassify)) {
                String message = "名称为【" + rsClassify.getName() + "】数据分类不存在!";
                throw new Exception(message);
            }
            if (ObjectUtil.isEmpty(rsClassify.getName())) {
                String message = "名称不能为空!";
                throw new Exception(message);
            }
            // For name "Roads", id "42", pid "p1", level 3 and type 1 the count filter is
            // "Q_name_S_EQ=Roads;Q_id_S_NE=42;Q_pid_S_EQ=p1;Q_level_N_EQ=3;Q_type_N_EQ=1"; the NE
            // term keeps the entry from conflicting with its own current name.
            String filterParam = "Q_name_S_EQ=" + rsClassify.getName() + ";Q_id_S_NE=" + dataClassify.getId();
            if (StringUtils.isNotBlank(dataClassify.getPid())) {
                filterParam += ";Q_pid_S_EQ=" + dataClassify.getPid();
            }
            if (ObjectUtil.isNotEmpty(dataClassify.getLevel())) {
                filterParam += ";Q_level_N_EQ=" + dataClassify.getLevel();
            }
            if (ObjectUtil.isNotEmpty(dataClassify.getType())) {
                filterParam += ";Q_type_N_EQ=" + dataClassify.getType();
            }
            long nameCount = dataClassifyService.count(filterParam);
            if (nameCount > 0) {
                String message = "同一级目录下名称不能重复，名称【" + rsClassify.getName() + "】已存在!";
                throw new Exception(message);
            }

            // For type 1 at level 3 the listed posted fields are copied onto the loaded entry and
            // saved whole, so fields not listed keep their stored values. Every other entry gets
            // only its name changed through updateNameAndDataClassById, which also receives the
            // level.
            if (dataClassify.getType() == 1 && dataClassify.getLevel() == 3) {
                dataClassify.setName(rsClassify.getName());
                dataClassify.setSrid(rsClassify.getSrid());
                dataClassify.setYear(rsClassify.getYear());
                dataClassify.setDatatype(rsClassify.getDatatype());
                dataClassify.setArea(rsClassify.getArea());
                dataClassify.setDes(rsClassify.getDes());
                dataClassify.setYsjinfo(rsClassify.getYsjinfo());
                dataClassifyService.save(dataClassify);
            } else {
                dataClassifyService.updateNameAndDataClassById(rsClassify.getName(), dataClassify.getId(), dataClassify.getLevel());
            }

        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    /**
     * Returns the entry with the given id, wrapped in the response data.
     */
    @ApiOperation(value = "按ID查询")
    @RequestMapping(value = "/findById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findDictValueById(HttpServletRequest request, @RequestParam(value = "id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            DataClassify rsClassify = dataClassifyService.findOne(id);
            response.setData(rsClassify);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Deletes the entry by id through the service; the response carries no data.
     */
    @ApiOperation(value = "按ID删除")
    @RequestMapping(value = "/deleteById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam(value = "id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            dataClassifyService.deleteOne(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Marks the given entry as default through the service; accepts GET or POST.
     */
    @ApiOperation(value = "设置默认")
    @RequestMapping(value = "/setDefault.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse setDefault(HttpServletRequest request, @RequestParam(value = "id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            dataClassifyService.setDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Without an annotation, Spring binds id from the request parameter of the same name, and a
     * missing parameter leaves it null for the service call. Only POST is accepted.
     */
    @ApiOperation(value = "取消默认")
    @RequestMapping(value = "/cancelDefault.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse cancelDefault(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            dataClassifyService.cancelSetDefault(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Binds a data entity to an existing entry by copying only the data-source, database,
     * element-class, attribute, field and extraction settings from the posted object; every other
     * stored field is kept as loaded.
     */
    @ApiOperation(value = "将资源添加到分类")
    @RequestMapping(value = "/addEntityToDataClassify.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addEntityToDataClassify(HttpServletResponse httpResponse, @ModelAttribute DataClassify rsClassify) {
        BaseResponse response = new BaseResponse();

        try {
            DataClassify dataClassify = dataClassifyService.findOne(rsClassify.getId());
            if (ObjectUtil.isEmpty(dataClassify)) {
                String message = "要绑定数据实体的数据不存在!";
                throw new Exception(message);
            }

            dataClassify.setDatasourcetype(rsClassify.getDatasourcetype());
            dataClassify.setDatabasetype(rsClassify.getDatabasetype());
            dataClassify.setElementclassname(rsClassify.getElementclassname());
            dataClassify.setDatabaseattribute(rsClassify.getDatabaseattribute());
            dataClassify.setFields(rsClassify.getFields());
            dataClassify.setIsysj(rsClassify.getIsysj());
            dataClassify.setSjtqmodel(rsClassify.getSjtqmodel());

            dataClassifyService.save(dataClassify);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Adds, replaces or removes the image of an entry depending on type and returns a
     * status/message map. The declared exception never leaves the method, because every failure in
     * the try block becomes a FAILURE status.
     */
    @ApiOperation(value = "新增文件")
    @RequestMapping(value = "/submitDataPic.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> submitDataPic(HttpServletRequest request, @RequestParam(value = "fmFileData", required = false) MultipartFile fmFile, @RequestParam(value = "id", required = true) String id, @RequestParam(value = "type", required = true) String type, @RequestParam(value = "name", required = false) String name) throws Exception {
        Map<String, Object> rtnMap = new HashMap<>();
        rtnMap.put("status", "OK");
        rtnMap.put("message", "新增文件成功");
        try {
            // The entry is loaded through the repository, and a missing one aborts before any file
            // is touched.
            DataClassify dataClassify = dataClassifyRepository.findById(id).orElse(null);
            if(ObjectUtil.isNull(dataClassify)){
                throw new IllegalAccessException("图集报告数据不存在！");
            }
            // Removal deletes the stored file only when its absolute path is set and the file
            // exists, then clears both the image URL and the absolute path and saves.
            if("delete".equals(type)){
                if(StringUtils.isNotBlank(dataClassify.getAbsoluteimgurl())){
                    File file  = new File(dataClassify.getAbsoluteimgurl());
                    if(file.exists()){
                        file.delete();
                    }
                }
                dataClassify.setImgurl(null);
                dataClassify.setAbsoluteimgurl(null);
                dataClassifyService.save(dataClassify);
            }else if(("add".equals(type) || "refresh".equals(type)) && StringUtils.isNotBlank(name)){
                if(ObjectUtil.isNull(fmFile)){
                    throw new IllegalAccessException("上传的文件不存在");
                }
                // The URL is the configured "fileResource" root plus the part of the absolute path
                // after the last "fileResource" and one separator character: for
                // ".../fileResource/img/a.png" the offset skips 12 characters plus 1, leaving
                // "img/a.png".
                StringBuffer sysConfig = new StringBuffer();
                // The stored name is the given name, "@", and the current milliseconds, so
                // refreshing with the same name gets a new file each time.
                String absolutePath = fileService.uploadFile(fmFile,name + "@" + System.currentTimeMillis());
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException("文件上传失败，路径不存在");
                }
                // 访问地址 = 资源根地址 + 绝对路径中 fileResource 目录之后的部分
                sysConfig.append(fileService.querySysConfig("fileResource")+absolutePath.substring(absolutePath.lastIndexOf("fileResource")+"fileResource".length()+1));
                // Both paths are stored on the entry: the absolute path for a later delete, the
                // URL for display.
                dataClassify.setAbsoluteimgurl(absolutePath);
                dataClassify.setImgurl(sysConfig.toString());
                dataClassifyService.save(dataClassify);
            }else{
                throw new IllegalAccessException("文件操作有误，请联系管理员");
            }
        } catch (Exception e) {
            // The OK status and success message set before the try are overwritten here, so the
            // map reports exactly one outcome.
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", "文件操作失败!原因是:" + e.getMessage());
        }
        return rtnMap;
    }

    /**
     * Passes the entry id and the parsed sort type to the service's sort; a non-numeric or missing
     * sortType throws during parsing and comes back as a failure response.
     */
    @ApiOperation(value = "排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            dataClassifyService.sort(id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns the highest sort value among the entries under the given parent, as computed by the
     * service.
     */
    @ApiOperation(value = "降序排序")
    @RequestMapping(value = "/findMaxSort.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findMaxSort(String pid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing pid is replaced by "-1" before the query.
            if (pid == null) {
                pid = "-1";
            }
            int maxSort = dataClassifyService.queryMaxSortByPid(pid);
            response.setData(maxSort);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns the classification tree for the filter after clearBigData has processed the nodes,
     * sorted by the sort field ascending.
     */
    @ApiOperation(value = "查询目录树")
    @RequestMapping(value = "/listTreeClearBigData.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTreeClearBigData(HttpServletRequest request,
                                             @RequestParam(value = "filterParam", required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<DataClassify> catalogs = dataClassifyService.queryTreeByFilter(filterParam, sortParam);
            if(catalogs == null || catalogs.size() <= 0){
                response.setData(new ArrayList<>());
            }
            // The response data is set from this call's result, so it replaces the empty list set
            // just above.
            catalogs = dataClassifyService.clearBigData(catalogs);
            response.setData(catalogs);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Raises the weight of each listed entry and then of the hot tags linked to those entries; a
     * blank ids string skips both and still reports success.
     */
    @ApiOperation(value = "编辑权重")
    @RequestMapping(value = "/addDataClassWeight.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "增加数据的热门指数", opType = OpLog.OpType.del)
    public void addDataClassWeight(HttpServletResponse httpResponse,
                                   @RequestParam(value = "ids", required = true) String ids) {
        BaseResponse response = new BaseResponse();
        try {
            if(StringUtils.isNotBlank(ids)){
                // The ids are split on commas as sent, so "a,b" yields ["a", "b"]; no trimming is
                // applied.
                String[] strings = ids.split(",");
                List<String> stringList = Arrays.asList(strings);
                dataClassifyService.addDataClassifyWeight(stringList);
                // The hot tag ids are looked up from the same entry ids, so only tags linked to
                // the listed entries change weight.
                List<String> hotTagsIdList = dataClassifyHotTagsService.getHotTagsIdListByDataClassifyIds(stringList);
                hotTagsService.addHotTagsWeight(hotTagsIdList);
            }
            response.setMessage("增加成功！");
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Code 200 and the message are set only on success; either outcome is written through
        // buildJsonResponse.
        response.buildJsonResponse(httpResponse, response, logger);
    }

    /**
     * Mirror of addDataClassWeight: lowers the weight of each listed entry, then of the hot tags
     * linked to them.
     */
    @ApiOperation(value = "减少数据的热门指数")
    @RequestMapping(value = "/deleteDataClassWeight.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "减少数据的热门指数", opType = OpLog.OpType.del)
    public void deleteDataClassWeight(HttpServletResponse httpResponse,
                                   @RequestParam(value = "ids", required = true) String ids) {
        BaseResponse response = new BaseResponse();
        try {
            if(StringUtils.isNotBlank(ids)){
                String[] strings = ids.split(",");
                List<String> stringList = Arrays.asList(strings);
                dataClassifyService.deleteDataClassifyWeight(stringList);
                List<String> hotTagsIdList = dataClassifyHotTagsService.getHotTagsIdListByDataClassifyIds(stringList);
                hotTagsService.deleteHotTagsWeight(hotTagsIdList);
            }
            response.setMessage("减少成功！");
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response, logger);
    }

    /**
     * Returns the summary map the service builds for the given type; type defaults to 1 when the
     * parameter is absent. Errors set FAILURE on the same response object, which is then returned.
     */
    @ApiOperation("查询数据的信息")
    @RequestMapping(value = "/queryDataClassifyInfo.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse queryDataClassifyInfo(HttpServletRequest request,
                                                    @RequestParam(value = "type", required = true,defaultValue = "1" ) int type) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Map<String, Object> map = dataClassifyService.queryDataClassifyInfo(type);
            response.setData(map);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * Paged list of the entries linked to one hot tag, in the row/total shape of an EasyUI grid.
     */
    @ApiOperation(value = "按热门服务查询")
    @RequestMapping(value = "/searchDataClassifyPageByHotTagsId.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchDataClassifyPageByHotTagsId(HttpServletRequest request,
                                                            @RequestParam(value = "hotTagsId", required = true) String hotTagsId,

                                                            @RequestParam(value = "page", required = true) String page,
                                                            @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int limit = Integer.valueOf(rows);
            // The offset is a row index: page 3 with 10 rows gives limit 10 and start 20.
            // Non-numeric page or rows fails in parsing and returns a failure response.
            int start = (Integer.valueOf(page) - 1) * limit;
            Map<String, Object> map = dataClassifyService.searchDataClassifyPageByHotTagsId(hotTagsId, limit, start);
            // A missing or zero total, or one that cannot be converted, yields an empty row list
            // with total 0 instead of passing through the service's rows.
            if (Convert.toLong(map.get("total"), 0L) > 0) {
                response.setRows(Convert.toList(map.get("rows")));
                response.setTotal(Convert.toLong(map.get("total")));
            } else {
                response.setRows(new ArrayList<>());
                response.setTotal(0L);
            }
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Paged search of entries, optionally below one id, with a weight-then-registration-time
     * default sort. For type "share" the page rows are enriched through bizMapSvrService before
     * being returned.
     */
    @ApiOperation(value = "资源分类查询")
    @RequestMapping(value = "/searchDataClassifyPage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchDataClassifyPage(HttpServletRequest request,
                                                 @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                 @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                 @RequestParam(value = "type", required = false, defaultValue = "depot") String type,
                                                 @RequestParam(value = "isToken", required = false, defaultValue = "true") Boolean isToken,
                                                 @RequestParam(value = "id", required = false) String id,
                                                 @RequestParam(value = "page", required = true) String page,
                                                 @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // With isToken false an empty SysUser is passed on, and the service receives isToken
            // to decide how to treat it.
            SysUser user = new SysUser();
            if(isToken){
                user = tokenService.getUserByToken(request, null);
            }
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            if (StringUtils.isBlank(sortParam)) {
                // A blank sort orders by weight descending, then by registration time descending.
                sortParam = "SORT_weight_DESC;SORT_registertime_DESC";
            }
            // Unlike the hot-tag search, start is the zero-based page number, not a row offset:
            // page 3 gives start 2, and the service receives it together with limit.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            Map<String, Object> map = new HashMap<>();
            if (StringUtils.isNotBlank(id)) {
                map = dataClassifyService.searchDataClassifyPageById(id, filterParam, sortParam, start, limit,user,isToken);
            } else {
                map = dataClassifyService.searchDataClassifyPage(filterParam, sortParam, start, limit,user,isToken);
            }
            if (Convert.toLong(map.get("total"), 0L) > 0) {
                // Only "share" converts the rows to DataClassify and passes them through
                // getDataClassifyService with the user; other types, including the default
                // "depot", return the rows as the service produced them.
                if (StringUtils.isNotBlank(type) && "share".equals(type)) {
                    List<DataClassify> dataClassifyList = Convert.toList(DataClassify.class, map.get("rows"));
                    dataClassifyList = bizMapSvrService.getDataClassifyService(dataClassifyList,user,isToken);
                    response.setRows(Convert.toList(dataClassifyList));
                } else {
                    response.setRows(Convert.toList(map.get("rows")));
                }
                response.setTotal(Convert.toLong(map.get("total")));
            } else {
                response.setRows(new ArrayList<>());
                response.setTotal(0L);
            }
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
}

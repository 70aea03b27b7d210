/*
 * Serves the map-service endpoints under /mapservice: listing services a user can apply for,
 * creating services with an optional image, submitting and listing applications, monitoring
 * records and statistics, proxy URL lookup, and image management. Most handlers resolve the caller
 * with tokenService.getUserByToken and pass the user id to BizMapSvrService,
 * BizMapServiceApplyService or ServiceMonitorService, then wrap the result in an EasyUIResponse or
 * BaseObjectResponse. Images take two calls in order: uploadImage.do writes the file under
 * uploadDir and returns its path, and addOne.action later reads that path back, stores the bytes
 * and deletes the file. Every handler except findImage catches exceptions and turns them into a
 * failure response, or an empty string for upload.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.sharedservice.BizMapService;
import com.garralin.ns.onemap.domain.sharedservice.BizMapServiceImage;
import com.garralin.ns.onemap.domain.sharedservice.ServiceApply;
import com.garralin.ns.onemap.domain.sharedservice.ServiceMonitor;
import com.garralin.ns.onemap.domain.sharedservice.ServiceUnits;
import com.garralin.ns.onemap.service.sharedservice.BizMapServiceApplyService;
import com.garralin.ns.onemap.service.sharedservice.BizMapSvrService;
import com.garralin.ns.onemap.service.sharedservice.ProxyService;
import com.garralin.ns.onemap.service.sharedservice.ServiceMonitorService;
import com.garralin.ns.sys.domain.system.SimpleUser;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 地图服务资源控制类
 */
@Api(tags = "服务资源操作")
@Controller
@RequestMapping(value = "/mapservice")
public class MapServiceController extends BaseController {
    /**
     * Root directory shared by two handlers: upload writes new image files beneath it, and addOne
     * refuses to read any image path that does not resolve to somewhere inside it.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;

    @Autowired
    private BizMapSvrService bizMapSvrService;

    @Autowired
    private ProxyService proxyService;

    @Autowired
    private BizMapServiceApplyService bizApplyService;

    @Autowired
    private TokenServiceImpl tokenService;

    @Autowired
    private ServiceMonitorService serviceMonitorService;
    /**
     * 查询可以被申请的服务列表
     * @param request
     * @return
     */
    @ApiOperation("查询列表")
    @RequestMapping(value = "/list.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request,
                                        @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,  //过滤查询条件
                                        @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,  //过滤排序条件
                                        @RequestParam(value = "page", required = true) String page,
                                        @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The caller is identified from the request token; if no user comes back, getId throws
            // and the catch block turns that into a failure response.
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            // page is one-based on the wire and is passed down as page minus one, not multiplied
            // by rows, so page=3 with rows=10 sends start=2 and limit=10; a non-numeric value
            // throws NumberFormatException, which ends in the failure response.
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            // Callers that send no sort get newest-created services first.
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";  //默认查询服务创建时间
            }

            // The service receives the user id separately from the filter, so the filter text does
            // not need to carry the user.
            Page<BizMapService> pager = bizMapSvrService.queryApplyServices(userId, filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 按条件树过滤查询
     * @param request
     * @param filterParam
     * @param sortParam
     * @return
     */
    @ApiOperation("过滤查询")
    @RequestMapping(value = "/listTreeByFilter.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTreeByFilter(HttpServletRequest request,
                                         @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,  //过滤查询条件
                                         @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam)  {  //过滤排序条件
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same flow as list.json but unpaged: the service returns the whole matching list,
            // wrapped in data rather than total and rows.
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";  //默认查询服务创建时间
            }

            List<BizMapService> bizMapServices =  bizMapSvrService.queryApplyServices(userId, filterParam, sortParam);
            response.setData(bizMapServices);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 查询
     * @param request
     * @param filterParam
     * @return
     */
    @ApiOperation("查询")
    @RequestMapping(value = "/listDataByFwl.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listDataByFwl(HttpServletRequest request,
                                         @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam)  { //过滤查询条件
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            // The sort order is fixed here; unlike the other list endpoints, this one accepts no
            // sortParam from the caller.
            String sortParam = "SORT_createtime_DESC";

            List<BizMapService> bizMapServices =  bizMapSvrService.listDataByFwl(userId, filterParam, sortParam);
            response.setData(bizMapServices);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("新增")
    @RequestMapping(value = "/addOne.action",
            method = {RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse addOne(HttpServletResponse httpResponse,
                               @RequestParam("dataJson") String dataJson) {
        BaseResponse response = new BaseResponse();
        try {
            // dataJson is the full service record as JSON; a malformed string throws here and the
            // outer catch reports it as a failure without saving anything.
            BizMapService bizMapService = JSON.parseObject(dataJson, BizMapService.class);
            //装载图片
            byte[] photo = null;
            // imageUrl is expected to be a path returned earlier by uploadImage.do; when it is
            // blank, photo stays null and saveOne is called without image bytes.
            if (StringUtils.isNotBlank(bizMapService.getImageUrl())) {
                FileInputStream in = null;
                try {
                    // The canonical path must begin with the canonical uploadDir plus a separator,
                    // which resolves any ".." segments and links first; with uploadDir /data/up,
                    // both /data/up/../etc/x and /data/upload2/a.png fail the check, as does
                    // /data/up itself.
                    File inputFile = new File(bizMapService.getImageUrl());//先把图片保存到本地，然后获取图片流，根据流获取bytes
                    //只允许读取上传目录下的文件
                    if (!inputFile.getCanonicalPath().startsWith(new File(uploadDir).getCanonicalPath() + File.separator)) {
                        // Thrown inside the inner try, so a rejected path is only logged and the
                        // service is still saved with a null photo.
                        throw new IOException("invalid image path");
                    }
                    in = new FileInputStream(inputFile);
                    // photo is set only after the whole file has been read, so a read failure
                    // leaves it null.
                    photo = IOUtils.toByteArray(in);
                    // The stream is closed before the delete so the file is no longer held open
                    // when it is removed.
                    in.close();
                    // The uploaded file is temporary; once its bytes are in memory it is removed,
                    // and the delete result is not checked.
                    inputFile.delete();
                } catch (IOException ex) {
                    // The stream may still be open if reading or closing failed, so it is closed
                    // quietly here; if only close failed, photo is already set and the file is not
                    // deleted.
                    IOUtils.closeQuietly(in);
                    logger.error(ex.toString());
                }
            }
            // Runs whether or not an image was loaded; any exception it throws is reported as the
            // response message with status FAILURE.
            bizMapSvrService.saveOne(bizMapService, photo);
        } catch (Exception ex) {
            // Only the exception message is returned, so an exception with no message yields a
            // failure with a null message.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("上传图片")
    @RequestMapping(value = "/uploadImage.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public String upload(HttpServletRequest request,
                                 @RequestParam(value = "file", required = false) MultipartFile file) {
        String rtnMap = "";
        try {
            //去掉文件名中的路径部分
            String sourceFileName = new File(file.getOriginalFilename()).getName();
            // The name is first reduced to its last path element, then split at the last dot, so
            // "maps/map.v1.png" gives base "map.v1" and extension ".png", and a name with no dot
            // gets an empty extension.
            int dotIndex = sourceFileName.lastIndexOf(".");
            String uploadFileName = dotIndex >= 0 ? sourceFileName.substring(0, dotIndex) : sourceFileName;
            String uploadFileType = dotIndex >= 0 ? sourceFileName.substring(dotIndex) : "";
            // A random UUID between base name and extension keeps repeated uploads of the same
            // file from overwriting each other, e.g. map.v1_<uuid>.png.
            String fileName = uploadFileName + "_" + UUID.randomUUID().toString() + uploadFileType;
            // The returned value is this full path, in the form that addOne accepts as imageUrl
            // because it lies directly under uploadDir.
            String tempFileName = uploadDir + "/" + fileName;
            File uploadFileSave = new File(tempFileName);
            // The upload directory is created on demand; if mkdirs reports failure, the empty
            // string is returned and nothing is written.
            if(!uploadFileSave.getParentFile().exists()){
                boolean createDirResult = uploadFileSave.getParentFile().mkdirs();
                if (!createDirResult) {
                    return rtnMap;
                }
            }
            try {
                // rtnMap is set only after transferTo succeeds, so a failed write returns the
                // empty string instead of a path to a missing file.
                file.transferTo(uploadFileSave);//写到目标文件
                rtnMap = tempFileName;
            } catch (Exception e) {
                logger.error(e.toString());
                return rtnMap;
            }
        } catch (Exception e) {
            // Reached when no file part was sent (file is null) or the name cannot be processed;
            // the caller only ever sees an empty string for any failure.
            e.printStackTrace();
            return rtnMap;
        }
        return rtnMap;
    }

    @ApiOperation("查询图片")
    @RequestMapping(value = "/findImage.do", method = RequestMethod.GET,produces = "image/jpeg")
    @ResponseBody
    public byte[] findImage(HttpServletRequest request,
                                      @RequestParam(value = "id", required = true) String id) {

        // No try block here: an exception from the lookup propagates out of the handler, and an
        // unknown id returns null instead of image bytes.
        BizMapServiceImage serviceImage = bizMapSvrService.findOneImage(id);
        byte[] photoArray = null;
        if(serviceImage != null) {
            photoArray = serviceImage.getImage();
        }
        return photoArray;
    }

    /**
     * 申请服务
     * @param request
     * @param svrId
     * @param reason
     * @param name
     * @param xzqdm
     * @return
     */
    @ApiOperation("申请")
    @RequestMapping(value = "/applyOne.action",
            method = {RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse applyOne(HttpServletRequest request,
                                 @RequestParam("svrId") String svrId,
                                 @RequestParam("reason") String reason,
                                 @RequestParam("name") String name,
                                 @RequestParam("xzqdm") String xzqdm) {
        BaseResponse response = new BaseResponse();
        try {
            // The application is recorded against the caller taken from the token, not against any
            // user id sent in the request.
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            // Argument order differs from the request parameters: name comes before reason here.
            bizApplyService.applyOne(svrId, name, reason, xzqdm, userId);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 列出申请列表
     * @param request
     * @param filterParam
     * @param sortParam
     * @param page
     * @param rows
     * @return
     */
    @ApiOperation("申请列表")
    @RequestMapping(value = "/listApply.action",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listApply(HttpServletRequest request,
                                    @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,  //过滤查询条件
                                    @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,  //过滤排序条件
                                    @RequestParam("page") String page,
                                    @RequestParam("rows") String rows){
        EasyUIResponse response = new EasyUIResponse();
        try{
            SysUser sysUser = tokenService.getUserByToken(request,null);
            String userId = sysUser.getId();
            // Same one-based to zero-based page conversion as list.json: page=1 becomes 0.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);

            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC"; //默认以创建时间降序
            }
            // Appends a clause that limits results to the caller's own applications; with an empty
            // filter the result starts with a semicolon, e.g. ";Q_userId_S_EQ=42".
            filterParam = filterParam + ";Q_userId_S_EQ=" + userId;  //限定当前用户的申请服务记录
            // Unlike list.json, the user restriction travels inside the filter string instead of
            // as a separate argument.
            Page<ServiceApply> pager = bizApplyService.queryByFilter(filterParam, sortParam, start, limit);

            if(ObjectUtil.isNotEmpty(sysUser)){
                // The caller's details are copied into a SimpleUser carrying only id, alias name,
                // email, phone, username and xzqdm, so other SysUser fields are left out of the
                // response.
                SimpleUser simpleUser = new  SimpleUser();
                simpleUser.setId(sysUser.getId());
                simpleUser.setAlisname(sysUser.getAlisname());
                simpleUser.setEmail(sysUser.getEmail());
                simpleUser.setTel(sysUser.getTel());
                simpleUser.setUsername(sysUser.getUsername());
                simpleUser.setXzqdm(sysUser.getXzqdm());
                // Every application on the page is the caller's because of the filter above, so
                // one shared SimpleUser instance is attached to all rows.
                if(pager.getContent().size() > 0 ){
                    for (int i = 0; i < pager.getContent().size(); i++) {
                        pager.getContent().get(i).setApplyUser(simpleUser);
                    }
                }
            }
            // Total comes from the pager and may exceed the number of rows returned on this page.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());

        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;

    }
    /**
     * 单个查询
     *
     * @param httpResponse
     * @param id
     * @return
     */
    @ApiOperation("单个查询")
    @RequestMapping(value = "/findOne.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse findOne(HttpServletResponse httpResponse,
                                      @RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();
       try {
           // An unknown id that makes findOne return null causes a NullPointerException on the
           // next line, which is reported as a failure.
           BizMapService service = bizMapSvrService.findOne(id);
           // The url is cleared on the returned object before it is sent, so this endpoint never
           // exposes the service address; findOneByYw returns the same record with the url.
           service.setUrl(null);
           response.setData(service);
       }catch (Exception ex){
           response.setMessage(ex.getMessage());
           response.setStatus("FAILURE");
       }
       return response;
    }

    @ApiOperation("删除服务中心服务一条记录")
    @OpLog(name = "删除服务中心服务一条记录", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete.action",
            method = {RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse delete(HttpServletResponse httpResponse,
                                   @RequestParam("id") String id){
        BaseResponse response = new BaseResponse();

        try{
            // Deletion is delegated entirely to the service; @OpLog records the call as a delete
            // operation.
            bizMapSvrService.deleteOne(id);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("删除云南服务中心服务一条记录")
    @OpLog(name = "删除云南服务中心服务一条记录", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteYnOne.action",
            method = {RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse deleteYnOne(HttpServletResponse httpResponse,
                                   @RequestParam("id") String id){
        BaseResponse response = new BaseResponse();

        try{
            // Makes the same deleteOne call as delete.action; only the operation name recorded by
            // @OpLog differs.
            bizMapSvrService.deleteOne(id);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 按分类查询服务
     * @param request
     * @param clsId
     * @return
     */
    @ApiOperation("查询")
    @RequestMapping(value = "/listByClsId.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse listByClsId(HttpServletRequest request,
                                          @RequestParam("clsId") String clsId) {
        BaseObjectResponse response = new BaseObjectResponse();
         try{
             // Returns all services under the given classification, without paging or user
             // filtering.
             List<BizMapService> mapServices = bizMapSvrService.findMapSerivceByClassfiy(clsId);
             response.setData(mapServices);
         }catch (Exception ex){
             response.setMessage(ex.getMessage());
             response.setStatus("FAILURE");
         }
         return response;
    }

    /**
     * 根据服务地址和服务类型获取代理url地址
     * @param request
     * @param serviceurl
     * @param servicetype
     * @return
     */
    @ApiOperation("查询代理URL地址")
    @RequestMapping(value = "/getProxyUrl.action",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse getProxyUrl(HttpServletRequest request,
                                          @RequestParam("serviceurl") String serviceurl,
                                          @RequestParam("servicetype") int servicetype) {
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // servicetype is bound as an int, so a missing or non-numeric value is rejected during
            // parameter binding, before this method runs.
            String proxyUrl = proxyService.getProxyUrl(serviceurl, servicetype);
            response.setData(proxyUrl);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("统计")
    @RequestMapping(value ="/statis.json",
            method = {RequestMethod.POST,RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public  BaseObjectResponse statis(HttpServletRequest request){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Statistics are global: no user is resolved for this endpoint.
            Map<String,String> result = serviceMonitorService.queryStaticInfo();
            response.setData(result);
        }catch (Exception ex)
        {
            // Failure is flagged through markFailure here rather than by setting the status string
            // as the other handlers do.
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


     /**
     * 地图服务监控查询列表
     * @param request
     * @param filterParam
     * @param sortParam
     * @param page
     * @param rows
     * @return
     */
    @ApiOperation("服务监控列表")
    @RequestMapping(value = "/listForMonitorDetail.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilterForMonitorDetail(HttpServletRequest request,
                                                           @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                           @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                           @RequestParam(value = "page", required = true) String page,
                                                           @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // No user token is read here, so monitoring details are not limited to the caller.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);

            if (StringUtils.isBlank(sortParam)) {
                // Monitoring records default to newest recorded first.
                sortParam = "SORT_recordTime_DESC";  //默认按记录时间降序
            }

            // As in list.json, page minus one is passed as start, not a row offset.
            Page<ServiceMonitor> pager = serviceMonitorService.queryByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 地图服务监控查询列表，按分组查询
     * @param request
     * @param filterParam
     * @param sortParam
     * @param page
     * @param rows
     * @return
     */
    @ApiOperation("服务监控列表")
    @RequestMapping(value = "/listForMonitor.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilterForMonitor(HttpServletRequest request,
                                                  @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                  @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                  @RequestParam(value = "page", required = true) String page,
                                                  @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The raw access_token header is forwarded to the service unchanged; a missing header
            // gives null.
            String token = request.getHeader("access_token");
            int startPage = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            // Unlike the other paged endpoints, start here is a row offset: page=3, rows=10 gives
            // startPage 2 and start 20.
            int start = startPage * limit;
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_serviceId_ASC";  //默认按服务id升序
            }

            // The service builds the whole EasyUIResponse, replacing the one created above, so
            // total and rows come entirely from queryByGroupFilter.
            response = serviceMonitorService.queryByGroupFilter(filterParam, sortParam, start, limit, token);
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * 服务信息单个查询，返回包含url的完整信息
     * @param httpResponse
     * @param id
     * @return
     */
    @ApiOperation("单个查询")
    @RequestMapping(value = "/findOneByYw.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse findOneByYw(HttpServletResponse httpResponse,
                                      @RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same lookup as findOne but without clearing url, so the full record including the
            // service address is returned.
            BizMapService service = bizMapSvrService.findOne(id);
            response.setData(service);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 图片是否存在该id
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("图片是否存在")
    @RequestMapping(value = "/imageExists.action", method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse imageExists(HttpServletRequest request,
                                      @RequestParam(value = "id", required = true) String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            BizMapServiceImage serviceImage = bizMapSvrService.findOneImage(id);
            // Reports 1 only when the record exists and holds image bytes; a missing record or a
            // null image both give 0.
            if (serviceImage != null && serviceImage.getImage() != null) {
                response.setData(1);
            } else { // 该对象的Image对象不存在
                response.setData(0);
            }
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation("统计")
    @RequestMapping(value = "/stCount.action",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse stCount(HttpServletRequest request){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            SysUser sysUser = tokenService.getUserByToken(request,null);
            // Counts are computed for the caller's applications only, keyed by the id taken from
            // the token.
            Map result = bizApplyService.stAllStateCount(sysUser.getId());
            response.setData(result);

        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
    /**
     * url地址申请
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("url地址申请")
    @RequestMapping(value = "/urlApply.action",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse appyUrl(HttpServletRequest request,
                                      @RequestParam("id") String id){
        BaseObjectResponse response = new BaseObjectResponse();

        try{
            SysUser sysUser = tokenService.getUserByToken(request,null);
            // The service receives both the service id and the caller's id and returns the URL for
            // that pair; its result is passed through as data.
            String url = bizApplyService.queryApplyUrl(id, sysUser.getId());
            response.setData(url);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 按服务id查询
     * @param request
     * @param ids
     * @return
     */
    @ApiOperation("按svr查询")
    @RequestMapping(value = "/listBySvrId.json",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse listBySvrId(HttpServletRequest request,
                                          @RequestParam("ids") String ids){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // ids is forwarded as one raw string, and any splitting or validation is left to
            // queryServiceUnitsByIds.
            List<ServiceUnits> serviceUnitLists = bizMapSvrService.queryServiceUnitsByIds(ids);
            response.setData(serviceUnitLists);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 删除图片
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("删除图片")
    @RequestMapping(value = "/deleteImage.do",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteImage(HttpServletRequest request,
                                            @RequestParam(value = "id", required = true) String id){
        BaseResponse response = new BaseResponse();
        try{
            // Removes the stored image for the id; this does not touch any file left in uploadDir,
            // which addOne deletes on its own after reading.
            bizMapSvrService.deleteOneImage(id);
        }catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
}

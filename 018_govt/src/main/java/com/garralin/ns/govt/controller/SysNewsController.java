/*
 * Serves news and notice records under /sysNews: create, delete, update, paged and tree queries,
 * reordering, detail, attachment upload, download, preview and deletion, and the choice of default
 * storage per sysid. Record handlers delegate to SysNewsService and wrap results in DataResponse
 * or EasyUIResponse. Attachment handlers first resolve a storage server id, either from the file
 * path or from the sysid, and then hand the transfer to FileServerService or FileStorageService.
 * The default-storage mapping is one JSON array, stored as parameter "value" in the
 * "sysNews-filestorage" group of SysParamsService; filestorageDefault writes it and
 * filestorageList reads it. Most handlers catch exceptions and report them in the body, but
 * filestorageList and viewFile do not.
 */
package com.garralin.ns.govt.controller;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.sysparam.SysParamGroupDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.ns.govt.entity.SysNews;
import com.garralin.ns.govt.service.SysNewsService;
import com.garralin.ns.sys.domain.FileServerResult;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.FileUploadUtil;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * SYS_NEWS前端控制器
 * </p>
 *
 */
@RestController
@Api(tags = "新闻通知")
@RequestMapping("/sysNews")
public class SysNewsController {
    /**
     * Every record and attachment handler here goes through this service, including storage-server
     * lookup by sysid or by path.
     */
    @Resource
    private SysNewsService sysNewsService;

    @Resource
    private ITokenService iTokenService;

    @Autowired
    FileServerService fileServerService;

    @Autowired
    FileUploadUtil fileUploadUtil;

    @Resource
    private FileStorageService fileStorageService;

    @Resource
    private SysParamsService sysParamsService;

    @ApiOperation("1-新增数据")
    @PostMapping(value = "/addSysNews", produces = "application/json")
    public BaseResponse addSysNews(HttpServletRequest request, @ModelAttribute  SysNews sysNews) {
        DataResponse response = new DataResponse();
        try {
            // The creator comes from the user behind the access token in the request header, so
            // any creater value the client bound into sysNews is overwritten before saving.
            SysUserDTO sysUser = iTokenService.querySysUserByToken(MyRequestUtil.queryAccessTokenInHeader(request), true);
            sysNews.setCreater(sysUser.getUsername());
            sysNewsService.addSysNews(sysNews);
            // The same bound object that was passed to addSysNews is echoed back as the result.
            response.setResult(sysNews);
            response.setShowData(true);
            response.setMessage("新增数据成功！");
            return response;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("2-删除数据")
    @PostMapping(value = "/deleteSysNews", produces = "application/json")
    public BaseResponse deleteSysNews(@ModelAttribute SysNews sysNews) {
        DataResponse response = new DataResponse();
        try {
            sysNewsService.deleteSysNews(sysNews);
            // The result is a fixed confirmation string, not the deleted entity.
            response.setResult("删除数据成功！");
            response.setShowData(true);
            return response;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("3-修改目录")
    @PostMapping(value = "/updateSysNews", produces = "application/json")
    public BaseResponse updateSysNews(@ModelAttribute SysNews sysNews) {
        DataResponse response = new DataResponse();
        try {
            sysNewsService.updateSysNews(sysNews);
            response.setResult(sysNews);
            response.setShowData(true);
            response.setMessage("更新数据成功！");
            return response;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("4-分页查询目录")
    @GetMapping(value = "/querySysNews", produces = "application/json")
    public EasyUIResponse querySysNews(@ModelAttribute SysNews sysNews) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<SysNews> sysNewsPageData = sysNewsService.querySysNews(sysNews);
            // EasyUIResponse takes rows and total separately, so the page's records and its
            // overall count are copied out of the IPage.
            response.setRows(sysNewsPageData.getRecords());
            response.setTotal(sysNewsPageData.getTotal());
            return response;
        } catch (Exception e) {
            // Failures use EasyUIResponse's own failure builder instead of BaseResponse.error,
            // because this method returns EasyUIResponse.
            return EasyUIResponse.buildFailuaResponse(e);
        }
    }

    @ApiOperation("5-查询目录树")
    @GetMapping(value = "/querySysNewsTree", produces = "application/json")
    public BaseResponse querySysNewsTree(@ModelAttribute SysNews sysNews) {
        DataResponse response = new DataResponse();
        try {
            List<Tree<String>> sysNewsTree = sysNewsService.querySysNewsTree(sysNews);
            response.setResult(sysNewsTree);
            response.setShowData(true);
            return response;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("6-对数据进行排序")
    @PostMapping(value = "sortSysNews", produces = "application/json")
    public BaseResponse sortSysNews(@RequestParam("id") String id, @RequestParam("sortType") Integer sortType){
        DataResponse response = new DataResponse();
        try {
            // sortType is passed through unchanged; its meaning is set by
            // SysNewsService.sortSysNews.
            sysNewsService.sortSysNews(id, sortType);
            response.setResult("数据排序操作成功");
            response.setShowData(true);
            return response;
        } catch (Exception ex) {
            // The exception object itself is passed to error here, rather than only its message as
            // in the other handlers.
            return BaseResponse.error(ex);
        }
    }

    @ApiOperation("7-新增附件")
    @PostMapping("/addSysNewsFile")
    public Map<String, Object> addSysNewsFile(@RequestParam("sysid") String sysid,
                                              @RequestParam("fmFileData") MultipartFile file,
                                              @ModelAttribute SysNews sysNews)  {

        // The map always carries "status" and "message". They start as success values and are
        // overwritten only in the catch, and "newsInfo" is added only on success.
        Map<String, Object> map = new HashMap<>(4);
        map.put("status", "OK");
        map.put("message", "新增文件成功");

        try {
            // Both the news id and the upload file name must be non-blank. The thrown
            // IllegalAccessException is caught just below, so a missing value becomes a FAILURE
            // status with message "信息不存在" rather than an HTTP error.
            if(StrUtil.isBlank(sysNews.getId()) || StrUtil.isBlank(sysNews.getUploadFileName())){
                throw new IllegalAccessException("信息不存在");
            }
            JSONArray fileArray = sysNewsService.addSysNewsFile(sysid, file, sysNews);
            // The file array returned by the service is sent back as a JSON string under
            // "newsInfo", not as a nested object.
            map.put("newsInfo", fileArray.toJSONString());

        }catch (Exception e) {
            e.printStackTrace();
            map.put("status", "FAILURE");
            map.put("message", "新增文件失败!原因是:" + e.getMessage());
        }
        return map;
    }

    @ApiOperation("8-上传附件")
    @PostMapping("/uploadSysNewsFile")
    public BaseResponse uploadSysNewsFile(@RequestParam("sysid") String sysid,
                                          @RequestPart("file") MultipartFile file){

        DataResponse baseObjectResponse = new DataResponse();
        try {
            // The target server is chosen by sysid, and the file is stored in the "news" folder of
            // that server. The server's reply is converted to FileUploadResponse before it is
            // returned.
            String serverId = sysNewsService.getStorageServerId(sysid);
            FileServerResponse fileServerResponse = fileServerService.sendFileToServerOnSpeFolder(serverId, file, "news");
            FileUploadResponse fileUploadResponse = fileServerResponse.convertToFileUploadResponse();
            baseObjectResponse.setResult(fileUploadResponse);
            baseObjectResponse.setShowData(true);
            return baseObjectResponse;
        } catch (Exception e){
            e.printStackTrace();
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("9-下载附件")
    @GetMapping("/downloadSysNewsFile")
    public void downloadSysNewsFile(@RequestParam("sysid") String sysid,
                                @RequestParam("absolutePath") String absolutePath,
                                HttpServletRequest request, HttpServletResponse response) {

        try {
            // Path lookup comes first: if the path maps to a known file server, that server's id
            // is used. Otherwise the server configured for sysid is used. In both cases the
            // original absolutePath is passed on.
            FileServerResult fileServerResult = sysNewsService.getStorageServerIdByPath(absolutePath);
            if(fileServerResult.getFileServer() != null){
                fileStorageService.downloadFile(fileServerResult.getFileServer().getId(), absolutePath, request, response);
            }
            else{
                String serverId = sysNewsService.getStorageServerId(sysid);
                fileStorageService.downloadFile(serverId, absolutePath, request, response);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Once part of the file has been streamed, the response is committed and its status
            // can no longer change, so 500 is set only before that point.
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @ApiOperation("10-删除附件")
    @PostMapping("/deleteSysNewsFile")
    public Map<String, Object> deleteSysNewsFile(@RequestParam("sysid") String sysid,
                                                 @RequestParam("id") String id,
                                                 @RequestParam("uuid") String uuid,
                                                 @RequestParam(value = "path", required = false) String path,
                                                 @RequestParam(value = "name", required = false) String name) {

        Map<String, Object> rtnMap = new HashMap<>(4);
        rtnMap.put("status", "OK");
        rtnMap.put("message", "删除文件成功");

        try {
            // Only sysid, id and uuid reach the service, which returns the updated attachment info
            // placed under "newsInfo".
            String newsInfo = sysNewsService.deleteSysNewsFile(sysid, id, uuid);
            rtnMap.put("newsInfo", newsInfo);
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", "删除文件失败!原因是:" + e.getMessage());
        }
        return rtnMap;
    }

    @ApiOperation("11-详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET)
    public BaseResponse detail(@RequestParam("id") String id) {
        DataResponse responseDataBase = new DataResponse();
        try {
            // Returns whatever getById yields for the id, without extra checks.
            responseDataBase.setResult(sysNewsService.getById(id));
            responseDataBase.setShowData(true);
            return responseDataBase;
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("12-读取对象存储配置")
    @GetMapping("/filestorage/list")
    public Response<List<DataSourceDTO>> filestorageList(@RequestParam(required = false) String sysid,
                                                         @RequestParam(required = false) String types,
                                                         @RequestParam(required = false) String keyword,
                                                         @RequestParam(required = false) String category) {
        List<DataSourceTypeEnum> sourceTypes = null;
        if (StringUtil.isNotEmpty(types)) {
            // types is a comma-separated list of integers, each mapped to DataSourceTypeEnum by
            // value; for example "1,3" becomes two enum entries. There is no try block here, so a
            // non-numeric item throws out of the handler.
            sourceTypes = StringUtil.split(types, ",", t -> DataSourceTypeEnum.getByValue(Integer.valueOf(t)));
        }
        List<DataSourceDTO> databaseDTOList = fileStorageService.listFileStorage(sourceTypes, keyword, category);
        // The stored value is a JSON array of objects with "id" (a sysid) and "value" (a storage
        // key). If the group or the parameter is absent, the list is returned with its default
        // flags as listed.
        SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail("sysNews-filestorage");
        if (sysParamGroupDTO != null) {
            SysParamDTO sysParamDTO = sysParamsService.getDetail("sysNews-filestorage", "value");
            if (sysParamDTO != null) {
                JSONArray jsonArray = JSON.parseArray(sysParamDTO.getValue());
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // For the entry whose id equals sysid, every storage is first marked
                    // non-default and then the one whose key equals the entry's value is marked
                    // default. For example, with [{"id":"a","value":"k1"}] and sysid "a", only k1
                    // ends up default.
                    if(jsonObj.getString("id").equals(sysid)) {
                        databaseDTOList.forEach(p-> {
                            p.setIsDefault(false);
                            if(p.getKey().equals(jsonObj.getString("value"))) {
                                p.setIsDefault(true);
                            }
                        });
                    }
                }
            }
        }
        return Response.ok(databaseDTOList);
    }

    @ApiOperation("13-设置对象存储配置")
    @PostMapping("/filestorage/default")
    public Response filestorageDefault(@RequestParam("value") String value){

        DataResponse response = new DataResponse();
        try {
            // The starting 0L is always replaced, either by the id of the newly created group or
            // by the existing group's id.
            Long groupId = 0L;
            SysParamGroupDTO sysParamGroupDTO = sysParamsService.getGroupDetail("sysNews-filestorage");
            // The group has to exist before the parameter, because the new parameter records the
            // group id.
            if(sysParamGroupDTO == null) {
                SysParamGroupDTO groupDTO = new SysParamGroupDTO();
                groupDTO.setKey("sysNews-filestorage");
                groupDTO.setName("通知公告-存储模式");
                groupId = sysParamsService.addParamGroup(groupDTO);
            } else {
                groupId = sysParamGroupDTO.getId();
            }
            SysParamDTO sysParamDTO = sysParamsService.getDetail("sysNews-filestorage", "value");
            if(sysParamDTO==null) {
                SysParamDTO paramDTO = new SysParamDTO();
                paramDTO.setDesc("json格式存储，模块存储配置");
                paramDTO.setGroupId(groupId);
                paramDTO.setGroupKey("sysNews-filestorage");
                paramDTO.setKey("value");
                // The whole submitted string becomes the stored value, so the caller must send the
                // complete JSON array, including entries for other sysids, or those mappings are
                // lost.
                paramDTO.setValue(value);
                 sysParamsService.addSysParam(paramDTO);
            } else {
                // An existing parameter keeps its other fields; only its value is replaced.
                sysParamDTO.setValue(value);
                 sysParamsService.updateSysParam(sysParamDTO);
            }
        } catch (Exception e){
            e.printStackTrace();
            return Response.error(e.getMessage());
        }

        return Response.ok();
    }

    @ApiOperation("14-预览文件")
    @GetMapping("/filestorage/view")
    public void viewFile(@RequestParam(required = false) String sysid, String filePath,
                         HttpServletRequest request,
                         HttpServletResponse response) {

        // Resolves the server the same way as the download handler, but for a path-matched server
        // it passes the path from fileServerResult instead of the raw filePath. There is no try
        // block, so exceptions reach the framework.
        FileServerResult fileServerResult = sysNewsService.getStorageServerIdByPath(filePath);
        if(fileServerResult.getFileServer() != null){
            fileStorageService.viewFile(fileServerResult.getFileServer().getId(), fileServerResult.getPath(), request, response);
        }
        else{
            String serverId = sysNewsService.getStorageServerId(sysid);
            fileStorageService.viewFile(serverId, filePath, request, response);
        }
    }
}

/*
 * Handles news records: create, delete, update, paged and tree queries, reordering, and
 * attachments, each delegating to SysNewsService or FileUploadUtil. Exceptions are turned into
 * failure responses rather than HTTP errors, except on download, which sets status 500. addSysNews
 * stamps the creator from the user that ITokenService resolves from the request. The attachment
 * add and delete endpoints return plain maps with status, message and newsInfo keys instead of the
 * BaseResponse types. Downloads are first confined to the upload directory.
 */
package com.garralin.ns.api.controller.document;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.document.entity.SysNews;
import com.garralin.ns.document.service.SysNewsService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @ClassName SysNewsController
 * @Description 新闻通知管理
 */
@RestController
@Api(tags = "新闻通知")
@RequestMapping("/sysNews")
public class SysNewsController {
    @Resource
    private SysNewsService sysNewsService;
    @Resource
    private ITokenService iTokenService;

    /**
     * The creator is always overwritten from the token's user, so any creater bound from the form
     * is discarded. If getUserByToken yields null, the dereference throws, and the exception's
     * message comes back as a failure response.
     */
    @ApiOperation(value = "新增新闻数据")
    @PostMapping(value = "/addSysNews",produces = {"application/json"})
    public BaseResponse addSysNews(HttpServletRequest request,@ModelAttribute SysNews sysNews){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken(request);
            sysNews.setCreater(sysUser.getUsername());
            sysNewsService.addSysNews(sysNews);
            response.setData(sysNews);
            response.setMessage("新增新闻数据成功！");
        }catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * On success, the data is only a message string, not the deleted record.
     */
    @ApiOperation(value = "删除新闻数据")
    @PostMapping(value = "/deleteSysNews",produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteSysNews(@ModelAttribute SysNews sysNews){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            sysNewsService.deleteSysNews(sysNews);
            response.setData("删除新闻数据成功！");
        }catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "修改新闻目录")
    @PostMapping(value = "/updateSysNews",produces = {"application/json;charset=UTF-8"})
    public BaseResponse updateSysNews(@ModelAttribute SysNews sysNews){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            sysNewsService.updateSysNews(sysNews);
            response.setData(sysNews);
            response.setMessage("更新新闻数据成功！");
        }catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Records and total are copied from the service's page into the rows/total layout that
     * EasyUIResponse carries.
     */
    @ApiOperation(value = "分页查询新闻目录")
    @GetMapping(value = "/querySysNews",produces = {"application/json;charset=UTF-8"})
    public EasyUIResponse querySysNews(@ModelAttribute SysNews sysNews){
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<SysNews> sysNewsPageData = sysNewsService.querySysNews(sysNews);
            response.setRows(sysNewsPageData.getRecords());
            response.setTotal(sysNewsPageData.getTotal());
        }catch (Exception e){
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "查询新闻目录树")
    @GetMapping(value = "/querySysNewsTree",produces = {"application/json;charset=UTF-8"})
    public BaseResponse querySysNewsTree(@ModelAttribute SysNews sysNews){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<Tree<String>> sysNewsTree = sysNewsService.querySysNewsTree(sysNews);
            response.setData(sysNewsTree);
        }catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * sortType is passed to the service unchecked. On failure, the response is built from the
     * exception object itself, unlike the other endpoints, which pass only its message.
     */
    @ApiOperation(value = "对新闻数据进行排序：id：数据id，sortType：排序类型 0 置顶 1 上移 2 下移 3 置底")
    @PostMapping(value = "sortSysNews",produces = {"application/json;charset=UTF-8"})
    public BaseResponse sortSysNews(@RequestParam("id") String id,
                                   @RequestParam("sortType") Integer sortType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            this.sysNewsService.sortSysNews(id,sortType);
            response.setData("新闻数据排序操作成功");
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "新增新闻附件")
    @PostMapping("/addSysNewsFile")
    public Map<String, Object> addSysNewsFile(@RequestParam("fmFileData") MultipartFile file,
                                               @ModelAttribute SysNews sysNews) {
        // The map starts as a success and is switched to FAILURE in the catch. A capacity of 4
        // holds the status, message and newsInfo keys.
        Map<String, Object> map = new HashMap<>(4);
        map.put("status", "OK");
        map.put("message", "新增新闻文件成功");
        try {
            // Both the news id and uploadFileName must be non-blank. The IllegalAccessException
            // raised here is caught just below and reported like any service failure.
            if (StrUtil.isBlank(sysNews.getId()) || StrUtil.isBlank(sysNews.getUploadFileName())) {
                throw new IllegalAccessException("新闻信息不存在");
            }
            JSONArray fileArray = sysNewsService.addSysNewsFile(file, sysNews);
            // newsInfo carries the attachment array as a JSON string, not as a nested object.
            map.put("newsInfo", fileArray.toJSONString());
        } catch (Exception e) {
            e.printStackTrace();
            map.put("status", "FAILURE");
            map.put("message", "新增文件失败!原因是:" + e.getMessage());
        }
        return map;
    }

    @ApiOperation(value = "上传附件")
    @PostMapping("/uploadSysNewsFile")
    public BaseResponse uploadSysNewsFile(@RequestParam("file") MultipartFile file) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        try {
            // Stores the file through the shared FileUploadUtil instance without tying it to any
            // news record, and returns the resulting FileUploadResponse as data.
            FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(file);
            baseObjectResponse.setData(fileUploadResponse);
            return baseObjectResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation(value = "下载新闻附件")
    @GetMapping("/downloadSysNewsFile")
    public void downloadSysNewsFile(@RequestParam("absolutePath") String absolutePath,
                                   @RequestParam("fileName") String fileName, HttpServletResponse response) {
        try {
            // Canonicalising resolves ".." and symbolic links before the check. A relative path
            // such as "news/a.pdf" resolves under uploadDir, while "../x" ends up outside it and
            // is refused. Path.startsWith compares whole components, so a sibling directory
            // "/upload2" does not match "/upload".
            File uploadDir = new File(FileUploadUtil.fileUploadUtil.getUploadDir()).getCanonicalFile();
            File file = new File(absolutePath);
            if (!(file.isAbsolute() ? file : new File(uploadDir, absolutePath)).getCanonicalFile().toPath().startsWith(uploadDir.toPath())) {
                throw new IllegalAccessException("下载文件不存在");
            }
            // A download name without an extension takes the stored file's, so "report" with
            // "/u/a.pdf" becomes "report.pdf". An absolutePath with no '.' makes lastIndexOf
            // return -1, and substring then throws.
            if (!fileName.contains(".")) {
                fileName += absolutePath.substring(absolutePath.lastIndexOf("."));
            }
            // Both the size and the stream are looked up by the same absolutePath and handed to
            // FileUploadUtil, which writes the response.
            long fileSize = FileUploadUtil.fileUploadUtil.getFileSize(absolutePath);
            InputStream inputStream = FileUploadUtil.fileUploadUtil.getFileInputStream(absolutePath);
            FileUploadUtil.fileUploadUtil.downloadInputStream2Browser(response, inputStream, fileName, fileSize);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures only set status 500 and write no body. Any headers or bytes that have
            // already been sent stay sent.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

    }

    @ApiOperation(value = "删除新闻附件")
    @PostMapping("/deleteSysNewsFile")
    public Map<String, Object> deleteSysNewsFile(@RequestParam("id") String id,
                                                  @RequestParam("uuid") String uuid,
                                                  @RequestParam(value = "path", required = false) String path,
                                                  @RequestParam(value = "name", required = false) String name) {
        // The map has the same status/message/newsInfo shape as addSysNewsFile. newsInfo is the
        // string the service returns from the delete call for id and uuid.
        Map<String, Object> rtnMap = new HashMap<>(4);
        rtnMap.put("status", "OK");
        rtnMap.put("message", "删除文件成功");
        try {
            String newsInfo = this.sysNewsService.deleteSysNewsFile(id, uuid);
            rtnMap.put("newsInfo", newsInfo);
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", "删除文件失败!原因是:" + e.getMessage());
        }
        return rtnMap;
    }
}

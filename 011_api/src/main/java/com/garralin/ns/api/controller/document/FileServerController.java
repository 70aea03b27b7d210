/*
 * Takes a multipart file upload and passes it to FileServerService, which returns a
 * FileServerResponse that is wrapped in a BaseObjectResponse. If a server id is given, it targets
 * that server; otherwise it uses the overload that takes no server id. Any exception from the
 * service becomes a failure response carrying the exception's message instead of propagating.
 */
package com.garralin.ns.api.controller.document;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.document.service.FileServerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @ClassName FileServerController
 * @Description 文件服务器使用
 */
@Api(tags = "文件服务")
@RestController
@RequestMapping("fileserver")
@CrossOrigin(origins = "*",maxAge = 3600)
public class FileServerController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(FileServerController.class);

    /**
     * Both upload branches go through this one injected service.
     */
    @Resource
    private FileServerService fileServerService;

    /**
     * POST /fileserver/uploadFile. serverId and objectName are optional and may arrive as null,
     * but the file part is required, so Spring rejects a request without it before this body runs.
     */
    @ApiOperation(value = "上传文件")
    @RequestMapping(value = "/uploadFile", headers = "Accept=*/*",method = RequestMethod.POST, produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    public BaseResponse uploadFile(@RequestParam(value = "serverId",required = false) String serverId,
                                   @RequestParam(value = "objectName",required = false) String objectName,
                                   @RequestParam("file") MultipartFile file){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            FileServerResponse fileServerResponse = null;
            // isNotBlank treats null, empty and whitespace-only ids alike, so an id of "  " falls
            // through to the overload without a server id.
            if(StrUtil.isNotBlank(serverId)){
                fileServerResponse = fileServerService.sendFileToServer(serverId,file,objectName);
            } else {
                fileServerResponse = fileServerService.sendFileToServer(file,objectName);
            }
            response.setData(fileServerResponse);
        }catch (Exception e){
            e.printStackTrace();
            // The stack trace goes to standard error rather than the class logger, and the client
            // receives only e.getMessage().
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }


}

/*
 * Spring REST controller mounted at "dataDelivery" that creates, updates, deletes, pages and
 * reports on delivery records and handles the files attached to them. Endpoints that act for a
 * user read a token from the request parameter, or from the header through MyRequestUtil when the
 * parameter is empty, and resolve it with TokenServiceImpl before delegating to
 * DataDeliveryService. Upload state lives in two Redis hashes whose fields are always md5 + "=" +
 * originalFileName: UploadingFilesMD5 holds a chunked upload in progress, UploadedFilesMD5 a
 * finished file. A chunked upload needs upLoadFileByChunk to create the in-progress entry before
 * upLoadFileCompleteWithMerge, listUpLoadFileParts or cancelUploadFile can find it, while
 * upLoadFileWithBeforeCheck reports which stage a file has reached and uploadFile stores a whole
 * file in one request.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.dto.UploadedFileInfo;
import com.garralin.ns.sys.dto.UploadingFileInfo;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.RedisLockService;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.domain.DataDelivery;
import com.garralin.ns.zyfx.domain.DataDeliveryItem;
import com.garralin.ns.zyfx.dto.ChartPieDTO;
import com.garralin.ns.zyfx.dto.RestServiceDeliveryQueryParams;
import com.garralin.ns.zyfx.dto.ShareExDeliveryDTO;
import com.garralin.ns.zyfx.dto.ShareExDeliveryParams;
import com.garralin.ns.zyfx.dto.ShareExLineChartDTO;
import com.garralin.ns.zyfx.service.DataDeliveryService;
import com.garralin.ns.zyfx.utils.CustomDateTimeEditor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Most endpoints catch Exception and return its message in a failure response, built with
 * buildFailuaResponse, error or markFailure depending on the method; excelExport has no catch and
 * declares throws Exception instead.
 */
@Api(tags = "数据汇交")
@RestController
@RequestMapping(value = "dataDelivery")
public class DataDeliveryController {
    @InitBinder
    public void dataBinding(WebDataBinder binder) {
        binder.registerCustomEditor(Date.class, new CustomDateTimeEditor());
    }

    private static final Logger log = LoggerFactory.getLogger(DataDeliveryController.class);

    @Resource
    private DataDeliveryService dataDeliveryService;

    @Autowired
    private TokenServiceImpl tokenService;
    /**
     * Used only on the failure path of upLoadFileByChunk, to release a lock named after the file's
     * md5.
     */
    @Autowired
    RedisLockService redisLockService;

    @Resource
    private FileServerService fileServerService;
    /**
     * Raw-typed template; values in both upload hashes are written as Gson JSON strings and cast
     * back to String when read.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Creates one delivery from a multipart form: the bound DataDelivery, optional files, a
     * fastjson array of per-file metadata in fileInfos and a list of DataDeliveryItem in
     * dataDeliveryItemsStr. A blank number rejects the request before any token lookup, an unknown
     * user gets a login failure, and any exception becomes a failure carrying its message. When
     * the caller holds a role whose name contains the audit keyword, the new record is reloaded
     * and approved within the same request.
     */
    @ApiOperation(value = "数据分发上传附件及表单信息")
    @PostMapping("/addDataDeliveryInfo.do")
    public BaseResponse addDataDeliveryInfo(HttpServletRequest request, @ModelAttribute DataDelivery dataDelivery, @RequestParam(value = "token", required = false) String token,
                                               @RequestPart(value = "file", required = false) MultipartFile[] files,
                                               @RequestParam(value = "fileInfos", required = false) String fileInfos,
                                               @RequestParam(value = "dataDeliveryItemsStr", required = false) String dataDeliveryItemsStr) {
        BaseResponse response = new BaseResponse();
        String shareexNo = dataDelivery.getNumber();
        if (StrUtil.isNotBlank(shareexNo)) {
            try {
                // The token parameter takes priority; the header is read only when the parameter
                // is null or empty, the same fallback the other token-aware endpoints use.
                if (StringUtils.isEmpty(token)) {
                    token = MyRequestUtil.queryAccessTokenInHeader(request);
                }
                SysUserDTO sysUser = tokenService.querySysUserByToken(token);
                if (sysUser != null) {
                    sysUser.getId();
                    String code = sysUser.getXzqdm();

                    // Both optional JSON inputs stay null when absent or empty, so the service
                    // receives null rather than an empty array or list.
                    JSONArray fileInfoJSonArray = null;
                    if (StringUtils.isNotEmpty(fileInfos)) {
                        fileInfoJSonArray = JSONArray.parseArray(fileInfos);
                    }
                    List<DataDeliveryItem> _dataDeliveryItems = null;
                    if (StringUtils.isNotEmpty(dataDeliveryItemsStr)) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds DataDeliveryItem objects instead of generic maps.
                        _dataDeliveryItems = gson.fromJson(dataDeliveryItemsStr, new TypeToken<List<DataDeliveryItem>>(){}.getType());
                    }
                    dataDeliveryService.addDataDeliveryInfo(sysUser, code,dataDelivery, files, fileInfoJSonArray, _dataDeliveryItems);

                    // 判断角色是否在审核范围内
                    boolean hasAuditRole = sysUser.getRoles().stream()
                            .filter(role -> role != null)
                            .anyMatch(role -> role.getRolename().contains("审核"));

                    if(hasAuditRole) {
                        // 审核员汇交的数据默认审核通过
                        DataDelivery dataDeliveryCheck = dataDeliveryService.queryShareExDeliveryInfoDetails(dataDelivery.getId(), sysUser);
                        dataDeliveryCheck.setStatus(2);
                        dataDeliveryCheck.setReviewremark("审核员汇交，默认审核通过。");
                        dataDeliveryCheck.setUpdateTime(new Date());
                        // 类型为1时生成汇交凭证
                        if(Integer.valueOf(1).equals(dataDeliveryCheck.getType())) {
                            dataDeliveryService.generateDeliveryCertificate(dataDeliveryCheck);
                        }
                        // Saving comes after certificate generation, so the approval fields set
                        // above are persisted in the same call for both typed and untyped records.
                        dataDeliveryService.saveOne(sysUser, dataDeliveryCheck);
                    }


                    response.setMessage("数据分发提交成功");
                    return response;
                } else {
                    return BaseResponse.buildFailuaResponse("请先登入系统");
                }
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return BaseResponse.buildFailuaResponse("分发单编号格式错误或者不存在");
    }

    /**
     * Deletes one record for the logged-in caller, reading the token only from the header; the
     * service's return value becomes the response data. An unknown user gets DataResponse.error
     * rather than the failure builder used by the catch block.
     */
    @ApiOperation(value = "根据id删除")
    @RequestMapping(value = "deleteById", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request, String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            response.setData(dataDeliveryService.deleteById(sysUser, id));
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Updates an existing delivery from the same multipart shape as creation but without file
     * metadata or items. A blank number marks the already created response as failed instead of
     * returning a new object; exceptions are printed and returned as failure messages.
     */
    @ApiOperation(value = "数据分发上传附件及表单信息")
    @PostMapping("/updateDataDeliveryInfo.do")
    public BaseResponse updateDataDeliveryInfo(HttpServletRequest request, @ModelAttribute DataDelivery dataDelivery, @RequestParam(value = "token", required = false) String token,
                                               @RequestPart(value = "file", required = false) MultipartFile[] files) {
        BaseResponse response = new BaseResponse();
        String dataDeliveryNumber = dataDelivery.getNumber();
        if (StrUtil.isNotBlank(dataDeliveryNumber)) {
            try {
                if (StringUtils.isEmpty(token)) {
                    token = MyRequestUtil.queryAccessTokenInHeader(request);
                }
                SysUserDTO sysUser = tokenService.querySysUserByToken(token);
                String code = sysUser.getXzqdm();
                dataDeliveryService.updateDataDeliveryInfo(sysUser, code,dataDelivery, files);
                response.setMessage("数据分发提交成功");
            } catch (Exception e) {
                e.printStackTrace();
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            response.markFailure("分发单编号格式错误或者不存在");
        }
        return response;
    }

    /**
     * Creates several deliveries from a JSON body in one service call, using the caller's code for
     * all of them.
     */
    @ApiOperation(value = "数据分发表单信息(批量)")
    @PostMapping(value = "/addDataDeliveryInfoBatch.do", produces = "application/json;charset=UTF-8")
    public BaseResponse addDataDeliveryInfoBatch(HttpServletRequest request, @RequestParam(value = "token", required = false) String token, @RequestBody List<DataDelivery> dataDeliveries) {
        BaseResponse response = new BaseResponse();
        try {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            String code = sysUser.getXzqdm();
            dataDeliveryService.addDataDeliveryInfoBatch(sysUser, code,dataDeliveries);

            response.setMessage("数据分发提交成功");
            return response;
        } catch (DuplicateKeyException e) {
            return BaseResponse.buildFailuaResponse("汇交单编号已被使用，请重新生成汇交单：" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Although the body is a list, only its first element is sent to the service: a body of two
     * entries updates just the first. An empty list or a first element with a blank id throws
     * inside the try and comes back as a failure with that message.
     */
    @ApiOperation(value = "数据分发表单信息修改")
    @PostMapping(value = "/updateDataDeliveryInfoBatch.do", produces = "application/json;charset=UTF-8")
    public BaseResponse updateDataDeliveryInfoBatch(HttpServletRequest request, @RequestParam(value = "token", required = false) String token, @RequestBody List<DataDelivery> dataDeliveries) {
        BaseResponse response = new BaseResponse();
        try {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (dataDeliveries.size() == 0) {
                throw new RuntimeException("内容为空");
            }
            DataDelivery dataDeliverie = dataDeliveries.get(0);
            if (StringUtils.isBlank(dataDeliverie.getId())) {
                throw new RuntimeException("内容缺少id值");
            }
            dataDeliveryService.updateDataDeliveryInfoBatch(sysUser, dataDeliverie);
            response.setMessage("数据分发提交成功");
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * The id is not read; the data is always the constant ratio with a percent sign, "100%", and
     * the message is empty.
     */
    @ApiOperation(value = "数据汇交上传附件进度获取")
    @GetMapping("/getFileUploadDegree.do")
    public BaseResponse getFileUploadDegree(HttpServletRequest request, @RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        String ratio = "100";
        response.setData(ratio + "%");
        response.setMessage("");
        return response;
    }

    /**
     * Pages deliveries for the caller. userId is always overwritten with the caller's id, and
     * unset menuType, order and orderType default to 2, f_createtime and desc, so a request
     * setting none of them sorts by f_createtime descending under menu type 2. Failures keep the
     * EasyUIResponse, mark it failed and carry the message.
     */
    @ApiOperation(value = "分页查询")
    @RequestMapping(value = "/searchPage.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceDeliveryQueryParams params, @RequestParam(value = "token", required = false) String token) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            params.setUserId(sysUser.getId());
            if (params.getMenuType() == null) {
                params.setMenuType(2);
            }
            if (StrUtil.isBlank(params.getOrder())) {
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())) {
                params.setOrderType("desc");
            }
            IPage<DataDelivery> resultPage = dataDeliveryService.searchPage(params, sysUser);
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            ex.printStackTrace();
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Sets one record's read flag, with hasRead defaulting to 1 when omitted; no token is
     * resolved, and errors mark the response failed with the message.
     */
    @ApiOperation(value = "设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse setHasReadById(HttpServletRequest request, @RequestParam("id") String id, @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            dataDeliveryService.setHasReadById(id, hasRead);
        } catch (Exception ex) {
            ex.printStackTrace();
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "数据汇交下载留痕")
    @RequestMapping(value = "/sjhjOutputOplog", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public BaseResponse sjhjOutputOplog() {
        BaseResponse responseDataBase = new BaseResponse();
        return responseDataBase;
    }

    /**
     * Sends a whole file to the file server in one request, passing true as the second argument
     * when the MIME type contains "image" after lower-casing. Only when the server returns a
     * non-empty view URL is the file recorded in UploadedFilesMD5 and returned; otherwise the
     * response succeeds with no data. E.g. md5 "ab12" and file "a.tif" are stored under field
     * "ab12=a.tif", the key upLoadFileWithBeforeCheck looks up later.
     */
    @ApiOperation(value = "简单文件上传")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestPart("file") MultipartFile multipartFile, @RequestParam("md5") String md5) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            String contentType = multipartFile.getContentType();// 文件类型（MIME类型）
            System.out.println("文件类型（MIME类型）: " + contentType);
            FileServerResponse fileServerResponse = fileServerService.sendFileToServer(multipartFile, contentType.toLowerCase().contains("image"));
            if (fileServerResponse != null && StringUtils.isNotEmpty(fileServerResponse.getViewURL())) {
                // absolutePath takes the view URL, while relativePath and objectUrl both take the
                // server path.
                FileUploadResponse fileUploadResponse = FileUploadResponse.builder().absolutePath(fileServerResponse.getViewURL())
                        .relativePath(fileServerResponse.getPath()).objectUrl(fileServerResponse.getPath()).build();
                UploadedFileInfo uploadInfo = new UploadedFileInfo();
                uploadInfo.setMd5(md5);
                uploadInfo.setFileSize(multipartFile.getSize());
                uploadInfo.setOriginalFileName(multipartFile.getOriginalFilename());
                uploadInfo.setFileurl(fileServerResponse.getViewURL());
                uploadInfo.setFileInfo(fileUploadResponse);
                Gson gson = new Gson();
                redisTemplate.opsForHash().put("UploadedFilesMD5", md5 + "=" + multipartFile.getOriginalFilename(), gson.toJson(uploadInfo));
                response.setData(fileUploadResponse);
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Handles one chunk of a multipart upload. Any in-progress entry for md5=originalFileName is
     * loaded first so fields this request does not set carry over, then the request's names, md5,
     * index, count, sizes and parallel flag overwrite it before the service uploads the chunk.
     */
    @PostMapping(value = "/upLoadFileByChunk")
    public BaseResponse upLoadFileByChunk(HttpServletRequest request,
                                          @RequestParam("chunk") MultipartFile chunk, //分片文件
                                          @RequestParam("filename") String fileName, //服务端存储文件路径
                                          @RequestParam("originalFileName") String originalFileName, //原始文件名称
                                          @RequestParam("md5") String md5,//文件唯一标识
                                          @RequestParam("chunkIndex") Integer chunkIndex,
                                          @RequestParam("chunkCount") Integer chunkCount,
                                          @RequestParam("chunkSize") Long chunkSize, //分片大小
                                          @RequestParam("fileSize") Long fileSize,   //文件大小
                                          @RequestParam(value = "token", required = false) String token,
                                          @RequestParam("isParallel") Boolean isParallel) {
        BaseResponse response = new BaseResponse();
        try {
            String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
            // Stays a blank object for the first chunk of a file, when no in-progress entry exists
            // yet.
            UploadingFileInfo uploadingFileInfo = new UploadingFileInfo();
            if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                uploadingFileInfo = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
            }
            uploadingFileInfo.setIsParallelParallel(isParallel);
            uploadingFileInfo.setFileName(fileName);
            uploadingFileInfo.setOriginalFileName(originalFileName);
            uploadingFileInfo.setMd5(md5);
            uploadingFileInfo.setChunkIndex(chunkIndex);
            uploadingFileInfo.setChunkCount(chunkCount);
            uploadingFileInfo.setChunkSize(chunkSize);
            uploadingFileInfo.setFileSize(fileSize);

            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            // Fallback code used when the token resolves to no user or the user's code is empty,
            // so a chunk is still uploaded without a logged-in user.
            String code = "010001001";
            if (sysUser != null && StringUtils.isNotEmpty(sysUser.getXzqdm())) {
                code = sysUser.getXzqdm();
            }
            UploadingFileInfo uploaded = fileServerService.upLoadFileByChunk(code, originalFileName, chunk, uploadingFileInfo, isParallel);
            // The object returned by the service, not the local one, is written back, so whatever
            // the service filled in becomes the state the next chunk, the merge, the part listing
            // and cancellation read. On failure this line is never reached and the entry keeps the
            // state of the last successful chunk.
            redisTemplate.opsForHash().put("UploadingFilesMD5", md5 + "=" + originalFileName, new Gson().toJson(uploaded));
            response.setMessage("分片上传成功");
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the lock named "UploadingFilesMD5" + md5 with the chunk index as a string,
            // e.g. md5 "ab12" and chunk 3 give ("UploadingFilesMD5ab12", "3"), and the failure
            // carries code 500.
            redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
            return BaseResponse.buildFailuaResponse(e.getMessage(), 500);
        }
    }

    /**
     * Finishes a chunked upload by asking the service to merge the parts described by the
     * in-progress entry, then moves the file's record from the in-progress hash to the finished
     * hash.
     */
    @GetMapping(value = "/upLoadFileCompleteWithMerge")
    public BaseResponse upLoadFileCompleteWithMerge(@RequestParam("filename") String fileName,//服务端存储文件路径
                                                    @RequestParam("originalFileName") String originalFileName,//原始文件名称
                                                    @RequestParam("md5") String md5) {
        BaseObjectResponse response = new BaseObjectResponse();
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                if (uploadInfoOld != null) {
                    FileUploadResponse fileUploadResponse = fileServerService.upLoadFileCompleteWithMerge(uploadInfoOld);
                    // The finished entry is written before the in-progress one is deleted, so
                    // between the two calls the file is listed in both hashes rather than in
                    // neither. Its fileurl is the merged object's URL and its size comes from the
                    // in-progress entry.
                    if (StringUtils.isNotEmpty(originalFileName)) {
                        UploadedFileInfo uploadInfo = new UploadedFileInfo();
                        uploadInfo.setMd5(md5);
                        uploadInfo.setFileSize(uploadInfoOld.getFileSize());
                        uploadInfo.setOriginalFileName(originalFileName);
                        uploadInfo.setFileurl(fileUploadResponse.getObjectUrl());
                        uploadInfo.setFileInfo(fileUploadResponse);
                        Gson gson2 = new Gson();
                        redisTemplate.opsForHash().put("UploadedFilesMD5", md5 + "=" + originalFileName, gson2.toJson(uploadInfo));
                        redisTemplate.opsForHash().delete("UploadingFilesMD5", md5 + "=" + originalFileName);
                    }
                    response.setData(fileUploadResponse);
                }
            }
            // Covers both a missing in-progress entry and a null parse result: data stays unset
            // and the caller gets 404.
            if (response.getData() == null) {
                return BaseResponse.buildFailuaResponse("服务端不存在该文件", 404);
            }
            response.setMessage("数据上传成功");
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure();
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Reports which stage a file has reached. A finished entry whose stored md5 matches returns
     * its UploadedFileInfo; only if no finished entry exists is the in-progress hash checked, and
     * a hit there returns the stored progress with code 100; every other case is 404.
     */
    @GetMapping(value = "/upLoadFileWithBeforeCheck")
    public BaseResponse upLoadFileWithBeforeCheck(@RequestParam("md5") String md5,
                                                  @RequestParam("originalFileName") String originalFileName) {
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        boolean isExists = redisTemplate.opsForHash().hasKey("UploadedFilesMD5", md5 + "=" + originalFileName);
        if (isExists) {
            String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadedFilesMD5", md5 + "=" + originalFileName);
            Gson gson = new Gson();
            UploadedFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadedFileInfo.class);
            // The comparison ignores case, so field "ab12=a.tif" holding md5 "AB12" still matches.
            // A finished entry with a different md5 falls through to 404 without consulting the
            // in-progress hash, since that check sits in the else branch.
            if (StringUtils.isNotEmpty(md5) && md5.equalsIgnoreCase(uploadInfoOld.getMd5())) {
                baseObjectResponse.setData(uploadInfoOld);
                baseObjectResponse.setMessage("服务端已经存在该文件！");
                return baseObjectResponse;
            }
        } else {
            boolean isUploadingExists = redisTemplate.opsForHash().hasKey("UploadingFilesMD5", md5 + "=" + originalFileName);
            if (isUploadingExists) {
                String uploadInfoString = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
                BaseObjectResponse objectResponse = new BaseObjectResponse();
                // fastjson parses the stored string into a generic JSON object rather than
                // UploadingFileInfo, so the client receives the fields as Gson wrote them.
                objectResponse.setData(JSON.parseObject(uploadInfoString));
                objectResponse.setCode(100);
                return objectResponse;
            }
        }
        return BaseResponse.buildFailuaResponse("服务端不存在该文件", 404);
    }

    /**
     * Lists the parts the service reports for the in-progress upload; with no entry it still
     * answers with the success message and no data.
     */
    @GetMapping(value = "/listUpLoadFileParts")
    public BaseResponse listUpLoadFileParts(@RequestParam("originalFileName") String originalFileName,
                                            @RequestParam("md5") String md5) {
        BaseObjectResponse response = new BaseObjectResponse();
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                if (uploadInfoOld != null) {
                    List<FilePart> list = fileServerService.listUpLoadFileParts(uploadInfoOld);
                    response.setData(list);
                }
            }
            response.setMessage("请求成功");
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure();
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * Returns the service's task list with no Redis lookup and no user filter.
     */
    @GetMapping(value = "/listUpLoadFileTasks")
    public BaseResponse listUpLoadFileTasks() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<FileUploadTask> list = fileServerService.listUpLoadFileTasks();
            response.setData(list);
            response.setMessage("请求成功");
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * Aborts the multipart upload described by the in-progress entry and returns the service's
     * response unchanged. The Redis entry is deleted only when that response has code 200, so
     * after a failed abort the entry stays readable by the check, listing and merge endpoints;
     * with no entry the result is a plain failure.
     */
    @GetMapping(value = "/cancelUploadFile")
    public BaseResponse cancelUploadFile(@RequestParam("originalFileName") String originalFileName,
                                         @RequestParam("md5") String md5) {
        BaseObjectResponse response = new BaseObjectResponse();
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                if (uploadInfoOld != null) {
                    BaseResponse baseResponse = fileServerService.abortMultipartUpload(uploadInfoOld);
                    if (baseResponse.getCode() == 200) {
                        redisTemplate.opsForHash().delete("UploadingFilesMD5", md5 + "=" + originalFileName);
                    }
                    return baseResponse;
                }
            }
            return BaseResponse.buildFailuaResponse("取消任务上传失败");
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure();
            response.setMessage(e.getMessage());
            return response;
        }
    }

    /**
     * Aborts by object key and upload id passed directly, leaving both Redis hashes untouched.
     */
    @GetMapping(value = "/cancelUploadFile1")
    public BaseResponse cancelUploadFile1(@RequestParam("objectKey") String objectKey,
                                          @RequestParam("uploadId") String uploadId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            BaseResponse baseResponse = fileServerService.abortMultipartUpload(objectKey, uploadId);
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            return response;
        }
    }

    @RequestMapping(value = "/query-getDeliveryNumber",  method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse getDeliveryNumber(@RequestBody List<Integer> years) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Copying into a HashSet removes duplicates and drops the request order before the
            // service sees the years, e.g. [2, 2, 5] reaches it as {2, 5}.
            HashSet<Integer> yearSet = new HashSet<>(years);
            response.setData(dataDeliveryService.getDeliveryNumber(yearSet));
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Loads one record's details for the caller resolved from the token; errors are returned
     * through BaseObjectResponse.error.
     */
    @RequestMapping(value = "/query-shareExDeliveryInfoDetails", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryInfoDetails(String id, HttpServletRequest request, @RequestParam(value = "token", required = false) String token) {
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            DataDelivery dataDelivery = dataDeliveryService.queryShareExDeliveryInfoDetails(id, sysUser);
            responseDataBase.setData(dataDelivery);
            return responseDataBase;
        } catch (Exception e) {
            return BaseObjectResponse.error(e.getMessage());
        }
    }

    /**
     * Statistics for one year; year is null when the parameter is missing and is passed to the
     * service unchanged.
     */
    @RequestMapping(value = "/query-shareExDeliveryStatic", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryStatic(Integer year) {
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try {
           Map<String, Object> map = dataDeliveryService.queryShareExDeliveryStatic(year);
            responseDataBase.setData(map);
            return responseDataBase;
        } catch (Exception e) {
            return BaseObjectResponse.error(e.getMessage());
        }
    }

    /**
     * Table data for the delivery statistics, paged by the service from params.
     */
    @RequestMapping(value = "/query-shareExDeliveryTableData", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryTableData(ShareExDeliveryParams params) {
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try{
            Date strDate = null;
            Date endDate = null;
            // Dates are applied only when both sTime and eTime are non-empty; if just one is
            // given, neither reaches params. A local SimpleDateFormat avoids sharing that
            // non-thread-safe class between requests; it is lenient by default, so an out-of-range
            // month or day rolls over instead of failing, while unparseable text throws
            // ParseException and returns an error response.
            if(StringUtils.isNotEmpty(params.getSTime()) && StringUtils.isNotEmpty(params.getETime())) {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                strDate = sdf.parse(params.getSTime());
                endDate = sdf.parse(params.getETime());
                params.setStrTime(strDate);
                params.setEndTime(endDate);
            }
            IPage<ShareExDeliveryDTO> deliveryTableData = dataDeliveryService.queryShareExDeliveryTableData(params);
            responseDataBase.setData(deliveryTableData);
        }catch (Exception e){
            return BaseObjectResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Passes groupBy and year to the service unchanged and returns its ChartPieDTO entries; errors
     * come back through BaseObjectResponse.error.
     */
    @RequestMapping(value = "/query-shareExDeliveryChartData", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryPieChartData(String groupBy, Integer year) {
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try{
            List<ChartPieDTO> data = dataDeliveryService.queryShareExDeliveryChartData(groupBy, year);
            responseDataBase.setData(data);
        }catch (Exception e){
            return BaseObjectResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Returns the service's line chart points for the given year, which may be null when the
     * parameter is absent.
     */
    @RequestMapping(value = "/query-shareExDeliveryLineChartData", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryLineChartData(Integer year) {
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try{
            List<ShareExLineChartDTO> data = dataDeliveryService.queryShareExDeliveryLineChartData(year);
            responseDataBase.setData(data);
        }catch (Exception e){
            return BaseObjectResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

    /**
     * Returns the years the service reports as having deliveries, with no parameters and no user
     * filter.
     */
    @RequestMapping(value = "/query-shareExDeliveryYears", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryDeliveryYears(){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            response.setData(dataDeliveryService.queryDeliveryYears());
            return response;
        } catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Uses the service overload that takes an id, whereas addDataDeliveryInfo passes an already
     * loaded record; the service's result becomes the response data.
     */
    @RequestMapping(value = "/generateDeliveryCertificate", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse generateDeliveryCertificate(String id){
        BaseObjectResponse response = new BaseObjectResponse();
        try{
            // 生成汇交凭证
            response.setData(dataDeliveryService.generateDeliveryCertificate(id));
            return response;
        } catch (Exception e){
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Applies the same caller id and defaults as searchPage, menuType 2, order f_createtime and
     * orderType desc, then lets the service write the Excel file straight to the servlet response.
     * Nothing is caught here, so any exception leaves the controller instead of becoming a JSON
     * failure.
     */
    @ApiOperation(value = "汇交清档导出Excel")
    @RequestMapping(value = "/excelExport", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public void excelExport(HttpServletRequest request, HttpServletResponse response, RestServiceDeliveryQueryParams params, @RequestParam(value = "token", required = false) String token) throws Exception {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            params.setUserId(sysUser.getId());
            if (params.getMenuType() == null) {
                params.setMenuType(2);
            }
            if (StrUtil.isBlank(params.getOrder())) {
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())) {
                params.setOrderType("desc");
            }
            dataDeliveryService.excelExport(response, params);
    }
}

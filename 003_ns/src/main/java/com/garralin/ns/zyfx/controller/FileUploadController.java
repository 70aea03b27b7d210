/*
 * Exposes the "fileupload" HTTP endpoints for a rich-text editor's config and uploads, one-shot
 * file uploads, and resumable chunked uploads, handing the bytes to FileServerService. Chunked
 * uploads follow upLoadFileWithBeforeCheck, then upLoadFileByChunk once per chunk, then
 * upLoadFileCompleteWithMerge, with listUpLoadFileParts and cancelUploadFile usable in between.
 * Progress is shared across these calls through two Redis hashes: "UploadingFilesMD5" holds the
 * in-progress record and "UploadedFilesMD5" holds the finished one. Both hashes are keyed by the
 * field md5 + "=" + originalFileName, and records are stored as Gson JSON strings. A merge moves a
 * record from the first hash to the second, and a successful cancel deletes it.
 */
package com.garralin.ns.zyfx.controller;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.sys.annotation.WhiteRequest;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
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
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.Base64Utils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The controller's fields hold only injected services, so nothing about a particular upload is
 * kept in memory between requests; every chunk, merge, check or cancel request rebuilds its view
 * from Redis.
 */
@Api(tags = "文件上传（支持分段上传能力）")
@RestController
@RequestMapping("fileupload")
public class FileUploadController {

    private static final Logger log = LoggerFactory.getLogger(FileUploadController.class);

    /**
     * Used to vet the JSONP callback name, which is concatenated straight into the response body,
     * so only letters, digits, underscore and dot are accepted; "jQuery123_cb.done" matches,
     * "alert(1)" does not because of the parentheses. The * would also match an empty string, but
     * ueditorGet checks non-emptiness before applying it.
     */
    private static final Pattern CALLBACK_PARAM_PATTERN = Pattern.compile("[0-9A-Za-z_\\.]*");

    @Resource
    private FileServerService fileServerService;
    @Autowired
    private TokenServiceImpl tokenService;
    @Autowired
    RedisLockService redisLockService;

    /**
     * Raw RedisTemplate; every value written through it here is a JSON string from Gson, which is
     * why reads cast the result of get to String.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Returns the editor's configuration as text that contains // comments, so it is not strict
     * JSON and the editor must parse it leniently. With a valid callback the same body is wrapped
     * as callback(...) for JSONP; otherwise the bare object is returned. Sizes are in bytes:
     * 10485760 is 10 MiB for image, scrawl and catcher, and 104857600 is 100 MiB for video, file
     * and audio. The action names given here ("image", "crawl", "snap", "catch", "video", "file",
     * "audio") are the same strings that ueditorPost checks.
     */
    @WhiteRequest(true)
    @ApiOperation("获取ueditor参数")
    @GetMapping("/ueditor")
    public String ueditorGet(@RequestParam Map<String, Object> params){
        // Request parameters bound into a Map arrive as strings, so the cast holds; a missing
        // callback gives null, which isNotEmpty rejects.
        String callback = (String) params.get("callback");
        // Both checks must pass before the name is echoed; an empty or non-matching callback falls
        // through to the plain, unwrapped response.
        if(StringUtils.isNotEmpty(callback) && CALLBACK_PARAM_PATTERN.matcher(callback).matches()){
            return callback + "(" + "{\n" +
                    "    // 执行上传图片的action名称，默认值：uploadimage\n" +
                    "    \"imageActionName\": \"image\",\n" +
                    "    // 提交的图片表单名称，默认值：upfile\n" +
                    "    \"imageFieldName\": \"file\",\n" +
                    "    // 上传大小限制，单位B，默认值：2048000\n" +
                    "    \"imageMaxSize\": 10485760,\n" +
                    "    // 上传图片格式显示，默认值：[\".png\", \".jpg\", \".jpeg\", \".gif\", \".bmp\"]\n" +
                    "    \"imageAllowFiles\": [\n" +
                    "        \".jpg\",\n" +
                    "        \".png\",\n" +
                    "        \".jpeg\"\n" +
                    "    ],\n" +
                    "    // 是否压缩图片,默认是true\n" +
                    "    \"imageCompressEnable\": true,\n" +
                    "    // 图片压缩最长边限制，默认值：1600\n" +
                    "    \"imageCompressBorder\": 5000,\n" +
                    "    // 插入的图片浮动方式，默认值：none\n" +
                    "    \"imageInsertAlign\": \"none\",\n" +
                    "    // 图片访问路径前缀，默认值：空\n" +
                    "    \"imageUrlPrefix\": \"\",\n" +
                    "    \n" +
                    "    // 执行上传涂鸦的action名称，默认值：uploadscrawl\n" +
                    "    \"scrawlActionName\": \"crawl\",\n" +
                    "    // 提交的图片表单名称，默认值：upfile\n" +
                    "    \"scrawlFieldName\": \"base64File\",\n" +
                    "    // 上传大小限制，单位B，默认值：2048000\n" +
                    "    \"scrawlMaxSize\": 10485760,\n" +
                    "    // 图片访问路径前缀，默认值：空\n" +
                    "    \"scrawlUrlPrefix\": \"\",\n" +
                    "    // 插入的图片浮动方式，默认值：none\n" +
                    "    \"scrawlInsertAlign\": \"none\",\n" +
                    "\n" +
                    "    // 执行上传截图的action名称，默认值：uploadimage\n" +
                    "    \"snapscreenActionName\": \"snap\",\n" +
                    "    // 图片访问路径前缀\n" +
                    "    \"snapscreenUrlPrefix\": \"\",\n" +
                    "    // 插入的图片浮动方式，默认值：none\n" +
                    "    \"snapscreenInsertAlign\": \"none\",\n" +
                    "    \n" +
                    "    // 例外的图片抓取域名\n" +
                    "    \"catcherLocalDomain\": [\n" +
                    "        \"127.0.0.1\",\n" +
                    "        \"localhost\"\n" +
                    "    ],\n" +
                    "    // 执行抓取远程图片的action名称，默认值：catchimage\n" +
                    "    \"catcherActionName\": \"catch\",\n" +
                    "    // 提交的图片列表表单名称，默认值：source\n" +
                    "    \"catcherFieldName\": \"source\",\n" +
                    "    // 图片访问路径前缀，默认值：空\n" +
                    "    \"catcherUrlPrefix\": \"\",\n" +
                    "    // 上传保存路径,可以自定义保存路径和文件名格式，默认值：{filename}{rand:6}\n" +
                    "    \"catcherMaxSize\": 10485760,\n" +
                    "    // 抓取图片格式显示，默认值：[\".png\", \".jpg\", \".jpeg\", \".gif\", \".bmp\"]\n" +
                    "    \"catcherAllowFiles\": [\n" +
                    "        \".jpg\",\n" +
                    "        \".png\",\n" +
                    "        \".jpeg\"\n" +
                    "    ],\n" +
                    "    \n" +
                    "    // 执行上传视频的action名称，默认值：uploadvideo\n" +
                    "    \"videoActionName\": \"video\",\n" +
                    "    // 提交的视频表单名称，默认值：upfile\n" +
                    "    \"videoFieldName\": \"file\",\n" +
                    "    // 视频访问路径前缀\n" +
                    "    \"videoUrlPrefix\": \"\",\n" +
                    "    // 上传大小限制，单位B，默认值：102400000\n" +
                    "    \"videoMaxSize\": 104857600,\n" +
                    "    // 上传视频格式显示\n" +
                    "    \"videoAllowFiles\": [\n" +
                    "        \".mp4\"\n" +
                    "    ],\n" +
                    "\n" +
                    "    // 执行上传文件的action名称，默认值：uploadfile\n" +
                    "    \"fileActionName\": \"file\",\n" +
                    "    // 提交的文件表单名称，默认值：upfile\n" +
                    "    \"fileFieldName\": \"file\",\n" +
                    "    // 文件访问路径前缀\n" +
                    "    \"fileUrlPrefix\": \"\",\n" +
                    "    // 上传保存路径,可以自定义保存路径和文件名格式，默认值：{filename}{rand:6}\n" +
                    "    \"fileMaxSize\": 104857600,\n" +
                    "    // 上传文件格式显示\n" +
                    "    \"fileAllowFiles\": [\n" +
                    "        \".zip\",\n" +
                    "        \".pdf\",\n" +
                    "        \".doc\",\n" +
                    "        \".docx\",\n" +
                    "        \".xlsx\",\n" +
                    "        \".xls\",\n" +
                    "        \".csv\"\n" +
                    "    ],\n" +
                    "\n" +
                    "    // 执行图片管理的action名称，默认值：listimage\n" +
                    "    \"imageManagerActionName\": \"listImage\",\n" +
                    "    // 每次列出文件数量\n" +
                    "    \"imageManagerListSize\": 20,\n" +
                    "    // 图片访问路径前缀\n" +
                    "    \"imageManagerUrlPrefix\": \"\",\n" +
                    "    // 插入的图片浮动方式，默认值：none\n" +
                    "    \"imageManagerInsertAlign\": \"none\",\n" +
                    "    // 列出的文件类型\n" +
                    "    \"imageManagerAllowFiles\": [\n" +
                    "        \".jpg\",\n" +
                    "        \".png\",\n" +
                    "        \".jpeg\"\n" +
                    "    ],\n" +
                    "    \n" +
                    "    // 执行文件管理的action名称，默认值：listfile\n" +
                    "    \"fileManagerActionName\": \"listFile\",\n" +
                    "    // 指定要列出文件的目录\n" +
                    "    \"fileManagerUrlPrefix\": \"\",\n" +
                    "    // 每次列出文件数量\n" +
                    "    \"fileManagerListSize\": 20,\n" +
                    "    // 列出的文件类型\n" +
                    "    \"fileManagerAllowFiles\": [\n" +
                    "        \".zip\",\n" +
                    "        \".pdf\",\n" +
                    "        \".doc\",\n" +
                    "        \".docx\",\n" +
                    "        \".xlsx\",\n" +
                    "        \".xls\",\n" +
                    "        \".csv\"\n" +
                    "    ],\n" +
                    "    \n" +
                    "    // 执行上传音频的action名称，默认值：uploadaudio\n" +
                    "    \"audioActionName\": \"audio\",\n" +
                    "    // 提交的视频表单名称，默认值：upfile\n" +
                    "    \"audioFieldName\": \"file\",\n" +
                    "    // 视频访问路径前缀\n" +
                    "    \"audioUrlPrefix\": \"\",\n" +
                    "    // 上传大小限制，单位B，默认值：102400000\n" +
                    "    \"audioMaxSize\": 104857600,\n" +
                    "    // 上传视频格式显示\n" +
                    "    \"audioAllowFiles\": [\n" +
                    "        \".mp3\"\n" +
                    "    ],\n" +
                    "    \n" +
                    "    // 公式配置\n" +
                    "    \"formulaConfig\": {\n" +
                    "        // 公式渲染的路径\n" +
                    "        \"imageUrlTemplate\": \"https://latex.codecogs.com/svg.image?{}\"\n" +
                    "    }\n" +
                    "}" + ")";
        }
        // Fallback for requests without an acceptable callback; this body must be kept identical
        // to the wrapped one above when either is edited.
        return "{\n" +
                "    // 执行上传图片的action名称，默认值：uploadimage\n" +
                "    \"imageActionName\": \"image\",\n" +
                "    // 提交的图片表单名称，默认值：upfile\n" +
                "    \"imageFieldName\": \"file\",\n" +
                "    // 上传大小限制，单位B，默认值：2048000\n" +
                "    \"imageMaxSize\": 10485760,\n" +
                "    // 上传图片格式显示，默认值：[\".png\", \".jpg\", \".jpeg\", \".gif\", \".bmp\"]\n" +
                "    \"imageAllowFiles\": [\n" +
                "        \".jpg\",\n" +
                "        \".png\",\n" +
                "        \".jpeg\"\n" +
                "    ],\n" +
                "    // 是否压缩图片,默认是true\n" +
                "    \"imageCompressEnable\": true,\n" +
                "    // 图片压缩最长边限制，默认值：1600\n" +
                "    \"imageCompressBorder\": 5000,\n" +
                "    // 插入的图片浮动方式，默认值：none\n" +
                "    \"imageInsertAlign\": \"none\",\n" +
                "    // 图片访问路径前缀，默认值：空\n" +
                "    \"imageUrlPrefix\": \"\",\n" +
                "    \n" +
                "    // 执行上传涂鸦的action名称，默认值：uploadscrawl\n" +
                "    \"scrawlActionName\": \"crawl\",\n" +
                "    // 提交的图片表单名称，默认值：upfile\n" +
                "    \"scrawlFieldName\": \"base64File\",\n" +
                "    // 上传大小限制，单位B，默认值：2048000\n" +
                "    \"scrawlMaxSize\": 10485760,\n" +
                "    // 图片访问路径前缀，默认值：空\n" +
                "    \"scrawlUrlPrefix\": \"\",\n" +
                "    // 插入的图片浮动方式，默认值：none\n" +
                "    \"scrawlInsertAlign\": \"none\",\n" +
                "\n" +
                "    // 执行上传截图的action名称，默认值：uploadimage\n" +
                "    \"snapscreenActionName\": \"snap\",\n" +
                "    // 图片访问路径前缀\n" +
                "    \"snapscreenUrlPrefix\": \"\",\n" +
                "    // 插入的图片浮动方式，默认值：none\n" +
                "    \"snapscreenInsertAlign\": \"none\",\n" +
                "    \n" +
                "    // 例外的图片抓取域名\n" +
                "    \"catcherLocalDomain\": [\n" +
                "        \"127.0.0.1\",\n" +
                "        \"localhost\"\n" +
                "    ],\n" +
                "    // 执行抓取远程图片的action名称，默认值：catchimage\n" +
                "    \"catcherActionName\": \"catch\",\n" +
                "    // 提交的图片列表表单名称，默认值：source\n" +
                "    \"catcherFieldName\": \"source\",\n" +
                "    // 图片访问路径前缀，默认值：空\n" +
                "    \"catcherUrlPrefix\": \"\",\n" +
                "    // 上传保存路径,可以自定义保存路径和文件名格式，默认值：{filename}{rand:6}\n" +
                "    \"catcherMaxSize\": 10485760,\n" +
                "    // 抓取图片格式显示，默认值：[\".png\", \".jpg\", \".jpeg\", \".gif\", \".bmp\"]\n" +
                "    \"catcherAllowFiles\": [\n" +
                "        \".jpg\",\n" +
                "        \".png\",\n" +
                "        \".jpeg\"\n" +
                "    ],\n" +
                "    \n" +
                "    // 执行上传视频的action名称，默认值：uploadvideo\n" +
                "    \"videoActionName\": \"video\",\n" +
                "    // 提交的视频表单名称，默认值：upfile\n" +
                "    \"videoFieldName\": \"file\",\n" +
                "    // 视频访问路径前缀\n" +
                "    \"videoUrlPrefix\": \"\",\n" +
                "    // 上传大小限制，单位B，默认值：102400000\n" +
                "    \"videoMaxSize\": 104857600,\n" +
                "    // 上传视频格式显示\n" +
                "    \"videoAllowFiles\": [\n" +
                "        \".mp4\"\n" +
                "    ],\n" +
                "\n" +
                "    // 执行上传文件的action名称，默认值：uploadfile\n" +
                "    \"fileActionName\": \"file\",\n" +
                "    // 提交的文件表单名称，默认值：upfile\n" +
                "    \"fileFieldName\": \"file\",\n" +
                "    // 文件访问路径前缀\n" +
                "    \"fileUrlPrefix\": \"\",\n" +
                "    // 上传保存路径,可以自定义保存路径和文件名格式，默认值：{filename}{rand:6}\n" +
                "    \"fileMaxSize\": 104857600,\n" +
                "    // 上传文件格式显示\n" +
                "    \"fileAllowFiles\": [\n" +
                "        \".zip\",\n" +
                "        \".pdf\",\n" +
                "        \".doc\",\n" +
                "        \".docx\",\n" +
                "        \".xlsx\",\n" +
                "        \".xls\",\n" +
                "        \".csv\"\n" +
                "    ],\n" +
                "\n" +
                "    // 执行图片管理的action名称，默认值：listimage\n" +
                "    \"imageManagerActionName\": \"listImage\",\n" +
                "    // 每次列出文件数量\n" +
                "    \"imageManagerListSize\": 20,\n" +
                "    // 图片访问路径前缀\n" +
                "    \"imageManagerUrlPrefix\": \"\",\n" +
                "    // 插入的图片浮动方式，默认值：none\n" +
                "    \"imageManagerInsertAlign\": \"none\",\n" +
                "    // 列出的文件类型\n" +
                "    \"imageManagerAllowFiles\": [\n" +
                "        \".jpg\",\n" +
                "        \".png\",\n" +
                "        \".jpeg\"\n" +
                "    ],\n" +
                "    \n" +
                "    // 执行文件管理的action名称，默认值：listfile\n" +
                "    \"fileManagerActionName\": \"listFile\",\n" +
                "    // 指定要列出文件的目录\n" +
                "    \"fileManagerUrlPrefix\": \"\",\n" +
                "    // 每次列出文件数量\n" +
                "    \"fileManagerListSize\": 20,\n" +
                "    // 列出的文件类型\n" +
                "    \"fileManagerAllowFiles\": [\n" +
                "        \".zip\",\n" +
                "        \".pdf\",\n" +
                "        \".doc\",\n" +
                "        \".docx\",\n" +
                "        \".xlsx\",\n" +
                "        \".xls\",\n" +
                "        \".csv\"\n" +
                "    ],\n" +
                "    \n" +
                "    // 执行上传音频的action名称，默认值：uploadaudio\n" +
                "    \"audioActionName\": \"audio\",\n" +
                "    // 提交的视频表单名称，默认值：upfile\n" +
                "    \"audioFieldName\": \"file\",\n" +
                "    // 视频访问路径前缀\n" +
                "    \"audioUrlPrefix\": \"\",\n" +
                "    // 上传大小限制，单位B，默认值：102400000\n" +
                "    \"audioMaxSize\": 104857600,\n" +
                "    // 上传视频格式显示\n" +
                "    \"audioAllowFiles\": [\n" +
                "        \".mp3\"\n" +
                "    ],\n" +
                "    \n" +
                "    // 公式配置\n" +
                "    \"formulaConfig\": {\n" +
                "        // 公式渲染的路径\n" +
                "        \"imageUrlTemplate\": \"https://latex.codecogs.com/svg.image?{}\"\n" +
                "    }\n" +
                "}";
    }

    /**
     * 富文本（ueditor）文件上传接口
     */
    @PostMapping("/ueditor")
    public Map<String, String> ueditorPost(@RequestParam Map<String, Object> params, @RequestPart(value = "file", required = false) MultipartFile multipartFile,
                                           @RequestParam("action") String action,
                                           @RequestParam(value = "base64File", required = false) String base64File ){
        // action有图片，文件，视频，音频，涂鸦（base64编码的图片）
        if(multipartFile == null && StringUtils.isEmpty(base64File) &&
                ("image".equalsIgnoreCase(action) || "crawl".equalsIgnoreCase(action) || "snap".equalsIgnoreCase(action) || "catch".equalsIgnoreCase(action)
                || "video".equalsIgnoreCase(action) || "file".equalsIgnoreCase(action) || "audio".equalsIgnoreCase(action))){
            // The guard applies only to the seven upload action names; any other action value
            // skips it and goes on to the upload code below.
            Map<String, String> map = new HashMap<>();
            map.put("state", "FAILURE");
            map.put("message", "没有检测到需哟上传的数据");
            return map;
        }
        // name, type and size are echoed back from request parameters as given, not taken from the
        // file, so they are null when the client omits them.
        String name = (String)params.get("name");
        String type = (String)params.get("type");
        String size = (String)params.get("size");

        try {
            // The result map uses the state/url/original/title/type/size keys of the editor's
            // upload reply; on success state is "SUCCESS" and url is the file server's view URL.
            FileServerResponse fileServerResponse = null;
            Map<String, String> result = new HashMap<>();
            if(multipartFile != null){
                String mimeType = multipartFile.getContentType();
                // The boolean tells the service whether the upload is an image, decided by a
                // substring test on the content type: "image/png" gives true and "application/pdf"
                // gives false.
                fileServerResponse = this.fileServerService.sendFileToServer(multipartFile, mimeType.toLowerCase().contains("image"));
                result.put("original", multipartFile.getOriginalFilename());
                result.put("title", name);
                result.put("type", type);
                result.put("size", size);
            } else {
                // 涂鸦上传
                byte[] data = Base64Utils.decodeFromString(base64File);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                fileServerResponse = this.fileServerService.sendFileToServerByStream(inputStream, null, "image/png");

                result.put("original", "涂鸦图片");
                result.put("title", "涂鸦图片");
                result.put("type", "image");
                // The reported size is the decoded byte count, not the base64 text length; for
                // example, the 8-character input "AAAAAAAA" decodes to 6 bytes and reports "6".
                result.put("size", data.length + "");
            }
            result.put("state", "SUCCESS");
            result.put("url", fileServerResponse.getViewURL());
            return result;
        }catch(Exception e){
            e.printStackTrace();
            Map<String, String> map = new HashMap<>();
            map.put("state", "FAILURE");
            map.put("message", e.getMessage());
            return map;
        }
    }

    /**
     * Sends the whole file in one call and returns the file server's reply as the data payload;
     * any exception is turned into a failure response that carries its message.
     */
    @ApiOperation("简单文件上传")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestPart("file") MultipartFile multipartFile){
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        try {
            String mimeType = multipartFile.getContentType();
            System.out.println("文件类型（MIME类型）: " + mimeType);
            // The image flag is worked out the same way as in ueditorPost, from whether the
            // lower-cased MIME type contains "image".
            FileServerResponse fileServerResponse = this.fileServerService.sendFileToServer(multipartFile, mimeType.toLowerCase().contains("image"));
            baseObjectResponse.setData(fileServerResponse);
        }catch(Exception e){
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return baseObjectResponse;
    }

    /**
     * Receives one chunk of a resumable upload. The chunk metadata from the request is merged into
     * the Redis record for md5=originalFileName, the chunk and record go to the file service, and
     * whatever record the service returns replaces the stored one. On failure it unlocks a Redis
     * lock named after the md5 and chunk index and answers with code 500.
     */
    @PostMapping("/upLoadFileByChunk")
    public BaseResponse upLoadFileByChunk(HttpServletRequest request, @RequestParam("chunk") MultipartFile chunk,
                                          @RequestParam("filename") String fileName,
                                          @RequestParam("originalFileName") String originalFileName,
                                          @RequestParam("md5") String md5,
                                          @RequestParam("chunkIndex") Integer chunkIndex,
                                          @RequestParam("chunkCount") Integer chunkCount,
                                          @RequestParam("chunkSize") Long chunkSize,
                                          @RequestParam("fileSize") Long fileSize,
                                          @RequestParam("isParallel") Boolean isParallel){
        BaseResponse response = new BaseResponse();
        try {

            // The field key joins md5 and name: md5 "abc" with name "a.zip" gives "abc=a.zip". The
            // same content under a different name is therefore tracked as a separate upload.
            String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
            UploadingFileInfo uploadingFileInfo = new UploadingFileInfo();
            // On the first chunk there is no record and a fresh UploadingFileInfo is used; later
            // chunks reload the stored record, so values the service put into it on earlier chunks
            // are carried forward.
            if(StringUtils.isNotEmpty(uploadInfoOldStr)){
                Gson gson = new Gson();
                uploadingFileInfo = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
            }
            // These request-supplied fields overwrite the stored ones on every call, so chunkIndex
            // always describes the chunk in this request.
            uploadingFileInfo.setIsParallelParallel(isParallel);
            uploadingFileInfo.setFileName(fileName);
            uploadingFileInfo.setOriginalFileName(originalFileName);
            uploadingFileInfo.setMd5(md5);
            uploadingFileInfo.setChunkIndex(chunkIndex);
            uploadingFileInfo.setChunkCount(chunkCount);
            uploadingFileInfo.setChunkSize(chunkSize);
            uploadingFileInfo.setFileSize(fileSize);

            // The login check runs after the Redis read but before anything is written, so an
            // unauthenticated request leaves the stored record unchanged.
            String token  = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUserDTO = tokenService.querySysUserByToken(token);
            if(sysUserDTO == null){
                return DataResponse.error("系统未登入");
            }
            // Falls back to "010001001" when the user has no xzqdm value; the code is passed to
            // the service as its first argument.
            String code = "010001001";
            if(sysUserDTO != null && StringUtils.isNotEmpty(sysUserDTO.getXzqdm())){
                code = sysUserDTO.getXzqdm();
            }
            UploadingFileInfo uploaded = this.fileServerService.upLoadFileByChunk(code, originalFileName, chunk, uploadingFileInfo, isParallel);
            // The record returned by the service is stored as a whole, so anything the service
            // changed in it becomes the state that the next chunk, the parts listing or the merge
            // will read.
            redisTemplate.opsForHash().put("UploadingFilesMD5", md5 + "=" + originalFileName, new Gson().toJson(uploaded));
            response.setMessage("分片上传成功");
        }catch(Exception e){
            e.printStackTrace();
            // The lock name is "UploadingFilesMD5" followed by the md5, with the chunk index as
            // the second argument, so a failed chunk releases the entry that matches that chunk.
            redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
            return BaseResponse.buildFailuaResponse(e.getMessage(), 500);
        }
        return response;
    }

    /**
     * Completes a chunked upload by asking the file service to merge the parts listed in the
     * in-progress record. The result is returned as data, and the record moves from
     * "UploadingFilesMD5" to "UploadedFilesMD5". When no record exists, or the merge yields no
     * data, the reply is code 404.
     */
    @GetMapping("/upLoadFileCompleteWithMerge")
    public BaseResponse upLoadFileCompleteWithMerge(@RequestParam("filename") String fileName, @RequestParam("originalFileName") String originalFileName,
                                                    @RequestParam("md5") String md5){
        BaseObjectResponse response = new BaseObjectResponse();
        // The record is read before the try block, so a Redis failure here is not turned into a
        // failure response by this method's catch.
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if(StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                // Gson returns null for the JSON text "null", so this check guards against a
                // record that was stored as a null object.
                if (uploadInfoOld != null) {
                    FileUploadResponse fileUploadResponse = this.fileServerService.upLoadFileCompleteWithMerge(uploadInfoOld);
                    // 是否保存上传完成文件信息
                    if (StringUtils.isNotEmpty(originalFileName)) {
                        // The finished record copies the total size from the in-progress record
                        // and the object URL from the merge result, and it embeds the full merge
                        // response for later checks.
                        UploadedFileInfo uploadInfo = new UploadedFileInfo();
                        uploadInfo.setMd5(md5);
                        uploadInfo.setFileSize(uploadInfoOld.getFileSize());
                        uploadInfo.setOriginalFileName(originalFileName);
                        uploadInfo.setFileurl(fileUploadResponse.getObjectUrl());
                        uploadInfo.setFileInfo(fileUploadResponse);
                        // The finished record is written before the in-progress one is deleted, so
                        // if the delete step fails the upload still shows as finished in
                        // upLoadFileWithBeforeCheck.
                        redisTemplate.opsForHash().put("UploadedFilesMD5", md5 + "=" + originalFileName, gson.toJson(uploadInfo));
                        // 删除现有上传成功的md5
                        redisTemplate.opsForHash().delete("UploadingFilesMD5", new Object[]{md5 + "=" + originalFileName});
                    }
                    response.setData(fileUploadResponse);
                }

            }
            // Covers both a missing in-progress record and a merge that produced nothing; either
            // way the client receives 404 and the message set below is not reached.
            if (response.getData() == null) {
                return BaseResponse.buildFailuaResponse("服务端不存在该文件", 404);
            }
            response.setMessage("数据上传成功");
        }catch(Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Lets a client decide what to do before it uploads. A finished record gives its stored info
     * with a success message, an in-progress record gives its raw JSON with code 100 so the client
     * can resume, and neither gives 404. The finished hash is checked first, so it wins if a key
     * is in both hashes.
     */
    @GetMapping("/upLoadFileWithBeforeCheck")
    public BaseResponse upLoadFileWithBeforeCheck(@RequestParam("md5") String md5, @RequestParam("originalFileName") String originalFileName){
        BaseObjectResponse baseObjectResponse = new BaseObjectResponse();
        // 以md5=originalFileName为键查找文件
        if(!redisTemplate.opsForHash().hasKey("UploadedFilesMD5", md5 + "=" + originalFileName)){
            // 没有该md5的文件，可能是未上传或者上传但是未merge
            if(redisTemplate.opsForHash().hasKey("UploadingFilesMD5", md5 + "=" + originalFileName)){
                // The in-progress JSON is parsed with fastjson into a generic object instead of
                // UploadingFileInfo, so the client receives every stored field as it is.
                String uploadInfoString = (String)redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
                BaseObjectResponse objectResponse = new BaseObjectResponse();
                objectResponse.setData(JSON.parseObject(uploadInfoString));
                objectResponse.setCode(100);
                return objectResponse;
            }
            return BaseResponse.buildFailuaResponse("服务端不存在该文件", 404);
        }
        String uploadInfoOldStr = (String)redisTemplate.opsForHash().get("UploadedFilesMD5", md5 + "=" + originalFileName);
        Gson gson = new Gson();
        UploadedFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadedFileInfo.class);
        // The stored md5 was written from the same request parameter at merge time, so it normally
        // matches; the comparison ignores case, so "ABC" and "abc" count as equal.
        if(StringUtils.isNotEmpty(md5) && md5.equalsIgnoreCase(uploadInfoOld.getMd5())){
            // 服务端可能已经存在该文件
            baseObjectResponse.setData(uploadInfoOld);
            baseObjectResponse.setMessage("服务端已经存在该文件！");
            return baseObjectResponse;
        } else {
            // 服务端不存在该文件
            return BaseResponse.buildFailuaResponse("服务端不存在该文件", 404);
        }
    }

    /**
     * Lists the parts the file service knows for an in-progress upload. When no record exists the
     * call still succeeds, with a null data field rather than a 404, so clients must treat null
     * data as "no parts".
     */
    @GetMapping("/listUpLoadFileParts")
    public BaseResponse listUpLoadFileParts(@RequestParam("originalFileName") String originalFileName, @RequestParam("md5") String md5){
        BaseObjectResponse response = new BaseObjectResponse();
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if(StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                if (uploadInfoOld != null) {
                    List<FilePart> list = this.fileServerService.listUpLoadFileParts(uploadInfoOld);
                    response.setData(list);
                }
            }
            response.setMessage("请求成功");
        }catch(Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Reads nothing from Redis; the task list comes straight from the file service, and any
     * exception becomes a failure response with its message.
     */
    @GetMapping("/listUpLoadFileTasks")
    public BaseResponse listUpLoadFileTasks(){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<FileUploadTask> list = this.fileServerService.listUpLoadFileTasks();
            response.setData(list);
            response.setMessage("请求成功");
        }catch(Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Cancels an in-progress upload through the file service using the stored record. The Redis
     * record is deleted only when the service replies with code 200, so after a failed cancel the
     * record is still there to retry or resume. With no record the reply is a generic failure.
     */
    @GetMapping("/cancelUploadFile")
    public BaseResponse cancelUploadFile(@RequestParam("originalFileName") String originalFileName, @RequestParam("md5") String md5){
        BaseObjectResponse response = new BaseObjectResponse();
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        try {
            if(StringUtils.isNotEmpty(uploadInfoOldStr)) {
                Gson gson = new Gson();
                UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                if (uploadInfoOld != null) {
                    // 调用取消接口
                    BaseResponse baseResponse = this.fileServerService.abortMultipartUpload(uploadInfoOld);
                    // 取消成功，移除该上传记录
                    if(baseResponse.getCode() == 200){
                        redisTemplate.opsForHash().delete("UploadingFilesMD5", new Object[]{md5 + "=" + originalFileName});
                    }
                    // The service's own response is returned unchanged, so its code and message
                    // reach the client whether or not the cancel succeeded.
                    return baseResponse;
                }
            }
            return BaseResponse.buildFailuaResponse("取消任务上传失败");
        }catch(Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * Aborts a multipart upload directly by object key and upload id without touching Redis, so
     * any record for the same file in "UploadingFilesMD5" is left in place. On an exception the
     * failure is marked on a new response rather than built with buildFailuaResponse.
     */
    @GetMapping("/cancelUploadFile1")
    public BaseResponse cancelUploadFile1(@RequestParam("objectKey") String objectKey, @RequestParam("uploadId") String uploadId){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            return this.fileServerService.abortMultipartUpload(objectKey, uploadId);
        }catch(Exception e){
            e.printStackTrace();
            response.markFailure(e.getMessage());
            return response;
        }
    }

}

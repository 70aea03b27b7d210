/*
 * Serves HTTP endpoints for atlas report records: paged and filtered listing, catalog creation,
 * saving, deletion, single lookup, reordering, file upload, and streaming stored report files back
 * to the browser. Each handler reads request parameters, delegates to AtlasService for records or
 * FileService for system configuration values, and wraps the result in EasyUIResponse or
 * BaseObjectResponse, turning most exceptions into failure responses. The file-serving handlers
 * pick a storage mode per request from the "AtlasIOMethod" config value. In "minio" mode the
 * record's absolute path is the bucket and its store name is the object key; in "share" mode the
 * absolute path is a local file path. MinIO endpoint and keys are read from configuration and a
 * new client is built on every call, so the handlers share no connection state.
 */
package com.garralin.ns.api.controller.document;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.garralin.ns.document.domain.Atlas;
import com.garralin.ns.document.service.impl.AtlasService;
import com.garralin.ns.document.service.impl.FileService;
import com.garralin.ns.sys.service.ITokenService;

import io.minio.MinioClient;
import io.minio.GetObjectArgs;
import io.minio.StatObjectArgs;
import io.minio.StatObjectResponse;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "图集报告操作")

/**
 * 图集报告管理
 * */
@Controller
@RequestMapping("/atlas")
public class AtlasController extends BaseController {
    /**
     * Record service used by every handler except the upload; the streaming endpoints use
     * findOneImage to get file type, name, store name and absolute path.
     */
    @Resource
    private AtlasService atlasService;
    /**
     * Used here only through querySysConfig, which supplies the storage mode and the MinIO
     * connection settings.
     */
    @Resource
    private FileService fileService;
    /**
     * Consulted only by listByCataId, for requests that do not pass the no-login token value "1".
     */
    @Resource
    private ITokenService iTokenService;

    /**
     * Converts the 1-based page number to a 0-based index before querying, so page=1 and rows=20
     * give start=0 and limit=20. A non-numeric page or rows throws NumberFormatException, which
     * the catch turns into a failure response.
     */
    @ApiOperation(value = "按条件查询")
    @RequestMapping(value = "/queryByFilter.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request,
                                             @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                             @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                             @RequestParam(value = "page", required = true) String page,
                                             @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            if(StringUtils.isBlank(sortParam)){
                // With no sort given, results are ordered by region code and then by the sort
                // field, both ascending; the string goes to the service unchanged.
                sortParam="SORT_regioncode_ASC;SORT_sort_ASC";
            }
            Page<Atlas> pager = atlasService.queryByFilter(filterParam, sortParam, start, limit);
            // Total is the count across all pages, not the size of the returned page, so the grid
            // can compute the page count.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
            return response;
        } catch (Exception ex) {
            logger.info(ex.toString());
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns the whole matching list without paging; a null or blank filter is normalized to an
     * empty string before queryAll is called.
     */
    @ApiOperation(value = "查询列")
    @RequestMapping(value = "/listTree.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(filterParam)) {
                //查询全部分类
                filterParam = "";
            }
            //获取列表
            List<Atlas> results = atlasService.queryAll(filterParam);
            response.setData(results);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Parses the dataJson form field into an Atlas with fastjson and passes it to addOneCatalog.
     * Malformed JSON throws inside the try and becomes a failure response; on success the response
     * carries no data.
     */
    @ApiOperation(value = "新增图集报告分类")
    @RequestMapping(value = "/addAtlasType.do",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse addAtlasType(HttpServletResponse request, @RequestParam("dataJson") String dataJson) {
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Atlas atlas = JSON.parseObject(dataJson, Atlas.class);
            atlasService.addOneCatalog(atlas);
            return  response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Same parse-and-delegate flow as addAtlasType, but the record goes to saveAtlasReport.
     */
    @ApiOperation(value = "保存图集报告")
    @RequestMapping(value = "/saveAtlasReport.do",method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveAtlasReport(HttpServletResponse request, @RequestParam("dataJson") String dataJson) {
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            Atlas atlas = JSON.parseObject(dataJson, Atlas.class);
            atlasService.saveAtlasReport(atlas);
            return  response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * The id is bound from a request parameter of the same name and is not marked required, so a
     * request without it reaches deleteOne with null.
     */
    @ApiOperation(value = "删除图集报告")
    @RequestMapping(value = "/deleteTypeById.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteTypeById(HttpServletRequest request, String id) {
        BaseResponse response=new BaseResponse();
        try {
            atlasService.deleteOne(id);
            return  response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * The filter string goes straight to findOne, and the result is returned as a list even when a
     * single record is expected.
     */
    @ApiOperation(value = "查询单个图集报告")
    @RequestMapping(value = "/findOneAtlas.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse findOneAtlas(HttpServletRequest request, String filter) {
        BaseObjectResponse response=new BaseObjectResponse();
        try {
            List<Atlas> atlas = atlasService.findOne(filter);
            response.setData(atlas);
            return  response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Returns the stored image bytes as the body with an image/jpeg content type. When no record
     * matches, null is returned and no body is written; exceptions from the service are not caught
     * here and propagate to Spring.
     */
    @ApiOperation(value = "查询图片")
    @RequestMapping(value="/findImage.do",method = RequestMethod.GET,produces = "image/jpeg")
    @ResponseBody
    public byte[] findImage(HttpServletRequest request, @RequestParam(value = "id" ,required = true)String id){
        Atlas atlasImage = atlasService.findOneImage(id);
        byte[] photoArray = null;
        if(atlasImage!=null){
            photoArray=atlasImage.getImg();
        }
        return photoArray;
    }

    /**
     * Storing the multipart file is delegated to the shared FileUploadUtil instance, and its
     * FileUploadResponse is returned as data; on failure only the exception message is sent back.
     */
    @ApiOperation(value = "上传图集报告")
    @RequestMapping(value = "/uploadAtlasReport.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public BaseResponse addFile(@RequestParam("file")MultipartFile file) {
        BaseObjectResponse response=new BaseObjectResponse();
        try{
            FileUploadResponse fileUploadResponse = FileUploadUtil.fileUploadUtil.fileUpload(file);
            response.setData(fileUploadResponse);
        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
    /**
     * Sends a stored report for inline viewing. If AtlasIOMethod is neither "minio" nor "share",
     * nothing is written. A null config value throws NullPointerException at the first equals
     * call; that and every other exception is printed and replaced by a RuntimeException, so the
     * client gets a server error rather than a JSON failure body.
     */
    @ApiOperation(value = "预览图集报告")
    @RequestMapping(value = "/preview.do",method = RequestMethod.GET)
    @ResponseBody
    public void  excelFile(HttpServletRequest request, HttpServletResponse response,@RequestParam("id") String id) {
        try {
            String atlasIOMethod = fileService.querySysConfig("AtlasIOMethod");
            // The bucket and object key used below come from the record's absolute path and store
            // name respectively.
            if (atlasIOMethod.equals("minio")) {
                Atlas atlas = atlasService.findOneImage(id);
                String fileType = atlas.getFiletype();
                String fileName = atlas.getStoreName();
                String bucketName = atlas.getAbsolutepath();
                // The content type follows the record's file type; an extension outside this list
                // leaves it unset until the octet-stream fallback further down.
                if("pdf".equals(fileType)){
                    response.setContentType("application/pdf");
                }else if("xls".equals(fileType)){
                    response.setContentType("application/vnd.ms-excel");
                }else if("xlsx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }else if("doc".equals(fileType)){
                    response.setContentType("application/msword");
                }else if("docx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                }else if("txt".equals(fileType)){
                    response.setContentType("text/plain");
                }else if("ppt".equals(fileType)){
                    response.setContentType("application/vnd.ms-powerpoint");
                }else if("pptx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                }else if("jpg".equals(fileType)||"jpeg".equals(fileType)||"png".equals(fileType)||"bmp".equals(fileType)){
                    response.setContentType("image/*");
                }
                //设置response的Header
                response.addHeader("Content-Disposition", "filename="+URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                // Endpoint, access key and secret key are looked up on every request, and the
                // client built from them is used only for this call.
                String minioClientUrl = fileService.querySysConfig("MinioClient");
                String MINIO_ACCESS_KEY = fileService.querySysConfig("MINIO_ACCESS_KEY");
                String MINIO_SECRET_KEY = fileService.querySysConfig("MINIO_SECRET_KEY");
                MinioClient minioClient =MinioClient.builder().endpoint(minioClientUrl).credentials(MINIO_ACCESS_KEY, MINIO_SECRET_KEY).build();
                // statObject supplies the object size so Content-Length can be set before
                // streaming, and it throws for a missing object before any body is written.
                StatObjectResponse objMeta = minioClient.statObject(StatObjectArgs.builder().bucket(bucketName).object(fileName).build());
                Long fileLength = objMeta.size();
                InputStream fis = minioClient.getObject(GetObjectArgs.builder().bucket(bucketName).object(fileName).build());
                try {
                    response.addHeader("Content-Length", "" + fileLength);
                    OutputStream toClient = response.getOutputStream();
                    // The generic binary type is applied only when none of the extensions above
                    // matched.
                    if (response.getContentType() == null) {
                        response.setContentType("application/octet-stream");
                    }
                    new ByteArrayOutputStream();
                    // Copies in 64 KiB chunks, so the object is never held in memory in full.
                    byte[] buffer = new byte[65536];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        toClient.write(buffer, 0, len);
                    }
                    toClient.flush();
                } finally {
                    // The MinIO stream is closed even if writing to the client fails; the servlet
                    // output stream is not closed here.
                    fis.close();
                }
            }else if(atlasIOMethod.equals("share")) {
                // Here the absolute path is read as a server filesystem path.
                Atlas atlas = atlasService.findOneImage(id);
                String fileType = atlas.getFiletype();
                atlas.getName();
                if("pdf".equals(fileType)){
                    response.setContentType("application/pdf");
                }else if("xls".equals(fileType)){
                    response.setContentType("application/vnd.ms-excel");
                }else if("xlsx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }else if("doc".equals(fileType)){
                    response.setContentType("application/msword");
                }else if("docx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                }else if("txt".equals(fileType)){
                    response.setContentType("text/plain");
                }else if("ppt".equals(fileType)){
                    response.setContentType("application/vnd.ms-powerpoint");
                }else if("pptx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                }else if("jpg".equals(fileType)||"jpeg".equals(fileType)||"png".equals(fileType)||"bmp".equals(fileType)){
                    response.setContentType("image/*");
                }
                // URLEncoder form-encodes spaces as "+", so they are swapped for "%20"; a name
                // "Annual map" with type pdf is sent as "Annual%20map.pdf". Without an
                // "attachment" prefix browsers may display the file inline.
                response.addHeader("Content-Disposition", "filename="+URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                byte[] fileStream = null;
                File file = new File(atlas.getAbsolutepath());
                // File.length() returns 0 for a missing file; the FileInputStream on the next line
                // then throws FileNotFoundException, which ends in the RuntimeException below.
                response.setContentLength((int) file.length());
                InputStream input = new FileInputStream(file);
                // Unlike the minio branch, the whole file is read into memory before writing, and
                // the output stream is closed explicitly afterwards.
                fileStream = IOUtils.toByteArray(input);
                input.close();
                OutputStream myout = response.getOutputStream();
                myout.write(fileStream);
                myout.flush();
                myout.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("错误");
        }
    }
    /**
     * Forces a download: the disposition is "attachment" and the content type is
     * application/octet-stream whatever the file type. An unconfigured storage mode throws
     * IllegalAccessException, which the outer catch rethrows as RuntimeException.
     */
    @ApiOperation(value = "下载图集报告")
    @RequestMapping(value = "/DownloadAtlas.do",method = RequestMethod.GET)
    @ResponseBody
    public void  DownloadAtlas(HttpServletRequest request, HttpServletResponse response,@RequestParam("id") String id) {
        try{
            String atlasIOMethod = fileService.querySysConfig("AtlasIOMethod");
            OutputStream toClient = null;
            InputStream fis = null;
            File taskFile  = null;
            // The record is fetched before the mode check; if findOneImage returns null, the next
            // line throws NullPointerException and the request ends with RuntimeException.
            Atlas atlas = atlasService.findOneImage(id);
            String fileType = atlas.getFiletype();
            atlas.getName();
            long fileLength = 0;
            // Both branches set fis and fileLength so one streaming block below can serve either
            // source.
            if ("share".equals(atlasIOMethod)){
                taskFile = new File(atlas.getAbsolutepath());
                fis = new FileInputStream(taskFile);
                fileLength = taskFile.length();
            } else if ("minio".equals(atlasIOMethod)){
                String minioClientUrl = fileService.querySysConfig("MinioClient");
                String MINIO_ACCESS_KEY = fileService.querySysConfig("MINIO_ACCESS_KEY");
                String MINIO_SECRET_KEY = fileService.querySysConfig("MINIO_SECRET_KEY");
                MinioClient minioClient =MinioClient.builder().endpoint(minioClientUrl).credentials(MINIO_ACCESS_KEY, MINIO_SECRET_KEY).build();
                StatObjectResponse objMeta = minioClient.statObject(StatObjectArgs.builder().bucket(atlas.getAbsolutepath()).object(atlas.getStoreName()).build());
                fileLength = objMeta.size();
                fis = minioClient.getObject(GetObjectArgs.builder().bucket(atlas.getAbsolutepath()).object(atlas.getStoreName()).build());
            } else {
                throw new IllegalAccessException("文件上传下载模式未配置");
            }
            //设置response的Header
            try {
                // reset clears headers and status already set, so only the headers added next are
                // sent.
                response.reset();
                response.addHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                response.addHeader("Content-Length",""+fileLength);
                toClient= response.getOutputStream();
                response.setContentType("application/octet-stream");
                new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                int len = 0;
                while ((len = fis.read(buffer)) != -1) {
                    toClient.write(buffer, 0, len);
                }
                toClient.flush();
            }catch (Exception e) {
                // Errors while streaming are printed and not rethrown, so a partially sent file
                // ends without a server error; the finally block still closes both streams.
                e.printStackTrace();
            }finally {
                // toClient stays null when an exception happens before getOutputStream returns,
                // hence the check before closing.
                if (toClient != null) {
                    toClient.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("错误");
        }
    }
    /**
     * Overload of excelFile bound to a different URL. A flag of "download" makes the browser save
     * the file; any other value, including none since flag is optional, previews it. A null
     * storage mode fails the share check and then throws at the minio check, ending in
     * RuntimeException.
     */
    @ApiOperation(value = "预览图集报告")
    @RequestMapping(value = "/previewDownload.do",method = RequestMethod.GET)
    @ResponseBody
    public void  excelFile(HttpServletRequest request, HttpServletResponse response,@RequestParam("id") String id,String flag) {
        try {
            String atlasIOMethod = fileService.querySysConfig("AtlasIOMethod");
            if ("share".equals(atlasIOMethod)){
                Atlas atlas = atlasService.findOneImage(id);
                String fileType = atlas.getFiletype();
                atlas.getStoreName();
                File taskFile  = new File(atlas.getAbsolutepath());
                OutputStream toClient = null;
                InputStream fis = null;
                try {
                    fis = new FileInputStream(taskFile);
                    // After reset, share mode always sends application/octet-stream, and without
                    // the download flag neither Content-Disposition nor Content-Length is sent.
                    response.reset();
                    if("download".equals(flag)){
                        response.addHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                        response.addHeader("Content-Length",""+taskFile.length());
                    }
                    toClient= response.getOutputStream();
                    response.setContentType("application/octet-stream");
                    new ByteArrayOutputStream();
                    // The share branch reads 1,024,000 bytes per call, against 65,536 bytes in the
                    // minio branch.
                    byte[] buffer = new byte[1024000];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        toClient.write(buffer, 0, len);
                    }
                    toClient.flush();
                }catch (Exception e) {
                    // Streaming errors are only printed here and do not reach the outer catch.
                    e.printStackTrace();
                }finally {
                    if (toClient != null) {
                        toClient.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                }
            }else if(atlasIOMethod.equals("minio")) {
                Atlas atlas = atlasService.findOneImage(id);
                String fileType = atlas.getFiletype();
                String fileName = atlas.getStoreName();
                String bucketName = atlas.getAbsolutepath();
                if("pdf".equals(fileType)){
                    response.setContentType("application/pdf");
                }else if("xls".equals(fileType)){
                    response.setContentType("application/vnd.ms-excel");
                }else if("xlsx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }else if("doc".equals(fileType)){
                    response.setContentType("application/msword");
                }else if("docx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                }else if("txt".equals(fileType)){
                    response.setContentType("text/plain");
                }else if("ppt".equals(fileType)){
                    response.setContentType("application/vnd.ms-powerpoint");
                }else if("pptx".equals(fileType)){
                    response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                }else if("jpg".equals(fileType)||"jpeg".equals(fileType)||"png".equals(fileType)||"bmp".equals(fileType)){
                    response.setContentType("image/*");
                }
                // setHeader replaces any Content-Disposition already present, while the preview
                // branch below adds one with addHeader; this branch does not call reset.
                if("download".equals(flag)){
                    response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                }else {
                    response.addHeader("Content-Disposition", "filename="+URLEncoder.encode(atlas.getName()+"."+fileType,"UTF-8").replace("+", "%20"));
                }
                String minioClientUrl = fileService.querySysConfig("MinioClient");
                String MINIO_ACCESS_KEY = fileService.querySysConfig("MINIO_ACCESS_KEY");
                String MINIO_SECRET_KEY = fileService.querySysConfig("MINIO_SECRET_KEY");
                MinioClient minioClient =MinioClient.builder().endpoint(minioClientUrl).credentials(MINIO_ACCESS_KEY, MINIO_SECRET_KEY).build();
                StatObjectResponse objMeta = minioClient.statObject(StatObjectArgs.builder().bucket(bucketName).object(fileName).build());
                Long fileLength = objMeta.size();
                InputStream fis = minioClient.getObject(GetObjectArgs.builder().bucket(bucketName).object(fileName).build());
                try {
                    response.addHeader("Content-Length", "" + fileLength);
                    OutputStream toClient = response.getOutputStream();
                    if (response.getContentType() == null) {
                        response.setContentType("application/octet-stream");
                    }
                    new ByteArrayOutputStream();
                    byte[] buffer = new byte[65536];
                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        toClient.write(buffer, 0, len);
                    }
                    toClient.flush();
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            // The caught exception is neither printed nor chained; only the message "错误" reaches
            // the container.
            throw new RuntimeException("错误");
        }
    }
    /**
     * Returns the record's stored URL under the key "url" with code 200. The AtlasIOMethod lookup
     * result is unused, so it matters only if the lookup throws; any failure here, including an
     * unknown id, throws RuntimeException instead of returning a failure body.
     */
    @ApiOperation(value = "获取预览地址")
    @RequestMapping(value = "/getPreviewUrl.json",method = RequestMethod.GET)
    @ResponseBody
    public  BaseResponse getPreviewUrl(@RequestParam("id") String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        Map<String, String> result = new HashMap<>();
        try {
            fileService.querySysConfig("AtlasIOMethod");
            Atlas atlas = atlasService.findOneImage(id);
            result.put("url", atlas.getUrl());
        } catch (Exception e) {
            throw new RuntimeException("错误");
        }
        response.setCode(200);
        response.setData(result);
        return response;
    }

    /**
     * sortType is parsed as an int and passed with id to atlasService.sort; a missing or
     * non-numeric sortType throws NumberFormatException, which becomes a failure response.
     */
    @ApiOperation("排序")
    @RequestMapping(value = "/sort.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse sort(HttpServletRequest request, String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            atlasService.sort(id,Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Paged listing, optionally limited by id. A token of "1" skips the token check and only sets
     * a message on the response; any other value, null included, goes to getUserByToken, whose
     * return value is discarded, and anything it throws becomes a failure response.
     */
    @ApiOperation(value = "分类查询列")
    @RequestMapping(value = "/listByCataId.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listByCataId(HttpServletRequest request,
                                       @RequestParam(value = "filterParam", required = true) String filterParam,
                                       @RequestParam(value = "id", required = false) String id,
                                       @RequestParam(value = "token", required = false) String token,
                                       @RequestParam(value = "page", required = true) String page,
                                       @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Same 1-based page to 0-based index conversion as queryByFilter.
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            // 判断token是否可用
            if ("1".equals(token)) {
                response.setMessage("免登录查询图集报告");
            } else {
                iTokenService.getUserByToken(request, token);
            }
            //获取列表
            if (StringUtils.isEmpty(filterParam)) {
                //条件为空查询全部
                filterParam = "";
            }
            // The sort order is fixed here; unlike queryByFilter, callers cannot supply their own.
            String sortParam = "SORT_regioncode_ASC;SORT_sort_ASC";
            Page<Atlas> atlas = null;
            // ObjectUtil.isNotNull checks only for null, so an empty id string still takes the
            // queryAllDataById path.
            if (ObjectUtil.isNotNull(id)) {
                atlas = atlasService.queryAllDataById(id, filterParam, sortParam, start, limit);
            } else {
                atlas = atlasService.queryByFilter(filterParam, sortParam, start, limit);
            }
            response.setTotal(atlas.getTotalElements());
            response.setRows(atlas.getContent());
            return response;
        } catch (Exception ex) {
            logger.info(ex.toString());
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
}

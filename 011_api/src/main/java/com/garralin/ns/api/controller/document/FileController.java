/*
 * Exposes the /file web endpoints. They list, add, update, delete, preview and download file
 * records kept by FileService, and export an online query result to Excel. Records carry a level:
 * levels 1 and 2 hold only metadata, while level 3 records own uploaded files. For each uploaded
 * file, the absolute disk path is stored next to a public URL built from the fileResource system
 * setting. Add and update requests send the record as a JSON string in the file parameter, plus
 * optional multipart parts, and look up the user through ITokenService. Disk downloads run every
 * requested path through resolveUploadFile, which confines them to the configured upload
 * directory.
 */
package com.garralin.ns.api.controller.document;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.support.FileUtil;
import com.garralin.ns.document.domain.FileData;
import com.garralin.ns.document.service.impl.FileService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Failures are reported in different ways. The list and delete endpoints catch exceptions and
 * return a failure response. Add and update report failure through a status field. Preview,
 * download and export write to the raw servlet response or throw.
 */
@Api(tags = "文件资源(需重构)")
@Controller
@RequestMapping("/file")
public class FileController extends BaseController {
    /**
     * Root directory for disk access: resolveUploadFile rejects any path whose canonical form does
     * not lie under it.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;
    /**
     * Does all persistence, uploading, config lookup, file reading and file deleting; this
     * controller validates input and builds URLs around those calls.
     */
    @Resource
    private FileService fileService;
    /**
     * Resolves the SysUser from the request's token; the user's alias appears in the success log
     * lines.
     */
    @Resource
    private ITokenService iTokenService;

    /**
     * Returns one page for an EasyUI grid. The page parameter is one-based and becomes a
     * zero-based index, so page "1" with rows "20" asks the service for start 0, limit 20. A blank
     * sort falls back to newest createtime first. Non-numeric page or rows throw
     * NumberFormatException, which is logged and turned into a failure response.
     */
    @ApiOperation("按条件查询文件列表")
    @RequestMapping(value = "/queryByFilter.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request, @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                        @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                        @RequestParam(value = "page", required = true) String page, @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }

            Page<FileData> pager = fileService.queryByFilter(filterParam, sortParam, start, limit);

            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());

            return response;
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Builds the directory tree through queryTreeByFilter, always ordered by the sort field
     * ascending. A null or blank filter becomes an empty string, and the optional name is passed
     * through unchanged.
     */
    @ApiOperation("文件目录树")
    @RequestMapping(value = "/listTree.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listTree(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam,
                                 @RequestParam(value = "name", required = false) String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if(StringUtils.isBlank(filterParam)){
                filterParam = "";
            }
            String sortParam = "SORT_sort_ASC";
            List<FileData> fileData = fileService.queryTreeByFilter( filterParam, sortParam, name );
            response.setData(fileData);

            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns a flat list, choosing the query by whether an id is given: with an id it calls
     * queryAllDataById, otherwise queryByFilter with the name. A blank sortParam defaults to
     * ascending order on the sort field.
     */
    @ApiOperation("文件列表")
    @RequestMapping(value = "/listFileData.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listFileData(HttpServletRequest request, @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                               @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam, @RequestParam(value = "id", required = false) String id, @RequestParam(value = "name", required = false) String name) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_sort_ASC";
            }
            List<FileData> fileDataList = new ArrayList<FileData>();
            // Only null counts as absent, so an empty id string such as ?id= still takes the id
            // branch.
            if (ObjectUtil.isNotNull( id )) {
                fileDataList = fileService.queryAllDataById( id, filterParam, sortParam);
            } else {
                fileDataList = fileService.queryByFilter( filterParam, sortParam, name );
            }
            response.setData(fileDataList);

            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * Returns every record matching the filter through queryAll, with no paging; a missing filter
     * is replaced by an empty string.
     */
    @ApiOperation("文件列表")
    @RequestMapping(value = "/listFile.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse listFile(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (ObjectUtil.isNull( filterParam )) {
                filterParam = "";
            }
            List<FileData> results = fileService.queryAll( filterParam );
            response.setData(results);

            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Deletes one record by the id request parameter, which binds by its name because it has no
     * annotation. Any exception from the service becomes a failure response.
     */
    @ApiOperation("按类型删除")
    @RequestMapping(value = "/deleteTypeById.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteTypeById(HttpServletRequest request, String id) throws Exception {
        BaseResponse response = new BaseResponse();
        try{
            fileService.deleteOne(id);

            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
    /**
     * Looks up a record with findOneImage and returns its stored url string as the body, or null
     * when no record is found.
     */
    @ApiOperation("查找图片")
    @RequestMapping(value = "/findImage.do", method = RequestMethod.GET, produces = "image/jpeg")
    @ResponseBody
    public String findImage(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        FileData fileImage = fileService.findOneImage(id);

        String photoArray = null;
        if (fileImage != null) {
            photoArray = fileImage.getUrl();
        }

        return photoArray;
    }
    /**
     * Creates a record from the JSON in the file parameter. Levels 1 and 2 are saved as metadata
     * only. Level 3 needs both multipart parts: fileData becomes url/absoluteurl and fmFileData
     * becomes imgurl/absoluteimgurl, both uploaded before the single save. Any other level, or a
     * missing name or level, fails. Errors are caught and reported as status FAILURE with the
     * exception message, so the HTTP call itself still succeeds.
     */
    @ApiOperation("增加文件")
    @RequestMapping(value = "/addFile.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addFile(HttpServletRequest request, @RequestParam(value = "fmFileData", required = false) MultipartFile fmFile,
                                       @RequestParam(value = "fileData", required = false) MultipartFile file
            , @RequestParam(value = "file", required = true) String fileString) throws Exception {
        // Success values are set first and overwritten in the catch block, so the map reports OK
        // only when no step threw.
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        rtnMap.put( "status", "OK" );
        rtnMap.put( "message", "新增文件成功" );

        try {
            SysUser sysUser = iTokenService.getUserByToken( request, null );
            if (ObjectUtil.isNull( fileString )) {
                throw new IllegalAccessException( "文件信息不存在" );
            }

            FileData fileData = JSON.parseObject( fileString, FileData.class );
            // Name and level are both required; a JSON string that parses to null is rejected the
            // same way.
            if (ObjectUtil.isNull( fileData ) || ObjectUtil.isNull( fileData.getName() ) || ObjectUtil.isNull( fileData.getLevel() )) {
                throw new IllegalAccessException( "文件不存在" );
            }

            long startTime = System.currentTimeMillis();
            // Creation time is set on the server, replacing any value sent in the JSON.
            fileData.setCreatetime( new Date() );
            if (fileData.getLevel() == 1 || fileData.getLevel() == 2) {
                fileService.addFile( fileData, sysUser );
            }else if(fileData.getLevel()==3){
                // Both parts are required for level 3, even though each request parameter is
                // optional at binding.
                if(ObjectUtil.isNull( file )|| ObjectUtil.isNull( fmFile )){
                    throw new IllegalAccessException( "上传的文件不存在" );
                }
                StringBuffer sysConfig = new StringBuffer( );
                // uploadFile stores the part and returns its absolute path; a null return is
                // treated as a failed upload.
                String absolutePath = fileService.uploadFile(file, fileData);
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }

                // public URL = configured resource base + path after the "fileResource" directory segment
                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                // The absolute path is what the update endpoints later read to delete the replaced
                // file; the derived url is the address clients load.
                fileData.setAbsoluteurl( absolutePath );
                fileData.setUrl( sysConfig.toString() );

                // Empties the buffer so the image URL is not appended after the document URL.
                sysConfig.setLength( 0 );
                absolutePath = fileService.uploadFile(fmFile, fileData);
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }

                // Same derivation as the url. lastIndexOf finds the last fileResource segment, and
                // +13 skips its 12 letters plus the following separator. For
                // /data/fileResource/img/c.png the segment starts at 6, the substring starts at 19
                // and yields img/c.png, which is appended to the configured base. Without the
                // segment, lastIndexOf gives -1 and the substring starts at index 12.
                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                fileData.setAbsoluteimgurl( absolutePath );
                fileData.setImgurl( sysConfig.toString() );

                // Saved once, after both uploads succeeded, so a failure in either upload saves no
                // record.
                fileService.addFile( fileData, sysUser );
            }else {
                throw new IllegalAccessException( "文件层级不存在" );
            }


            long endTime = System.currentTimeMillis();
            // The log uses a date-only China-locale format. The measured time covers the level
            // branch only, not JSON parsing or the token lookup.
            DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
            logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "成功添加了一个名为：" + fileData.getName() + "的文件！");
	        logger.info("上传总时间：" + String.valueOf(endTime - startTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put( "message", "新增文件失败!原因是:"+e.getMessage() );
        }
        return rtnMap;
    }
    /**
     * Variant of addFile with a single required fmFileData part, which a level 3 record stores as
     * url and absoluteurl. uploadFile receives a key of the record name, '@' and the current
     * milliseconds instead of the record itself. Validation, logging and failure reporting follow
     * addFile.
     */
    @ApiOperation("增加文件(湖南)")
    @RequestMapping(value = "/addHNFile.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> addHNFile(HttpServletRequest request, @RequestParam(value = "fmFileData", required = true) MultipartFile fmFile
            , @RequestParam(value = "file", required = true) String fileString) throws Exception {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        rtnMap.put( "status", "OK" );
        rtnMap.put( "message", "新增文件成功" );

        try {
            SysUser sysUser = iTokenService.getUserByToken( request, null );
            if (ObjectUtil.isNull( fileString )) {
                throw new IllegalAccessException( "文件信息不存在" );
            }

            FileData fileData = JSON.parseObject( fileString, FileData.class );
            if (ObjectUtil.isNull( fileData ) || ObjectUtil.isNull( fileData.getName() ) || ObjectUtil.isNull( fileData.getLevel() )) {
                throw new IllegalAccessException( "文件不存在" );
            }

            long startTime = System.currentTimeMillis();
            fileData.setCreatetime( new Date() );
            if (fileData.getLevel() == 1 || fileData.getLevel() == 2) {
                fileService.addFile( fileData, sysUser );
            }else if(fileData.getLevel()==3){
                if(ObjectUtil.isNull( fmFile )){
                    throw new IllegalAccessException( "上传的文件不存在" );
                }
                StringBuilder sysConfig = new StringBuilder( );
                // The millisecond suffix makes the key differ between uploads of records that
                // share a name.
                String absolutePath = fileService.uploadFile(fmFile, fileData.getName()+"@"+System.currentTimeMillis());
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }

                // Same fileResource-relative URL derivation as in addFile.
                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                fileData.setAbsoluteurl( absolutePath );
                fileData.setUrl( sysConfig.toString() );

                fileService.addFile( fileData, sysUser );
            }else {
                throw new IllegalAccessException( "文件层级不存在" );
            }


            long endTime = System.currentTimeMillis();
            DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
            logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "成功添加了一个名为：" + fileData.getName() + "的文件！");
	        logger.info("上传总时间：" + (endTime - startTime) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put( "message", "新增文件失败!原因是:"+e.getMessage() );
        }
        return rtnMap;
    }
    /**
     * Streams a record's bytes for preview. The content type comes from the text after the last
     * dot of the stored url: pdf gives application/pdf and anything else gives application/msword,
     * so a.docx and a.xls both go out as msword. Content length is the stored filesize. Any
     * failure, including no record for the id, becomes a RuntimeException.
     */
    @ApiOperation("预览文件")
    @RequestMapping(value = "/preview.do", method = RequestMethod.GET)
    @ResponseBody
    public void excelFile(HttpServletRequest request, HttpServletResponse response, @RequestParam("id") String id) {
        try {
            FileData file = fileService.findOneImage(id);
            String filePath = file.getUrl();
            // Splits on a literal dot; a url with no dot yields the whole url as its type and so
            // falls to msword.
            String fileType = filePath.split("[.]")[filePath.split("[.]").length - 1];
            if ("pdf".equals(fileType)) {
                response.setContentType("application/pdf");
            } else {
                response.setContentType("application/msword");
            }
            response.setContentLength(file.getFilesize());
            // The whole file arrives as one byte array, so it is held in memory before being
            // written.
            byte[] result = fileService.getFile(file);
            OutputStream myout = response.getOutputStream();
            myout.write(result);
            myout.flush();
            myout.close();
        } catch (Exception e) {
            throw new RuntimeException("错误");
        }
    }

    /**
     * Sends a file on disk as an attachment. fileUrl is a filesystem path, absolute or relative,
     * checked by resolveUploadFile. A missing file, a path outside the upload directory or a read
     * error ends in 404 if the response is not yet committed. rtnMap serves only as a success flag
     * that decides whether to log.
     */
    @ApiOperation("下载文件")
    @RequestMapping(value = "/downloadFile.do", method = RequestMethod.GET)
    @ResponseBody
    public void downloadFile(HttpServletRequest request, HttpServletResponse response, @RequestParam("fileUrl") String fileUrl) throws Exception {
        Map<String, Object> rtnMap = new HashMap<String, Object>();
        rtnMap.put( "status", "OK" );

        // Called outside the try, so any exception from the token lookup propagates instead of
        // becoming a 404.
        SysUser sysUser = iTokenService.getUserByToken( request, null );

        OutputStream toClient = null;
        InputStream fis = null;
        long startTime = System.currentTimeMillis();
        try {
            File taskFile = resolveUploadFile(fileUrl);
            String fileName = taskFile.getName();

            if (!taskFile.exists()) {
                rtnMap.put( "status", "FAILURE" );
                throw new IllegalAccessException("下载文件不存在");
            }
            fis = new FileInputStream(taskFile);

            // reset discards headers and buffered output set earlier, so only the download headers
            // below are sent.
            response.reset();
            // URLEncoder encodes spaces as '+', which is not read as a space in this header, so
            // they are swapped for %20: "my report.pdf" becomes my%20report.pdf.
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
            response.addHeader("Content-Length", "" + taskFile.length());

            toClient = response.getOutputStream();
            response.setContentType("application/octet-stream");

            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            // Copies in 1 MiB chunks, so the file is streamed rather than loaded whole.
            byte[] buffer = new byte[1024 * 1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                toClient.write(buffer, 0, len);
            }
            toClient.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            rtnMap.put( "status", "FAILURE" );
            // Once bytes are flushed the status line has already been sent, so sendError is only
            // tried before commit.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } finally {
            if (toClient != null) {
                toClient.close();
            }
            if (fis != null) {
                fis.close();
            }
        }

        // Logs only when no exception was caught; the elapsed time spans path resolution through
        // closing the streams.
        if ("OK".equals(rtnMap.get("status"))) {
            long endTime = System.currentTimeMillis();
            DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
            logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "成功下载了一个名为：" + fileUrl + "的文件！");
	        logger.info("下载总时间：" + String.valueOf(endTime - startTime) + "ms");
        }
    }

    /**
     * Renames a record and, for level 3, optionally replaces its document and image files. The
     * JSON must carry the id of an existing record, and the new name must not be used by another
     * record with the same stored pid, level and filetype. Because the method returns void, the
     * result is written by hand as Gson JSON to the servlet writer. The BaseResponse keeps its
     * default state on success and carries FAILURE with the message otherwise.
     */
    @ApiOperation("上传文件")
    @RequestMapping(value = "/updateFile.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public void updateFile(HttpServletRequest request, HttpServletResponse httpResponse, @RequestParam(value = "fileData", required = false) MultipartFile file
            , @RequestParam(value = "fmFileData", required = false) MultipartFile fmFile
            , @RequestParam(value = "file", required = true) String fileString) throws Exception {
        BaseResponse response = new BaseResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken( request, null );
            if (ObjectUtil.isNull( fileString )) {
                throw new IllegalAccessException( "文件信息不存在" );
            }

            FileData fileData = JSON.parseObject( fileString, FileData.class );
            if (ObjectUtil.isNull( fileData ) || ObjectUtil.isNull( fileData.getName() ) || ObjectUtil.isNull( fileData.getLevel() )) {
                throw new IllegalAccessException( "文件不存在" );
            }

            // The stored record is the one changed and saved; only the name and the uploaded parts
            // come from the request.
            FileData rFileData = fileService.findOne( fileData.getId() );
            if (ObjectUtil.isNull( rFileData )) {
                String message = "名称为【" + fileData.getName() + "】的文件不存在!";
                throw new Exception( message );
            }

            if (ObjectUtil.isNull( fileData.getName() )) {
                String message = "名称不能为空!";
                throw new Exception( message );
            }

            // Q_id_S_NE excludes the record itself, so keeping its own name passes. The pid and
            // filetype conditions use stored values and are added only when the request carries
            // that field. Example: name Report, stored id 42, pid 7, level 3 gives
            // Q_name_S_EQ=Report;Q_id_S_NE=42;Q_pid_S_EQ=7;Q_level_N_EQ=3.
            String filterParam = "Q_name_S_EQ=" + fileData.getName() + ";Q_id_S_NE=" + rFileData.getId();
            if (ObjectUtil.isNotNull( fileData.getPid() )) {
                filterParam += ";Q_pid_S_EQ=" + rFileData.getPid();
            }

            if (ObjectUtil.isNotNull( fileData.getLevel() )) {
                filterParam += ";Q_level_N_EQ=" + rFileData.getLevel();
            }
            if (ObjectUtil.isNotNull( fileData.getFiletype() )) {
                filterParam += ";Q_filetype_N_EQ=" + rFileData.getFiletype();
            }
            long nameCount = fileService.count( filterParam );
            if (nameCount > 0) {
                String message = "同一级目录下名称不能重复，名称【" + fileData.getName() + "】已存在!";
                throw new Exception( message );
            }
            rFileData.setName( fileData.getName() );

            // Replacement applies only to stored level 3 records; for other levels an uploaded
            // part is ignored.
            if (rFileData.getLevel() == 3 && ObjectUtil.isNotNull( file )) {
                long startTime = System.currentTimeMillis();
                String oldPath = rFileData.getAbsoluteurl();
                StringBuffer sysConfig = new StringBuffer( );
                // The old file is deleted only when the new path differs. If uploadFile wrote to
                // the same path, deleting it would remove the file just uploaded.
                String absolutePath = fileService.uploadFile(file, rFileData);
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }
                if (!StrUtil.equals(oldPath, absolutePath)) {
                    fileService.deleteFile(oldPath);
                }

                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                rFileData.setAbsoluteurl( absolutePath );
                // Only the document part updates filesize; the size is cast to int, so a part over
                // Integer.MAX_VALUE bytes would wrap.
                rFileData.setFilesize( (int) file.getSize() );
                rFileData.setUrl( sysConfig.toString() );
                long endTime = System.currentTimeMillis();
                DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
                logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "重新上传了一个名为：" + rFileData.getName() + "的文件！");
	            logger.info("上传总时间：" + String.valueOf(endTime - startTime) + "ms");
            }

            // Same replacement for the image part, tracked in absoluteimgurl and imgurl.
            if (rFileData.getLevel() == 3 && ObjectUtil.isNotNull( fmFile )) {
                long startTime = System.currentTimeMillis();
                String oldPath = rFileData.getAbsoluteimgurl();

                StringBuffer sysConfig = new StringBuffer( );
                String absolutePath = fileService.uploadFile(fmFile, rFileData);
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }
                if (!StrUtil.equals(oldPath, absolutePath)) {
                    fileService.deleteFile(oldPath);
                }

                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                rFileData.setAbsoluteimgurl( absolutePath );
                rFileData.setImgurl( sysConfig.toString() );
                long endTime = System.currentTimeMillis();
                DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
                logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "重新上传了一个名为：" + rFileData.getName() + "的文件！");
	            logger.info("上传总时间：" + String.valueOf(endTime - startTime) + "ms");
            }

            // Saved once after both optional replacements, so an exception in either one skips the
            // save.
            fileService.saveFileData( rFileData );
        } catch (Exception ex) {
            response.setMessage( ex.getMessage() );
            response.setStatus("FAILURE");
        }
        // A serialization or write error is logged at debug level only, and the client then gets
        // no body.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson( response );
            httpResponse.getWriter().write( jsonResult );
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug( ex.getMessage() );
        }
    }

    /**
     * Single-part variant of updateFile: fmFileData replaces a level 3 record's document fields
     * (url, absoluteurl, filesize). The existence, duplicate-name and response-writing rules are
     * the same as updateFile.
     */
    @ApiOperation("上传文件(湖南)")
    @RequestMapping(value = "/updateHNFile.do", headers = "Accept=*/*", method = RequestMethod.POST)
    @ResponseBody
    public void updateHNFile(HttpServletRequest request, HttpServletResponse httpResponse, @RequestParam(value = "fmFileData", required = false) MultipartFile fmFile
            , @RequestParam(value = "file", required = true) String fileString) throws Exception {
        BaseResponse response = new BaseResponse();
        try {
            SysUser sysUser = iTokenService.getUserByToken( request, null );
            if (ObjectUtil.isNull( fileString )) {
                throw new IllegalAccessException( "文件信息不存在" );
            }

            FileData fileData = JSON.parseObject( fileString, FileData.class );
            if (ObjectUtil.isNull( fileData ) || ObjectUtil.isNull( fileData.getName() ) || ObjectUtil.isNull( fileData.getLevel() )) {
                throw new IllegalAccessException( "文件不存在" );
            }

            FileData rFileData = fileService.findOne( fileData.getId() );
            if (ObjectUtil.isNull( rFileData )) {
                String message = "名称为【" + fileData.getName() + "】的文件不存在!";
                throw new Exception( message );
            }

            if (ObjectUtil.isNull( fileData.getName() )) {
                String message = "名称不能为空!";
                throw new Exception( message );
            }

            String filterParam = "Q_name_S_EQ=" + fileData.getName() + ";Q_id_S_NE=" + rFileData.getId();
            if (ObjectUtil.isNotNull( fileData.getPid() )) {
                filterParam += ";Q_pid_S_EQ=" + rFileData.getPid();
            }

            if (ObjectUtil.isNotNull( fileData.getLevel() )) {
                filterParam += ";Q_level_N_EQ=" + rFileData.getLevel();
            }
            if (ObjectUtil.isNotNull( fileData.getFiletype() )) {
                filterParam += ";Q_filetype_N_EQ=" + rFileData.getFiletype();
            }
            long nameCount = fileService.count( filterParam );
            if (nameCount > 0) {
                String message = "同一级目录下名称不能重复，名称【" + fileData.getName() + "】已存在!";
                throw new Exception( message );
            }
            rFileData.setName( fileData.getName() );

            if (rFileData.getLevel() == 3 && ObjectUtil.isNotNull( fmFile )) {
                long startTime = System.currentTimeMillis();
                String oldPath = rFileData.getAbsoluteurl();

                StringBuffer sysConfig = new StringBuffer( );
                // The key of name, '@' and milliseconds differs between uploads; the old file is
                // still deleted only when the returned path differs.
                String absolutePath = fileService.uploadFile(fmFile, fileData.getName()+"@"+System.currentTimeMillis());
                if (ObjectUtil.isNull(absolutePath)) {
                    throw new IOException( "文件上传失败不存在" );
                }
                if (!StrUtil.equals(oldPath, absolutePath)) {
                    fileService.deleteFile(oldPath);
                }

                sysConfig.append(fileService.querySysConfig("fileResource") + absolutePath.substring(absolutePath.lastIndexOf("fileResource") + 13));
                rFileData.setAbsoluteurl( absolutePath );
                rFileData.setFilesize( (int) fmFile.getSize() );
                rFileData.setUrl( sysConfig.toString() );
                long endTime = System.currentTimeMillis();
                DateFormat localChinaTime = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINA);
                logger.info(sysUser.getAlisname() + "在" + localChinaTime.format(new Date()) + "重新上传了一个名为：" + rFileData.getName() + "的文件！");
	            logger.info("上传总时间：" + String.valueOf(endTime - startTime) + "ms");
            }

            fileService.saveFileData( rFileData );
        } catch (Exception ex) {
            response.setMessage( ex.getMessage() );
            response.setStatus("FAILURE");
        }
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson( response );
            httpResponse.getWriter().write( jsonResult );
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug( ex.getMessage() );
        }
    }

    /**
     * Downloads a file by filesystem path under a caller-chosen attachment name. If the path does
     * not exist, it retries with .zip replaced by .rar and then .rar by .tar, each resolved
     * through resolveUploadFile. Errors end in 404 if the response is not committed.
     */
    @ApiOperation("查询文件")
    @RequestMapping(value="/getData.do",method= RequestMethod.GET)
    @ResponseBody
    public void getData(HttpServletRequest request,HttpServletResponse response,@RequestParam(value = "url",required = true) String url,@RequestParam(value = "name", required = true) String fileName) throws Exception {
        OutputStream toClient = null;
        InputStream fis = null;
        try{
            File taskFile = resolveUploadFile(url);
            // fall back to .rar, then .tar, when the .zip archive is missing
            if (!taskFile.exists()) {
                // replace changes every occurrence: /up/a.zip tries /up/a.rar and then /up/a.tar.
                // A path without .zip is checked again unchanged.
                url = url.replace( ".zip", ".rar" );
                taskFile = resolveUploadFile(url);
                if(!taskFile.exists()){
                    url = url.replace( ".rar", ".tar" );
                    taskFile = resolveUploadFile(url);
                    if(!taskFile.exists()) {
                        throw new IllegalAccessException( "下载文件不存在" );
                    }
                }
            }
            fis = new FileInputStream(taskFile);

            response.reset();
            // The attachment name comes from the name parameter rather than the file on disk, and
            // is encoded as in downloadFile.
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
            response.addHeader("Content-Length", "" + taskFile.length());

            toClient = response.getOutputStream();
            response.setContentType("application/octet-stream");

            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            // Copies through a 1,024,000-byte buffer, chunk by chunk.
            byte[] buffer = new byte[1024000];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                toClient.write(buffer, 0, len);
            }
            toClient.flush();
        }catch (Exception ex) {
            ex.printStackTrace();
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        } finally {
            if (toClient != null) {
                toClient.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Canonicalizes both the upload directory and the requested path, resolving '..' and symbolic
     * links, then accepts the target only if it lies under the directory. Path.startsWith compares
     * whole name elements, so /data/upload2/x is not inside /data/upload. Example:
     * /data/upload/../etc/x becomes /data/etc/x and is rejected with the same message used for
     * missing files. A relative path is resolved against the working directory first.
     */
    private File resolveUploadFile(String path) throws IOException, IllegalAccessException {
        File base = new File(StrUtil.nullToEmpty(uploadDir)).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IllegalAccessException("下载文件不存在");
        }
        return target;
    }

    /**
     * Runs a query against the analysis service and sends the rows as an Excel file. All four
     * parameters must be non-blank. The queryUrl authority must match the address configured in
     * linked-version, and dataParams is POSTed as JSON. The reply's Results array is cut down to
     * the fields listed in templateTitle, and FileUtil writes the workbook using both lists. Every
     * failure is thrown as IllegalAccessException rather than written to the response.
     */
    @ApiOperation("导出在线查询结果")
    @RequestMapping(value = "/exportOnlineQueryResult.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void exportOnlineQueryResult(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "queryUrl", required = false) String queryUrl,
                                     @RequestParam(value = "dataParams", required = false) String dataParams, @RequestParam(value = "templateName", required = false) String templateName
            , @RequestParam(value = "templateTitle", required = false) String templateTitle) throws Exception{
        JSONObject realPostParam = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        if (!StrUtil.isBlank(queryUrl) && !StrUtil.isBlank(dataParams) && !StrUtil.isBlank(templateName) && !StrUtil.isBlank(templateTitle)) {
            List<Map> mapList = new ArrayList<>();
            if (StrUtil.isNotBlank( queryUrl ) && StrUtil.isNotBlank( dataParams )) {
                try {
                    // 只向分析服务引擎（系统配置 linked-version 中 default 所指地址，数据查询所用）发查询
                    Map<String, String> analysMap = JSON.parseObject(fileService.querySysConfig("linked-version"), Map.class);
                    if (!new URL(analysMap.get(analysMap.get("default"))).getAuthority().equalsIgnoreCase(new URL(queryUrl).getAuthority())) {
                        throw new IllegalAccessException("查询地址不是分析服务引擎地址，请联系管理员！");
                    }
                    String result = HttpRequest.post(queryUrl).body(dataParams).contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
                    jsonObject = JSONObject.parseObject(result);
                    // A null parse result gives a null message here, and the empty-object check
                    // below then rejects it.
                    String message = jsonObject == null ? null : jsonObject.getString( "Message" );
                    // A blank Message passes. A message containing the area-limit phrase gets its
                    // own error, and any other message except success is a generic failure.
                    if (StrUtil.isNotBlank( message )) {
                        if (message.contains( "超过最大分析面积" )) {
                            logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + "绘制范围或缓冲区范围超过最大分析面积，请重新绘制!" );
                            throw new IllegalAccessException( "绘制范围或缓冲区范围超过最大分析面积，请重新绘制!" );
                        }
                        if (!"success".equals( message )) {
                            logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + "接口调用失败，请联系管理员!" );
                            throw new IllegalAccessException( "接口调用失败，请联系管理员!" );
                        }
                    }
                    if (jsonObject == null || jsonObject.size() <= 0) {
                        throw new IllegalAccessException( "接口调用失败，请联系管理员！" );

                    }
                } catch (Exception e) {
                    logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + e.getMessage() + "请求参数：url：" + queryUrl + "；参数：" + realPostParam );
                    // Every error from the call, including the checks above, is rethrown with its
                    // message minus its last character, so "接口调用失败，请联系管理员!" loses the "!". An
                    // empty message gets the generic text.
                    throw new IllegalAccessException( StrUtil.isEmpty( e.getMessage() ) ? "接口调用失败，请联系管理员！" : e.getMessage().substring( 0, e.getMessage().length() - 1 ) );
                }
                // A missing or empty Results array falls to the else branch and is reported as
                // empty parameters.
                JSONArray jsonArray = jsonObject.getJSONArray("Results");
                if (StrUtil.isNotBlank( templateName ) && StrUtil.isNotBlank( templateTitle ) && jsonArray != null && jsonArray.size() > 0) {
                    // Both lists are split on commas and used by position. The title list alone
                    // picks the fields: templateTitle a,b copies row.a and row.b into each map.
                    String[] templateNameArray = templateName.split( "," );
                    String[] templateTitleArray = templateTitle.split( "," );
                    JSONObject tempJsonObject = new JSONObject();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        // clear empties the previous row object only after its values were copied
                        // into the previous map, so maps already built keep their values.
                        tempJsonObject.clear();
                        tempJsonObject = jsonArray.getJSONObject( i );
                        if (tempJsonObject != null && tempJsonObject.size() > 0) {
                            for (int j = 0; j < templateTitleArray.length; j++) {
                                map.put( templateTitleArray[j], tempJsonObject.get( templateTitleArray[j] ) );
                            }
                            mapList.add( map );
                        } else {
                            // Stops at the first null or empty row; later rows are dropped.
                            break;
                        }
                    }
                    //实现Excel下载
                    FileUtil.exportListMapToExcel(response, mapList, templateTitleArray, templateNameArray, "在线查询导出结果：" + mapList.size() + "条", true);
                } else {
                    logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + "请求参数为空，请联系管理官！" );
                    throw new IllegalAccessException( "请求参数为空，请联系管理官！" );
                }
            } else {
                logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + "请求参数为空，请联系管理官！" );
                throw new IllegalAccessException( "请求参数为空，请联系管理官！" );
            }
        } else {
            // Reached when any of the four parameters is blank.
            logger.error( DateUtil.format( new Date(), "yyyy-MM-dd HH:mm:ss" ) + "请求参数为空，请联系管理官！" );
            throw new IllegalAccessException( "请求参数为空，请联系管理官！" );
        }
    }

}

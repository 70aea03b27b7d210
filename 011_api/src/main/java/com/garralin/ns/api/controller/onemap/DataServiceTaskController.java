/*
 * Spring MVC controller for data-resource application tasks, covering submission, overview, paged
 * and filtered listing, single lookup, review, read marking and two file downloads. Most handlers
 * pass the request's BizRequestParamDTO to DataServiceTaskService and wrap the result in a
 * response object. Exceptions are turned into a FAILURE status rather than propagated. Where a
 * user is needed, it is resolved through tokenService from the request plus the DTO token. The two
 * download handlers instead ask the service for a JSON object holding downloadUrl and name. They
 * open an HTTP connection to that URL and stream its body to the servlet response as a zip
 * attachment. downloadFile also validates the request first and records the download once the
 * stream has been fully sent.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.DataServiceTask;
import com.garralin.ns.onemap.service.DataServiceParamsService;
import com.garralin.ns.onemap.service.DataServiceTaskService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.BizRequestParamDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据资源申请任务管理
 */
@Api(tags = "数据资源申请任务管理")
@Controller
@RequestMapping("/dataServiceTaskController")
public class DataServiceTaskController {
    private final Logger logger = LoggerFactory.getLogger(DataServiceTaskController.class);

    /**
     * Turns the servlet request plus the DTO token into the current SysUser.
     */
    @Resource
    private ITokenService tokenService;
    @Resource
    private DataServiceTaskService dataServiceTaskService;
    @Resource
    private DataServiceParamsService dataServiceParamsService;

    /**
     * 保存请求参数，新增到数据库
     */
    @ApiOperation("保存新的申请")
    @PostMapping(value = "/addDataServiceTask.do", produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name="保存新的申请",opType = OpLog.OpType.add)
    public BaseResponse addDataServiceTask(HttpServletRequest request,
                                           @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        // The user lookup sits outside the try, so a failure here escapes the method instead of
        // becoming a FAILURE response.
        SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
        try {
            // Only the exact string "success" counts as success. Any other value, null included,
            // sets the failure text but leaves the status untouched.
            String flag = dataServiceTaskService.addDataServiceTask(bizRequestParamDTO, sysUser);//添加数据
            if ("success".equals(flag)) {
                response.setData("数据申请成功！");
            } else {
                response.setData("数据申请失败，请联系管理员！");
            }
        } catch (Exception ex) {
            // Service exceptions become message plus FAILURE status, and the response is still
            // returned normally.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 申请信息查看
     */
    @ApiOperation("申请信息查看")
    @RequestMapping(value = "/dataServiceTaskOverview.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse dataServiceTaskOverview(HttpServletRequest request,
                                                      @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // No user lookup happens here; the DTO is passed to the service exactly as received.
            List<Map<String, Object>> dataMap = dataServiceTaskService.dataServiceTaskOverview(bizRequestParamDTO);
            response.setData(dataMap);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }


    /**
     * 登录用户申请列表
     */
    @ApiOperation("分页查询申请列表")
    @RequestMapping(value = "/searchDataServiceTaskPage.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public EasyUIResponse searchDataServiceTaskPage(HttpServletRequest request,
                                                    @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();

        try {
            // Unlike addDataServiceTask, the lookup is inside the try, so a token failure yields a
            // FAILURE response.
            SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
            // Overwrites any userId bound from the request with the token's user id before the
            // page query runs.
            bizRequestParamDTO.setUserId(sysUser.getId());
            IPage<DataServiceTask> dataServiceTaskIPage = dataServiceTaskService.searchDataServiceTaskPage(bizRequestParamDTO);
            response.setRows(dataServiceTaskIPage.getRecords());
            // getTotal is the count across all pages, not the size of the current rows list.
            response.setTotal(dataServiceTaskIPage.getTotal());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        return response;
    }


    /**
     * 查询指定获取
     * 单个申请
     */
    @ApiOperation("查询单个申请信息")
    @RequestMapping(value = "/searchOneDataServiceTask.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse searchOneDataServiceTask(HttpServletRequest request,
                                                       @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            Map<String, Object> dataMap = dataServiceTaskService.searchOneDataServiceTask(bizRequestParamDTO);
            response.setData(dataMap);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 按属性查询
     * 申请列表
     */
    @ApiOperation("按属性查询申请信息")
    @RequestMapping(value = "/listDataServiceTaskByProperty.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseObjectResponse listDataServiceTaskByProperty(HttpServletRequest request,
                                                            @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // The empty list is immediately replaced by the service result, so data is whatever
            // the service returns.
            List<Map<String, Object>> dataMap = new ArrayList<>();
            dataMap = dataServiceTaskService.listDataServiceTaskByProperty(bizRequestParamDTO);
            response.setData(dataMap);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    /**
     * 申请任务审核
     */
    @ApiOperation("申请任务审核")
    @RequestMapping(value = "/checkDataServiceTask.do", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse checkDataServiceTask(HttpServletRequest request,
                                             @Validated @ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The reviewing user is passed to the service along with the DTO, whose fields were
            // checked by @Validated during binding.
            SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
            dataServiceTaskService.checkDataServiceTask(bizRequestParamDTO, sysUser);
            response.setData("案子审批完成！");

            return response;
        } catch (Exception ex) {
            // The failure path returns a different response type built from the exception, which
            // is why the method declares BaseResponse.
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }


    /**
     * 获取申请的数据文件
     */
    @ApiOperation("查询数据资源")
    @RequestMapping(value = "/getData.do", method = RequestMethod.GET)
    @ResponseBody
    public void getData(HttpServletRequest request, HttpServletResponse response,
                        @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // Both streams are declared outside the try so the finally block can close whichever ones
        // were opened.
        OutputStream toClient = null;
        InputStream fis = null;
        try {
            // This handler performs no user lookup or validity check before fetching the download
            // location, unlike downloadFile.
            JSONObject jsonObject = dataServiceTaskService.getDataExactionDownLoadUrl(bizRequestParamDTO);
            // A missing or blank downloadUrl aborts before any connection or header is written.
            if (StrUtil.isBlank(jsonObject.getString("downloadUrl"))) {
                throw new java.lang.IllegalAccessException("文件下载路径不存在，请联系管理员！");
            }


            //远程地址
            URL taskUrl = new URL(jsonObject.getString("downloadUrl"));

            // getInputStream below sends the request with the connection's default settings and
            // throws on I/O failure before the response is touched.
            HttpURLConnection connection = (HttpURLConnection) taskUrl.openConnection();
            fis = new DataInputStream(connection.getInputStream());

            // reset clears earlier headers and buffered output; it must run before getOutputStream
            // and before data is written.
            response.reset();
            // The name is percent-encoded as UTF-8 so non-ASCII names survive in the header. For
            // example, name "报告" becomes filename "%E6%8A%A5%E5%91%8A.zip".
            response.addHeader("Content-Disposition", "attachment;filename=\"" + URLUtil.encode(jsonObject.getString("name"), CharsetUtil.CHARSET_UTF_8) + ".zip" + "\"");
            // getContentLengthLong returns -1 when the remote length is unknown, in which case no
            // Content-Length is sent.
            if (connection.getContentLengthLong() >= 0) {
                response.addHeader("Content-Length", "" + connection.getContentLengthLong());
            }
            toClient = response.getOutputStream();
            response.setContentType("application/octet-stream");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // 1024 * 1000 = 1,024,000-byte buffer. Each read forwards up to that many bytes
            // directly, so the file is never held whole in memory.
            byte[] buffer = new byte[1024 * 1000];
            int len = 0;
            // read returns -1 only at end of stream, and only the len bytes actually read are
            // written.
            while ((len = fis.read(buffer)) != -1) {
                toClient.write(buffer, 0, len);
            }
            toClient.flush();
        } catch (Exception ex) {
            // The exception is printed and rethrown. Because headers and some bytes may already be
            // sent, the client can end up with a truncated file.
            ex.printStackTrace();
            throw ex;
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
     * 下载文件
     */
    @ApiOperation("下载")
    @RequestMapping(value = "/downloadFile.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void downloadFile(HttpServletRequest request, HttpServletResponse response,
                             @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        // Becomes true only after the full copy and flush succeed, and gates saving the download
        // state.
        boolean downloadFlag = false;
        // The user lookup and validity check run before the try, so their failures propagate
        // before any stream is opened.
        SysUser sysUser = tokenService.getUserByToken(request, bizRequestParamDTO.getToken());
        bizRequestParamDTO.setUserId(sysUser.getId());

        // The returned task is kept for saveDownloadState once the transfer finishes.
        DataServiceTask dataServiceTask = dataServiceTaskService.judgeFileDownloadValidity(bizRequestParamDTO);

        OutputStream toClient = null;
        InputStream fis = null;
        try {
            JSONObject jsonObject = dataServiceTaskService.getDataExactionDownLoadUrl(bizRequestParamDTO);
            if (StrUtil.isBlank(jsonObject.getString("downloadUrl"))) {
                throw new java.lang.IllegalAccessException("文件下载路径不存在，请联系管理员！");
            }
            //远程地址
            URL taskUrl = new URL(jsonObject.getString("downloadUrl"));

            HttpURLConnection connection = (HttpURLConnection) taskUrl.openConnection();
            fis = new DataInputStream(connection.getInputStream());

            response.reset();
            response.addHeader("Content-Disposition", "attachment;filename=\"" + URLUtil.encode(jsonObject.getString("name"), CharsetUtil.CHARSET_UTF_8) + ".zip" + "\"");
            if (connection.getContentLengthLong() >= 0) {
                response.addHeader("Content-Length", "" + connection.getContentLengthLong());
            }
            toClient = response.getOutputStream();
            response.setContentType("application/octet-stream");

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 1000];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                toClient.write(buffer, 0, len);
            }
            toClient.flush();
            downloadFlag = true;//数据已发送完毕，结束时记录下载状态
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (toClient != null) {
                toClient.close();
            }
            if (fis != null) {
                fis.close();
            }
            // The download state is recorded only after both streams are closed and only when the
            // copy completed, so failed transfers are not recorded.
            if (downloadFlag) {
                dataServiceTaskService.saveDownloadState(dataServiceTask, bizRequestParamDTO);
            }
        }
    }


    /**
     * 已读申请或审核
     */
    @ApiOperation("已读申请或审核")
    @RequestMapping(value = "/updateRead.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse upDateRead(HttpServletRequest request,
                                   @ModelAttribute BizRequestParamDTO bizRequestParamDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // On success an empty response with no data is returned; only errors carry a message.
            dataServiceTaskService.updateReadById(bizRequestParamDTO);
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

}

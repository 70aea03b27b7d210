/*
 * Serves a user's service applications: paged listing, filing new ones, reading details, bulk
 * authorization, streaming the prepared data as a zip, recording offline copies, and flagging
 * re-extraction or read state. The caller is resolved through ITokenService, and that user's id,
 * not one from the request, is what listing, filing and downloading use. Filing converts the DTO
 * into one of two application subtypes chosen by service type before storing it. Both downloading
 * and offline-copy recording write an application's download status. Every endpoint except the
 * download catches exceptions into a failure response.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.compoment.RestServiceApplyQueryParams;
import com.garralin.ns.share.constant.EnumGetType;
import com.garralin.ns.share.constant.EnumServiceType;
import com.garralin.ns.share.dto.RestServiceApplyInfoDTO;
import com.garralin.ns.share.dto.RestServiceAuthorizeDTO;
import com.garralin.ns.share.entity.RestDataServiceApply;
import com.garralin.ns.share.entity.RestServiceApply;
import com.garralin.ns.share.entity.RestServiceApplyInfo;
import com.garralin.ns.share.entity.ShareServiceCopy;
import com.garralin.ns.share.service.IRestServiceAuthorize;
import com.garralin.ns.share.service.ShareServiceCopyService;
import com.garralin.ns.share.service.ShareServiceUserService;
import com.garralin.ns.share.service.impl.UnityServiceApplyServiceImpl;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 资源服务申请控制类
 */
@Api(tags = {"服务申请"})
@RestController
@RequestMapping("restServiceApplyController")
public class RestServiceApplyController {

    // Injected as the concrete implementation class; it supplies the application queries, inserts,
    // file streams and status updates used below.
    @Resource
    private UnityServiceApplyServiceImpl unityServiceApplyService;
    @Resource
    private ITokenService tokenService;
    @Resource
    private IRestServiceAuthorize restServiceAuthorize;
    @Resource
    private ShareServiceCopyService shareServiceCopyService;
    @Resource
    private ShareServiceUserService shareServiceUserService;

    @ApiOperation("分页查询")
    @RequestMapping(value = "/searchPage.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceApplyQueryParams params) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The user is resolved with an empty explicit token, and its id replaces any userId
            // bound from the query parameters, so the search always runs with the caller's id.
            SysUser sysUser = tokenService.getUserByToken(request, "");
            params.setUserId(sysUser.getId());
            // The sort column and direction default independently, so order "f_name" with no
            // orderType sorts f_name descending, and no parameters at all give newest first.
            if (StrUtil.isBlank(params.getOrder())) {
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())) {
                params.setOrderType("desc");
            }

            IPage<RestServiceApplyInfo> resultPage = unityServiceApplyService.searchPage(params);
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }

    // Chooses the concrete entity from the DTO's numeric service type and copies same-named
    // properties with Spring's BeanUtils. Component and Analysis become a RestServiceApply, and
    // DataPush, DataCenter and Data become a RestDataServiceApply.
    private RestServiceApplyInfo convertTo(RestServiceApplyInfoDTO dto) {
        EnumServiceType serviceType = EnumServiceType.getEnumByValue(dto.getType().shortValue());
        switch (serviceType) {
            case Component:
            case Analysis:
                RestServiceApply serviceApply = new RestServiceApply();
                BeanUtils.copyProperties(dto, serviceApply);
                return serviceApply;
            case DataPush:
            case DataCenter:
            case Data:
                RestDataServiceApply dataServiceApply = new RestDataServiceApply();
                BeanUtils.copyProperties(dto, dataServiceApply);
                return dataServiceApply;
        }
        // Any other service type yields null, which add reports as a save failure without calling
        // insert.
        return null;
    }

    @ApiOperation("增加申请")
    @RequestMapping(value = "/add.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse add(HttpServletRequest request, @RequestBody RestServiceApplyInfoDTO restServiceApplyInfoDTO) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The owner id and display name come from the token user and overwrite the JSON body.
            // They are set before conversion so the copied entity carries them.
            SysUser sysUser = tokenService.getUserByToken(request, null);
            restServiceApplyInfoDTO.setUserId(sysUser.getId());
            restServiceApplyInfoDTO.setUserName(sysUser.getAlisname());

            RestServiceApplyInfo restServiceApplyInfo = convertTo(restServiceApplyInfoDTO);

            // The null check comes first, so insertOne is never called for an unsupported type. A
            // false result from insertOne gets the same failure message.
            if (!ObjectUtil.isNull(restServiceApplyInfo) && unityServiceApplyService.insertOne(restServiceApplyInfo)) {
                // The response data is the id read back from the entity after the insert.
                response.setData(restServiceApplyInfo.getId());
            }else {
                response.markFailure();
                response.setMessage("保存失败");
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation("获取申请详情")
    @RequestMapping(value = "/searchProxyUrlByApplyId.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse searchProxyUrlByApplyId(HttpServletRequest request, String applyId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Returns the list from searchApplyDetails as data; applyId is a plain request
            // parameter that is not marked required.
            List<Object> results = unityServiceApplyService.searchApplyDetails(applyId);
            response.setData(results);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    @RequestMapping(value = "/auth.json", method = {
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse auth(HttpServletRequest request, @RequestBody RestServiceAuthorizeDTO dto) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The whole DTO is authorized in one service call, and a successful response carries
            // no data.
            restServiceAuthorize.batchAuth(dto);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    @ApiOperation("下载申请数据")
    @RequestMapping(value = "/downloadFileByApplyId.json", method = {
            RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadFileByApplyId(HttpServletRequest request, HttpServletResponse response,
                                      @RequestParam("token") String token,
                                      @RequestParam("applyId") String applyId,
                                      @RequestParam(value = "getType",required = false,defaultValue = "0") Integer getType,
                                      @RequestParam(value="mode",required = false,defaultValue = "apply")String mode) throws Exception{
        // The token arrives as an explicit request parameter. The application record is then
        // fetched outside the try block, so a failing lookup skips the cleanup below.
        SysUser sysUser = tokenService.getUserByToken(request, token);

        OutputStream toClient = null;
        InputStream fis = null;

        boolean downloadFlag=false;

        //查询申请信息（文件名及服务类型）
        RestServiceApplyInfo applyInfo = unityServiceApplyService.getOneById(applyId);
        try {
            // The file stream is requested with the caller's id and mode, and mode defaults to
            // "apply".
            fis = unityServiceApplyService.getDownloadFileStream(applyId, sysUser.getId(), mode);

            // reset() discards any headers and buffered output set so far, so the response carries
            // only the attachment headers set below.
            response.reset();
            // The file name is the application's name URL-encoded as UTF-8 with ".zip" appended,
            // so spaces or Chinese characters survive in the header.
            response.addHeader("Content-Disposition", "attachment;filename=\"" +
                    URLUtil.encode(applyInfo.getName(),
                            CharsetUtil.CHARSET_UTF_8) + ".zip\"");
            toClient = response.getOutputStream();
            response.setContentType("application/octet-stream");
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

            // Copies in chunks of 1,024,000 bytes straight to the client until read returns -1 at
            // end of stream.
            byte[] buffer = new byte[1024000];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                toClient.write(buffer, 0, len);
            }
            toClient.flush();
            //申请模式且获取类型为“下载”时，下载后更新下载状态
            if ("apply".equals(mode) && EnumGetType.Download.value == getType){
                // This is reached only after the whole stream was written and flushed, and only
                // when mode is "apply" and getType equals the Download value. A failed transfer or
                // a non-download fetch therefore never changes the status.
                downloadFlag=true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The stack trace is printed and the exception rethrown to the caller, while the
            // finally block still closes both streams.
            throw ex;
        }finally {
            if (toClient != null) {
                toClient.close();
            }
            if (fis != null) {
                fis.close();
            }
            // Status updates run after both streams are closed and only when the flag was set.
            // They write status 1, the same default used when an offline copy is saved without a
            // status.
            if (downloadFlag) {
                //设置下载状态
                unityServiceApplyService.setDownloadStatusByApplyId(applyId, 1);
                // Data push applications also record that this user has received the data.
                if (EnumServiceType.DataPush.value == applyInfo.getType().shortValue()) {
                    //推送服务标记数据已接收
                    shareServiceUserService.setReceiveData(applyId, sysUser.getId());
                }
            }
        }
    }


    @ApiOperation(value = "保存线下拷贝信息")
    @PostMapping(value = "saveShareServiceCopy", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse saveShareServiceCopy(HttpServletRequest request, @ModelAttribute ShareServiceCopy shareServiceCopy) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // A missing status defaults to 1 before saving, and the saved status is then copied
            // onto the application's download status.
            if (ObjectUtil.isEmpty(shareServiceCopy.getStatus())) {
                shareServiceCopy.setStatus(1);
            }
            shareServiceCopyService.save(shareServiceCopy);
            // This runs only after the save succeeds, so a throwing save leaves the application
            // status unchanged.
            unityServiceApplyService.setDownloadStatusByApplyId(shareServiceCopy.getApplyId(), shareServiceCopy.getStatus());

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    @ApiOperation(value = "更新线下拷贝信息")
    @PostMapping(value = "updateShareServiceCopy", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse updateShareServiceCopy(HttpServletRequest request, @ModelAttribute ShareServiceCopy shareServiceCopy) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // A blank id is rejected before saveOrUpdate, so this endpoint only proceeds for a
            // record identified by its id.
            if (!StrUtil.isNotBlank(shareServiceCopy.getId())) {
                throw new Exception("数据不存在！");
            }
            shareServiceCopyService.saveOrUpdate(shareServiceCopy);

        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "重新提取数据")
    @PostMapping(value = "reExtractDataById", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse reExtractDataById(HttpServletRequest request, @RequestParam("id") String id) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // The service does all the work, and the response only signals success or failure with
            // a message.
            unityServiceApplyService.reExtractDataById(id);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
    public BaseObjectResponse setHasReadById(HttpServletRequest request, @RequestParam("id") String id,@RequestParam(value = "hasRead",required = false,defaultValue = "1") Integer hasRead) {

        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // hasRead defaults to 1 when omitted, and any supplied value is passed through
            // unchecked.
            unityServiceApplyService.setHasReadById(id,hasRead);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }

        return response;
    }



}

/*
 * Serves user feedback under /feedback: an image upload that returns a stored path and a public
 * URL, plus saving feedback from a JSON string, paged querying, answering, deleting and marking as
 * read, each passed to FeedbackService. Each handler turns exceptions into failure replies:
 * uploadImage through its own status map, queryFeedbacks through
 * EasyUIResponse.buildFailuaResponse, and the rest through BaseResponse.buildFailuaResponse.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.feedback.Feedback;
import com.garralin.ns.onemap.service.feedback.FeedbackService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 反馈的Controller
 */
@Api(tags = "意见反馈")
@RestController
@RequestMapping(value = "/feedback")
public class FeedbackController extends BaseController {

    /**
     * Handles file storage, the config lookup for the URL prefix, and all feedback reads and
     * writes.
     */
    @Autowired
    FeedbackService feedbackService;

    @ApiOperation(value = "上传图片")
    @RequestMapping(value = {"/uploadImage.do"}, headers = {"Accept=*/*"}, method = {RequestMethod.POST})
    public Map<String,Object> uploadImage(HttpServletRequest httpRequest, HttpServletResponse httpResponse,
                                          @RequestParam(value = "file",required = true)MultipartFile file){
        // The reply starts as a success. The catch overwrites status and message, and absolutepath
        // and url are added only after a successful upload.
        Map<String,Object> rtnMap = new HashMap<>();
        rtnMap.put("status", "OK");
        rtnMap.put("message", "上传文件成功");
        try {
            StringBuffer sysConfig = new StringBuffer();
            String absolutePath = feedbackService.addFile(file,"fileResource");
            // A null path from addFile becomes an IOException, so it takes the same failure route
            // as any other upload error.
            if (ObjectUtil.isNull(absolutePath)){
                throw new IOException("文件上传失败不存在");
            }else {
                // 访问地址 = 配置的资源前缀 + fileResource目录之后的相对路径
                sysConfig.append(feedbackService.querySysConfig("fileResource")+ absolutePath.substring(absolutePath.lastIndexOf("fileResource")+13));
            }
            rtnMap.put("absolutepath", absolutePath);
            rtnMap.put("url", sysConfig.toString());

        } catch (Exception e) {
            e.printStackTrace();
            rtnMap.put("status", "FAILURE");
            rtnMap.put("message", "上传文件失败!原因是:"+e.getMessage());
        }
        return rtnMap;
    }

    @ApiOperation(value = "保存意见")
    @RequestMapping(value = "/saveFeedback.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse saveFeedback(HttpServletRequest request,
                                     @RequestParam(value = "dataJson", required = true) String dataJson) {
        // On success the reply is a BaseObjectResponse with its defaults. The servlet request is
        // passed to the service along with the parsed Feedback.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            Feedback feedback = JSON.parseObject(dataJson, Feedback.class);
            feedbackService.saveFeedback(feedback, request);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

    }

    @ApiOperation(value = "查询反馈意见")
    @RequestMapping(value = "/queryFeedbacks.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryFeedbacks(HttpServletRequest request,
                                         @RequestParam(value = "filterParam", required = false, defaultValue = StringUtils.EMPTY) String filterParam,
                                         @RequestParam(value = "sortParam", required = false, defaultValue = StringUtils.EMPTY) String sortParam,
                                         @RequestParam(value = "page", required = true) String page,
                                         @RequestParam(value = "rows", required = true) String rows) {

        EasyUIResponse response = new EasyUIResponse();
        try {

            // page arrives one-based and becomes start = page - 1, so page=1 gives start 0. A
            // non-numeric page or rows throws NumberFormatException, which the catch below
            // handles.
            int start = Integer.valueOf(page).intValue() - 1;
            int limit = Integer.valueOf(rows).intValue();

            // 设置默认排序字段
            if (StringUtils.isBlank(sortParam)) {
                // Blank or missing sortParam defaults to SORT_createtime_DESC before the filter
                // query runs.
                sortParam = "SORT_createtime_DESC";
            }
            Page<Feedback> pager = feedbackService.queryByFilter(filterParam, sortParam, start, limit);

            // total is the full match count from the page, while rows holds only this page's
            // entries.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());


        } catch (Exception ex) {
            // Unlike the other handlers, this one logs the exception at info level through the
            // inherited logger before building the failure reply.
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }

        return response;
    }

    @ApiOperation(value = "提问")
    @RequestMapping(value = "/applyQuestion.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public BaseResponse applyQuestion(HttpServletResponse request,
                                      @RequestParam(value = "id", required = true) String id,
                                      @RequestParam(value = "answer", required = true) String answer){
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            // id and answer are required, so a request missing either is rejected before the
            // service is called.
            feedbackService.saveApply(id, answer);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }

    }

    @ApiOperation("删除意见")
    @RequestMapping(value="/deleteFeedbackById.json", method={RequestMethod.POST,RequestMethod.GET}, produces="application/json;charset=UTF-8")
    public BaseResponse deleteFeedbackById(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        try {
            feedbackService.deleteOne(id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation("标记意见为已读")
    @RequestMapping(value = "/updateFeedbackIsRead.do",method={RequestMethod.POST,RequestMethod.GET}, produces="application/json;charset=UTF-8")
    public BaseResponse updateFeedbackIsRead(HttpServletRequest request,  @RequestParam(value = "userId", required = true) String userId,
                                             @RequestParam(value = "id", required = false) String id) {
        BaseResponse response = new BaseResponse();
        try {
            // userId is required but id is optional, so a request without id passes null as the
            // second argument.
            feedbackService.updateFeedbackIsRead(userId,id);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}

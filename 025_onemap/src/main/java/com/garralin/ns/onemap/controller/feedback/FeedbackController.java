/*
 * Serves /feedback endpoints that turn request parameters into calls on BizFeedbackService and
 * wrap the results or errors in response objects. The list endpoint fills in a default sort and a
 * type condition before calling queryPageByFilter, then copies the page's records and total into a
 * RowsResponse. The other endpoints pass their parameters through for saving feedback or messages,
 * deleting, handling and marking as read. Each handler catches any Exception and puts its message
 * into the response instead of letting it propagate. The list, delete, handle, markAsRead and
 * batchMarkAsRead handlers also call markFailure, while submit and submitMessage only set the
 * message.
 */
package com.garralin.ns.onemap.controller.feedback;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.onemap.feedback.entity.BizFeedback;
import com.garralin.ns.onemap.feedback.service.BizFeedbackService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 意见反馈Controller
 */
@Api(tags = "意见反馈管理")
@RestController
@RequestMapping("/feedback")
public class FeedbackController {

    /**
     * The only collaborator; every endpoint does its data work through this service, and the
     * controller keeps no other state between requests.
     */
    @Autowired
    private BizFeedbackService bizFeedbackService;

    @ApiOperation(value = "查询反馈记录列表")
    @RequestMapping(value = "/list", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse queryFeedbackList(HttpServletRequest request,
                                          @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                          @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                          @RequestParam(value = "page", required = true) Integer page,
                                          @RequestParam(value = "size", required = true) Integer size) {
        RowsResponse<BizFeedback> response = new RowsResponse<>();

        try {
            // 处理排序参数
            if (StrUtil.isEmpty(sortParam)) {
                // With no sort given, results are ordered by the sort string
                // "SORT_createtime_DESC"; a caller-supplied sortParam is passed on untouched.
                sortParam = "SORT_createtime_DESC";
            }

            // 未指定type条件时，在filterParam中添加type=1条件
            if (StrUtil.isEmpty(filterParam) || !filterParam.contains("_type_")) {
                // An empty filter gets the condition alone, with no leading ";" separator; a
                // non-empty one has it appended after ";".
                if (StrUtil.isEmpty(filterParam)) {
                    filterParam = "Q_type_N_EQ=1";
                } else {
                    filterParam += ";Q_type_N_EQ=1";
                }
            }

            // 使用通用查询方法
            IPage<BizFeedback> feedbackPage = bizFeedbackService.queryPageByFilter(filterParam, sortParam, page, size);

            // Only the records and the total are copied from the page. page and size come from
            // required parameters and reach the service without checks here.
            response.setRows(feedbackPage.getRecords());
            response.setTotal(feedbackPage.getTotal());

        } catch (Exception e) {
            // On failure, rows and total keep whatever defaults RowsResponse has, and the
            // exception message goes into both the message and the failure mark.
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "提交反馈信息")
    @PostMapping(value = "submit", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = {"application/json;charset=UTF-8"})
    public Response<String> submitFeedback(HttpServletRequest request,
                                           @RequestParam(value = "content", required = true) String content,
                                           @RequestParam(value = "phone", required = false) String phone,
                                           @RequestParam(value = "email", required = false) String email,
                                           @RequestParam(value = "hasDiagnosticLog", required = false, defaultValue = "0") Integer hasDiagnosticLog,
                                           @RequestParam(value = "diagnosticLogContent", required = false) String diagnosticLogContent,
                                           @RequestPart(value = "files", required = false) List<MultipartFile> files) {
        Response<String> response = new Response<>();

        try {
            // The service returns an id, which becomes the response data. files is null when no
            // files part is sent, and hasDiagnosticLog is 0 when omitted.
            String id = bizFeedbackService.saveFeedback(content, phone, email, hasDiagnosticLog, diagnosticLogContent, files);
            response.setData(id);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure only the message is set; data stays unset.
            response.setMessage(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "删除反馈记录")
    @PostMapping(value = "delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteById(HttpServletRequest request,
                                   @RequestParam(value = "ids", required = true) String ids) {
        BaseResponse response = new BaseResponse();

        try {
            // A blank ids string skips the service call and still returns the default response.
            // split drops trailing empty pieces but does not trim spaces. For example, "a,b,"
            // gives ["a","b"], while "a, b" gives ["a"," b"]. Arrays.asList returns a fixed-size
            // list backed by that array.
            if (StrUtil.isNotBlank(ids)) {
                List<String> idList = Arrays.asList(ids.split(","));
                bizFeedbackService.removeBatchByIds(idList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "处理反馈")
    @PostMapping(value = "handle", produces = {"application/json;charset=UTF-8"})
    public BaseResponse handleFeedback(HttpServletRequest request,
                                       @RequestParam(value = "id", required = true) String id,
                                       @RequestParam(value = "handleResult", required = true) String handleResult) {
        BaseResponse response = new BaseResponse();

        try {
            // Both parameters are required by the mapping and are passed through unchanged.
            bizFeedbackService.handleFeedback(id, handleResult);

        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "提交消息推送")
    @PostMapping(value = "submitMessage", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = {"application/json;charset=UTF-8"})
    public Response<List<String>> submitMessage(HttpServletRequest request,
                                                @RequestParam(value = "type", required = false, defaultValue = "2") Integer type,
                                                @RequestParam(value = "updateType", required = false) String updateType,
                                                @RequestParam(value = "updateSource", required = false) String updateSource,
                                                @RequestParam(value = "updateIp", required = false) String updateIp,
                                                @RequestParam(value = "updateDesc", required = false) String updateDesc,
                                                @RequestParam(value = "updateTime", required = false) String updateTime,
                                                @RequestPart(value = "updateFiles", required = false) List<MultipartFile> updateFiles,
                                                @RequestParam(value = "receivers", required = false) String receivers,
                                                @RequestParam(value = "receiverIds", required = false) String receiverIds) {
        Response<List<String>> response = new Response<>();

        try {
            // type defaults to 2 here, whereas the list endpoint falls back to a type 1 filter.
            // Every other field is optional and reaches the service as sent; that includes
            // receivers and receiverIds, which stay raw strings. The returned list of ids becomes
            // the response data.
            List<String> ids = bizFeedbackService.saveMessage(type, updateType, updateSource, updateIp,
                    updateDesc, updateTime, updateFiles, receivers, receiverIds);
            response.setData(ids);
        } catch (Exception e) {
            e.printStackTrace();
            // As in submitFeedback, a failure sets only the message and leaves data unset.
            response.setMessage(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "标记为已读")
    @PostMapping(value = "markAsRead", produces = {"application/json;charset=UTF-8"})
    public BaseResponse markAsRead(HttpServletRequest request,
                                   @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();

        try {
            // Marks a single record by its required id; any exception from the service becomes a
            // failure response.
            bizFeedbackService.markAsRead(id);

        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "批量标记为已读")
    @PostMapping(value = "batchMarkAsRead", produces = {"application/json;charset=UTF-8"})
    public BaseResponse batchMarkAsRead(HttpServletRequest request,
                                        @RequestParam(value = "ids", required = true) String ids) {
        BaseResponse response = new BaseResponse();

        try {
            // Unlike delete, the comma-separated ids string is passed whole and unchecked, so
            // blank input and splitting are left to the service.
            bizFeedbackService.batchMarkAsRead(ids);

        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }

        return response;
    }


}

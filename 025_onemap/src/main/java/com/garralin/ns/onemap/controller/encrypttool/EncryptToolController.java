/*
 * Serves /encryptTool endpoints over encryption job records kept through BizEncryptRecordsService.
 * The list endpoint is limited to the "encrypt" task type. Two upload endpoints, one synchronous
 * and one asynchronous, turn a file into a record, and the remaining endpoints delete records in
 * batch by comma-separated ids and pause or resume a single record. Each handler catches Exception
 * and puts the message in its response. The list, delete, pause and resume handlers also mark the
 * response as failed, while the upload handlers set only the message. The format-conversion and
 * SHP-to-TXT controllers use the same service and entity and differ mainly in the task type they
 * pass.
 */
package com.garralin.ns.onemap.controller.encrypttool;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.adf.dms.common.web.Response;
import com.garralin.ns.onemap.encrypttool.entity.BizEncryptRecords;
import com.garralin.ns.onemap.encrypttool.service.BizEncryptRecordsService;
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

@Api(tags = "偏移转换加密具")
@RestController
@RequestMapping("/encryptTool")
public class EncryptToolController {
    /**
     * Field-injected service shared by every handler in this class.
     */
    @Autowired
    BizEncryptRecordsService bizEncryptRecordsService;

    @ApiOperation(value = "查询加密记录集列表")
    @RequestMapping(value = "/list", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse queryeEncryptRecordsList(HttpServletRequest request,
                                                 @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                 @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                 @RequestParam(value = "page", required = true) Integer page,
                                                 @RequestParam(value = "size", required = true) Integer size
    ) {
        RowsResponse<BizEncryptRecords> response = new RowsResponse();
        try {
            // An absent or empty sortParam falls back to ascending by upload time, written in the
            // same encoded "SORT_field_direction" string the service receives from callers.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_uploadtime_ASC";
            }
            // The task type is fixed to "encrypt" so this listing covers encryption records. page
            // and size are required, and a request missing either is rejected by Spring before the
            // method body runs.
            IPage<BizEncryptRecords> objectList = bizEncryptRecordsService.queryPageByFilter("encrypt", filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            // Both the message and the failure flag are set, so the client sees a failed status
            // together with the reason.
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 保存加密记录
     */
    @ApiOperation(value = "保存上传加密记录")
    @PostMapping(value = "save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public Response<String> saveEncryptRecords(HttpServletRequest request, @RequestPart(value = "file", required = false) MultipartFile file) {
        // The file part is optional, so a missing upload reaches the service as null, and the
        // service's handling decides the outcome.
        Response<String> response = new Response<>();
        try {
            response.setData(bizEncryptRecordsService.saveEncryptRecords(file));
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is set here. The response carries no failure flag, and data stays
            // empty.
            response.setMessage(e.getMessage());
        }
        return response;
    }


    /**
     * 异步保存加密记录
     */
    @ApiOperation(value = "保存上传加密记录")
    @PostMapping(value = "saveAsync", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public Response<String> saveEncryptRecordsAsync(HttpServletRequest request, @RequestPart(value = "file", required = false) MultipartFile file) {
        Response<String> response = new Response<>();
        try {
            // This follows the same flow as save but calls the service's asynchronous method; the
            // string placed in data is whatever that method returns.
            response.setData(bizEncryptRecordsService.saveEncryptRecordsAsync(file));
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 批量删除
     */
    @ApiOperation(value = "删除记录")
    @PostMapping(value = "delete", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam(value = "ids", required = true) String ids) {
        BaseResponse response = new BaseResponse();
        try {
            // Blank ids skip the service call entirely, and the response still reports success.
            if (StrUtil.isNotBlank(ids)) {
                // String.split keeps empty items in the middle but drops trailing ones. For
                // example, "a,,b" becomes ["a","","b"], and "a,b," becomes ["a","b"].
                List<String> idlist = Arrays.asList(ids.split(","));
                bizEncryptRecordsService.removeBatchByIds(idlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "暂停")
    @PostMapping(value = "pause", produces = "application/json;charset=UTF-8")
    public BaseResponse pauseById(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            // A blank id does nothing and still returns a successful response.
            if (StrUtil.isNotBlank(id)) {
                bizEncryptRecordsService.pauseById(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "重启")
    @PostMapping(value = "continue", produces = "application/json;charset=UTF-8")
    public BaseResponse continueById(HttpServletRequest request, @RequestParam(value = "id", required = true) String id) {
        BaseResponse response = new BaseResponse();
        try {
            if (StrUtil.isNotBlank(id)) {
                // As with pause, a blank id skips the service and the request is reported as
                // successful.
                bizEncryptRecordsService.continueById(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }
}

/*
 * Serves /shpToTxt endpoints for records of SHP-to-TXT conversions held by
 * BizEncryptRecordsService. The list endpoint pages through records of the fixed task type
 * "shpconvert", applying caller filters and a default ascending upload-time sort. Upload hands the
 * optional file to saveShpToTxtRecords and returns the string it produces. Deletion splits
 * comma-separated ids and removes them in one batch call. Each handler catches exceptions and
 * reports the message; list and delete also mark the response as failed.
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

@Api(tags = "SHP转TXT工具")
@RestController
@RequestMapping("/shpToTxt")
public class ShpToTxtController {
    /**
     * Field-injected service used by every handler in this class.
     */
    @Autowired
    BizEncryptRecordsService bizEncryptRecordsService;

    @ApiOperation(value = "查询SHP转TXT记录集列表")
    @RequestMapping(value = "/list", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse queryShpToTxtList(HttpServletRequest request,
                                                 @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                 @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                                 @RequestParam(value = "page", required = true) Integer page,
                                                 @RequestParam(value = "size", required = true) Integer size
    ) {
        RowsResponse<BizEncryptRecords> response = new RowsResponse();
        try {
            // An empty sortParam is replaced by ascending upload time before the service parses
            // it.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_uploadtime_ASC";
            }
            // The task type is fixed to "shpconvert", which scopes this listing apart from the
            // encryption and TXT-conversion records stored through the same service.
            IPage<BizEncryptRecords> objectList = bizEncryptRecordsService.queryPageByFilter("shpconvert", filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            // total is the full match count, not the size of the page returned in rows.
            response.setTotal(objectList.getTotal());
        } catch (Exception e) {
            response.setMessage(e.getMessage());
            response.markFailure(e.getMessage());
        }
        return response;
    }
    /**
     * The file part is optional, so a missing upload reaches the service as null.
     */
    @ApiOperation(value = "保存SHP转TXT记录")
    @PostMapping(value = "save", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = "application/json;charset=UTF-8")
    public Response<String> saveShpToTxtRecords(HttpServletRequest request, @RequestPart(value = "file", required = false) MultipartFile file) {
        Response<String> response = new Response<>();
        try {
            // On success, data is the string returned by the service for the saved record.
            response.setData(bizEncryptRecordsService.saveShpToTxtRecords(file));
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is set on failure; the response carries no failure flag.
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
            // Blank ids skip the service call, so such a request reports success without removing
            // anything.
            if (StrUtil.isNotBlank(ids)) {
                // Trailing commas yield no empty ids, but doubled commas do. For example, "1,,2"
                // gives ["1","","2"].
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
}

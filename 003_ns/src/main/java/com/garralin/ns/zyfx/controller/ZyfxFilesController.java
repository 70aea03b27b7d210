/*
 * Exposes one POST endpoint that deletes file records in bulk. The caller passes a comma-separated
 * id string, which the controller splits into a list and hands to the files service. Any failure
 * is logged and reported through the returned response rather than thrown.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.zyfx.service.ZyfxFilesService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文件访问接口
 */
@Api(tags = "文件访问接口")
@RestController
@RequestMapping(value = "zyfx/files")
public class ZyfxFilesController {
    private static final Logger log = LoggerFactory.getLogger(ZyfxFilesController.class);

	@Autowired
	ZyfxFilesService zyfxFilesService;

    /**
     * 删除文件
     */
    @ApiOperation(value = "删除文件")
    @PostMapping(value = "delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteById(HttpServletRequest request, @RequestParam(value = "ids", required = true) String ids) {
    	BaseResponse response = new BaseResponse();
        try {
            // A blank ids string skips the delete and still returns a default response. For "a,b"
            // the split gives the list [a, b], and for "a,,b" it gives [a, "", b], so an empty
            // piece is kept as an empty string.
            if(StrUtil.isNotBlank(ids)) {
            	List<String> idlist = Arrays.asList(ids.split(","));
                zyfxFilesService.removeBatchByIds(idlist);
            }
        } catch (Exception e) {
    		e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
    
}

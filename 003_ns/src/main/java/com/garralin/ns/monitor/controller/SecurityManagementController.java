/*
 * REST endpoints under /api/security that list, add, delete and deactivate ZyfxAccessRoll
 * blacklist records through AccessRollService. Listing and adding return BaseResponse objects from
 * static helpers, delete marks a wrapper failed on error, and logicalDelete reports only HTTP
 * status codes with an empty body.
 */
package com.garralin.ns.monitor.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.monitor.entity.ZyfxAccessRoll;
import com.garralin.ns.monitor.service.AccessRollService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/security")
public class SecurityManagementController {
    
    private static final Logger log = LoggerFactory.getLogger(SecurityManagementController.class);
    
    @Autowired
    private AccessRollService blacklistService;
    
    /**
     * 获取黑名单列表
     */
    @GetMapping("/blacklist")
    public BaseResponse getBlacklist(@RequestParam(required = false, defaultValue = "") String filterParam,
    		@RequestParam(required = false, defaultValue = "") String sortParam, @RequestParam(required = false, defaultValue = "0") Integer page
    		, @RequestParam(required = false, defaultValue = "20") Integer size) {
    	// page defaults to 0 and size to 20. The whole page object, with records and totals, is
    	// placed in data.
    	BaseObjectResponse response = new BaseObjectResponse();
        try {
        	IPage<ZyfxAccessRoll> records = blacklistService.queryPageByFilter(filterParam, sortParam, page, size);
        	response.setData(records);
            return response;
        } catch (Exception e) {
        	e.printStackTrace();
            // The error path prints the stack trace rather than logging it and returns a new error
            // response in place of the wrapper.
            return BaseResponse.error(e);
        }
    }
    
    /**
     * 手动添加黑名单
     */
    @PostMapping("/blacklist")
    public BaseResponse addToBlacklist(@RequestBody ZyfxAccessRoll request) {
        try {
            // The same addOrUpdateRoll call saves the status and expiry changes in
            // removeFromBlacklist.
            blacklistService.addOrUpdateRoll(request);
            return BaseResponse.success("加入黑名单成功");
        } catch (Exception e) {
            log.error("手动添加黑名单失败", e);
            return BaseResponse.error(e);
        }
    }
    
    
    @ApiOperation("删除黑名单信息")
    @PostMapping(value = "/delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse batchDelete(HttpServletRequest request,
                                    @RequestParam("id") String id) {

        BaseResponse response = new BaseResponse();

        try {
        	// This removes the row outright, while logicalDelete keeps it and only changes its
        	// fields.
        	blacklistService.delete(id);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
    
    /**
     * 逻辑移除黑名单记录
     * 将记录的status和expiresAt字段都更新为0和当前时间戳，不直接删除数据库记录
     */
    @DeleteMapping("/logicalDelete")
    public ResponseEntity<Void> removeFromBlacklist(@RequestParam("id") String id) {
        // The record is fetched first, so an unknown id returns 404 and nothing is written.
        try {
            // 首先查询要删除的记录
            ZyfxAccessRoll record = blacklistService.getById(id);
            if (record == null) {
                log.warn("未找到ID为 {} 的黑名单记录", id);
                return ResponseEntity.notFound().build();
            }
            
            // 获取IP地址用于日志记录
            String ip = record.getIp();
            
            log.info("开始逻辑删除黑名单记录，ID: {}, IP: {}", id, ip);
            
            // 执行逻辑删除：更新状态为0，过期时间为当前时间
            record.setStatus(0);
            // expiresAt is stored as epoch milliseconds from System.currentTimeMillis.
            record.setExpiresAt(System.currentTimeMillis());
            blacklistService.addOrUpdateRoll(record);
            
            log.info("成功逻辑删除黑名单记录，ID: {}, IP: {}", id, ip);
            return ResponseEntity.ok().build();
        } catch (Exception e) {
            // 记录详细错误信息
            log.error("移除黑名单失败，ID: {}", id, e);
            // Any failure, including during the lookup, returns 500 with an empty body, so the
            // client receives no error message.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
}

/*
 * Serves read and delete endpoints for backup operation records under /mdc/backup/operation. Each
 * handler calls IBackupOperationService and wraps the outcome: a success response carries the
 * page, record or message, and any exception thrown inside the handler becomes an error response
 * holding the exception's message instead of propagating. The task and token services are injected
 * but not called by these handlers.
 */
package com.garralin.ns.mdc.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.mdc.domain.BackupOperation;
import com.garralin.ns.mdc.service.IBackupOperationService;
import com.garralin.ns.mdc.service.IBackupScheduledTaskService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据库备份操作记录Controller
 */
@Api(tags = "数据库备份操作记录")
@RestController
@RequestMapping("/mdc/backup/operation")
public class BackupOperationController {

    @Autowired
    private IBackupOperationService operationService;

    @Autowired
    private IBackupScheduledTaskService taskService;

    @Autowired
    private ITokenService tokenService;

    /**
     * Paging defaults to page 1 with 10 rows, and filters not sent reach pageList as null. Times
     * must match yyyy-MM-dd HH:mm:ss; a value in another form fails binding before the method
     * runs, so the catch below never sees that error.
     */
    @ApiOperation("查询操作记录列表")
    @GetMapping("/list")
    public BaseResponse list(
            @RequestParam(defaultValue = "1") int pageIndex,
            @RequestParam(defaultValue = "10") int pageSize,
            @RequestParam(required = false) String taskId,
            @RequestParam(required = false) String opType,
            @RequestParam(required = false) String status,
            @RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date startTime,
            @RequestParam(required = false) @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") Date endTime) {
        try {
            IPage<BackupOperation> page = operationService.pageList(pageIndex, pageSize, taskId, opType, status, startTime, endTime);
            return DataResponse.success(page);
        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
    }

    @ApiOperation("查询操作记录详情")
    @GetMapping("/{id}")
    public BaseResponse detail(@PathVariable String id) {
        try {
            BackupOperation operation = operationService.getById(id);
            // An unknown id yields the error "record does not exist" instead of a success carrying
            // null data.
            if (operation == null) {
                return DataResponse.error("操作记录不存在");
            }
            return DataResponse.success(operation);
        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
    }

    @ApiOperation("删除操作记录")
    @DeleteMapping("/{id}")
    public BaseResponse delete(@PathVariable String id) {
        // Any exception the service throws, such as one for an unknown id, comes back as an error
        // with its message.
        try {
            operationService.delete(id);
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }
}

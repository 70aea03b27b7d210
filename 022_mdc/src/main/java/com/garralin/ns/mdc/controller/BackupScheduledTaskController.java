/*
 * Provides the HTTP interface for backup tasks under /mdc/backup/task: paged listing, create,
 * update, delete, enable toggling, manual backup and restore. List and CRUD calls pass through to
 * IBackupScheduledTaskService. execute loads the task, applies any schema or table override from
 * the request, works out the operator name from the current user, and hands everything to
 * IBackupExecutorService. restore checks the task's connection fields, chooses a backup source (an
 * uploaded file first, then dbKey plus outputPath, possibly resolved from a "../" path through
 * FileStorageService) and calls IRestoreExecutorService. Every handler returns its errors as
 * response bodies instead of throwing.
 */
package com.garralin.ns.mdc.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.datasource.dto.file.FileDataTypeEnum;
import com.garralin.adf.dms.datasource.dto.file.SelectFileDataDTO;
import com.garralin.adf.dms.datasource.service.FileStorageService;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.dto.ExecuteBackupRequest;
import com.garralin.ns.mdc.service.IBackupExecutorService;
import com.garralin.ns.mdc.service.IBackupScheduledTaskService;
import com.garralin.ns.mdc.service.IRestoreExecutorService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 数据库备份定时任务Controller
 */
@Api(tags = "数据库备份定时任务")
@RestController
@RequestMapping("/mdc/backup/task")
public class BackupScheduledTaskController {

    @Autowired
    private IBackupScheduledTaskService taskService;

    @Autowired private IBackupExecutorService backupExecutorService;

    @Autowired private IRestoreExecutorService restoreExecutorService;

    @Autowired
    private ITokenService tokenService;

    /**
     * Used only by restore to resolve "../" paths to a stored SQL file.
     */
    @Autowired
    private FileStorageService fileStorageService;

    //------------------------查询定时任务-----------------------》
    @ApiOperation("查询定时任务列表")
    @GetMapping("/list")
    public BaseResponse list(
            @RequestParam(defaultValue = "1") int pageIndex,
            @RequestParam(defaultValue = "10") int pageSize,
            @RequestParam(required = false) String taskName,
            @RequestParam(required = false) String policy) {
        try {
            IPage<BackupScheduledTask> page = taskService.pageList(pageIndex, pageSize, taskName, policy);
            return DataResponse.success(page);
        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
    }

    @ApiOperation("创建定时任务")    //创建新的备份
    @PostMapping("/create")
    public BaseResponse create(@RequestBody BackupScheduledTask task) {
        try {
            taskService.create(task);
            return BaseResponse.success("创建成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("更新定时任务")    //修改备份配置
    @PutMapping("/update")
    public BaseResponse update(@RequestBody BackupScheduledTask task) {
        try {
            taskService.update(task);
            return BaseResponse.success("更新成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("删除定时任务")
    @DeleteMapping("/{id}")
    public BaseResponse delete(@PathVariable String id) {
        try {
            taskService.delete(id);
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("启用或禁用定时任务")
    @PostMapping("/toggle")
    public BaseResponse toggle(@RequestBody com.alibaba.fastjson.JSONObject param) {
        try {
            // A missing or null enabled counts as false, so {"id":"t1"} disables task t1 and
            // answers "disabled"; a missing id reaches the service as null.
            String id = param.getString("id");
            Boolean enabled = param.getBoolean("enabled");
            taskService.toggleEnabled(id, Boolean.TRUE.equals(enabled));
            return BaseResponse.success(Boolean.TRUE.equals(enabled) ? "已启用" : "已禁用");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("手动立即执行备份")    //立即备份任务:可以选择对某一个库的某个表/视图立即备份
    @PostMapping("/execute/{id}")
    public BaseResponse execute(@PathVariable String id,
                            @RequestBody(required = false) ExecuteBackupRequest request) {
        // With required = false, a call without a body gets a null request and runs the task as
        // stored.
        try {
            // 查询定时任务
            BackupScheduledTask task = taskService.getById(id);
            if (task == null) {
                return DataResponse.error("定时任务不存在");
            }

            // 如果请求中包含schema/tables，则覆盖任务配置
            if (request != null) {
                if (org.apache.commons.lang3.StringUtils.isNotBlank(request.getSchema())) {
                    task.setSchema(request.getSchema());
                }
                // A non-empty table list switches the scope to TABLES and stores the names as a
                // JSON array string, so ["a","b"] becomes the text ["a","b"]. A schema sent with
                // no tables switches to FULL and clears the names; a request with neither leaves
                // the scope and tables as configured.
                if (request.getTables() != null && !request.getTables().isEmpty()) {
                    task.setBackupScope("TABLES");
                    task.setTableNames(JSON.toJSONString(request.getTables()));
                } else if (org.apache.commons.lang3.StringUtils.isNotBlank(request.getSchema())) {
                    task.setBackupScope("FULL");
                    task.setTableNames(null);
                }
            }

            // 获取当前操作用户
            SysUserDTO user = tokenService.queryCurrentSysUserWithNull();
            // The operator is Alisname when it is not blank, otherwise the username, or an empty
            // string when no user is logged in; an Alisname of " " falls back to the username.
            String operator = user != null
                    ? (org.apache.commons.lang3.StringUtils.isNotBlank(user.getAlisname())
                       ? user.getAlisname() : user.getUsername())
                    : "";

            // 执行备份任务，传入dbKey和outputPath以支持对象存储输出
            String operationId = backupExecutorService.executeBackup(
                    task, operator,
                    request != null ? request.getDbKey() : null,
                    request != null ? request.getOutputPath() : null);

            // The response data is the operation id returned by the executor.
            return DataResponse.success(operationId);

        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
    }

    /**
     * 发起数据库恢复任务
     *
     * 支持两种恢复场景:
     * 1. 对象存储文件: 传入 dbKey + outputPath (选择对象存储中已存在的SQL文件)
     * 2. 本地上传文件: 传入 file
     *
     * 功能说明:
     * - 使用定时任务配置的数据库连接进行恢复
     * - 支持.sql和.zip格式文件
     * - 支持恢复到指定schema（用于调整目标数据库的模式名）
     */
    @ApiOperation("发起数据库恢复任务")
    @PostMapping("/restore/{id}")
    public BaseResponse restore(@PathVariable String id,
                            @RequestParam(value = "dbKey", required = false) String dbKey,
                            @RequestParam(value = "outputPath", required = false) String outputPath,
                            @RequestPart(value = "file", required = false) MultipartFile file,
                            @RequestParam(value = "schema", required = false) String schema) {
        try {
            // 查询数据库连接
            BackupScheduledTask taskDb = taskService.getById(id);
            // The checks run in order: the task must exist, then have a non-empty URL, then a
            // non-empty username and password; the first failure returns its own message.
            if (taskDb == null) {
                return DataResponse.error("操作的数据库不存在");
            }
            if (org.apache.commons.lang3.StringUtils.isEmpty(taskDb.getDbUrl())) {
                return DataResponse.error("数据库连接信息不正确");
            }

            if (org.apache.commons.lang3.StringUtils.isEmpty(taskDb.getDbUsername())
                    || org.apache.commons.lang3.StringUtils.isEmpty(taskDb.getDbPassword())) {
                return DataResponse.error("缺少数据库用户名或密码配置");
            }

            // 获取当前操作用户
            SysUserDTO user = tokenService.queryCurrentSysUserWithNull();
            String operator = user != null
                    ? (org.apache.commons.lang3.StringUtils.isNotBlank(user.getAlisname())
                       ? user.getAlisname() : user.getUsername())
                    : "";

            // 确定目标schema：优先使用请求参数，其次从定时任务配置获取
            if (org.apache.commons.lang3.StringUtils.isEmpty(schema)) {
                schema = taskDb.getSchema();
            }

            String restoreOperationId;

            // 未指定dbKey且路径以"../"开头时，从已上传文件中查找对应的SQL文件
            if (org.apache.commons.lang3.StringUtils.isEmpty(dbKey) && org.apache.commons.lang3.StringUtils.isNotEmpty(outputPath) && outputPath.startsWith("../")) {
                List<FileDataTypeEnum> list = StringUtil.split("0", ",", t -> FileDataTypeEnum.getByValue(Integer.valueOf(t)));
                List<SelectFileDataDTO> selectFileDataDTOS = fileStorageService.listUploadFile(outputPath.replace("../",""), list, ".sql");
                if (selectFileDataDTOS != null && selectFileDataDTOS.size() > 0) {
                    dbKey = selectFileDataDTOS.get(0).getDsKey();
                    outputPath = selectFileDataDTOS.get(0).getRelativePath();
                }
            }
            // An uploaded file takes precedence, so if a file and dbKey plus outputPath are all
            // sent, the stored file is ignored.
            if (file != null && !file.isEmpty()) {
                // 场景2: 通过本地上传文件恢复
                // 验证文件格式
                String originalFilename = file.getOriginalFilename();
                if (org.apache.commons.lang3.StringUtils.isEmpty(originalFilename)) {
                    return DataResponse.error("上传文件名不能为空");
                }

                // 验证文件后缀
                String lowerName = originalFilename.toLowerCase();
                if (!lowerName.endsWith(".sql") && !lowerName.endsWith(".zip")) {
                    return DataResponse.error("仅支持 .sql 或 .zip 格式的备份文件");
                }

                // 执行上传恢复
                restoreOperationId = restoreExecutorService.executeRestoreFromUpload(
                        id, file.getInputStream(), originalFilename, operator, schema);
            } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(dbKey) &&
                       org.apache.commons.lang3.StringUtils.isNotEmpty(outputPath)) {
                // 场景1: 通过对象存储文件恢复（传入目标schema）
                restoreOperationId = restoreExecutorService.executeRestore(id, dbKey, outputPath, operator, schema);
            } else {
                // Reached when no file was uploaded and either dbKey or outputPath is still empty
                // after the lookup above.
                return DataResponse.error("请提供备份文件来源：对象存储(dbKey+outputPath)或本地上传文件(file)");
            }

            return DataResponse.success(restoreOperationId);

        } catch (IllegalArgumentException | IllegalStateException e) {
            // 参数错误或状态错误
            return DataResponse.error(e.getMessage());
        } catch (Exception e) {
            return DataResponse.error("恢复任务执行失败: " + e.getMessage());
        }
    }
}

/*
 * Manages database connection entries, stored as BackupScheduledTask records, under
 * /mdc/backup/connection. Create, update and delete go through the task service's Db-suffixed
 * methods and turn exceptions into a BaseResponse error with the message. The schema, table and
 * test endpoints instead return the library Response type and let exceptions propagate. The test
 * endpoint passes the submitted DataSourceDTO straight to DataSourceService.testConnect and
 * answers ok only when that call returns without throwing.
 */
package com.garralin.ns.mdc.controller;

import com.garralin.adf.dms.common.web.Response;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.service.IBackupScheduledTaskService;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据库备份定时任务Controller
 */
@Api(tags = "数据库备份定时任务")
@RestController
@RequestMapping("/mdc/backup/connection")
public class BackupScheduledDBController {
    @Autowired
    private IBackupScheduledTaskService taskService;
    /**
     * Used only by the connection test endpoint.
     */
    @Resource
    private DataSourceService dataSourceService;
    //-----------------------数据库连接-----------------------》
    @ApiOperation("创建定时任务")    //创建新的数据库连接
    @PostMapping("/create")
    public BaseResponse create(@RequestBody BackupScheduledTask task) {
        try {
            taskService.createDb(task);
            return BaseResponse.success("创建成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("更新定时任务")    //修改数据库连接
    @PutMapping("/update")
    public BaseResponse updateDb(@RequestBody BackupScheduledTask task) {
        try {
            taskService.updateDb(task);
            return BaseResponse.success("更新成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation("删除定时任务")    //删除数据库连接
    @DeleteMapping("/{id}")
    public BaseResponse delete(@PathVariable String id) {
        try {
            taskService.deleteDb(id);
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }


    /**
     * id carries no annotation, so Spring binds it as an optional request parameter from the query
     * string or form; the JSON body is not read, and a missing id reaches the service as null.
     */
    @ApiOperation(value = "根据连接ID查询模式名称列表")
    @PostMapping("/listschema")
    public Response<List<String>> listAllSchema(String id) {
        return Response.ok(taskService.listAllGeDBSchemas(id));
    }
    @ApiOperation(value = "根据连接ID和schemaName查询表名列表")
    @GetMapping("/listtables")
    public Response<List<String>> listTablesBySchema(@RequestParam String id,@RequestParam String schemaName) {
        return Response.ok(taskService.listTablesBySchema(id, schemaName));
    }


    /**
     * Unlike listschema this GET requires id, and it is answered by queryAllSchemas instead of
     * listAllGeDBSchemas.
     */
    @ApiOperation(value = "获取数据库中所有schema列表（支持多数据库类型）")
    @GetMapping("/schemas")
    public Response<List<String>> queryAllSchemas(@RequestParam String id) {
        return Response.ok(taskService.queryAllSchemas(id));
    }

    @ApiOperation(value = "测试数据源连接")
    @PostMapping("/test")
    public Response testConnect(@RequestBody DataSourceDTO dataSource) {
        // The result of testConnect is not inspected; success means only that no exception was
        // thrown.
        dataSourceService.testConnect(dataSource);
        return Response.ok();
    }
}

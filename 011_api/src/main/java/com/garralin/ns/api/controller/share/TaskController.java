/*
 * Receives the completion callback for a superimposed-statistics job as a GET request whose
 * parameters bind to XxlJobTaskDTO. It passes that DTO to TaskService, which updates the matching
 * task.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.task.dto.XxlJobTaskDTO;
import com.garralin.ns.task.service.TaskService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "分析引擎任务控制层")
@RequestMapping("/task")
public class TaskController {

    private static final Logger log = LoggerFactory.getLogger(TaskController.class);

    @Resource
    private TaskService taskService;

    /**
     * 叠加统计完成后的回调处理
     */
    @ApiOperation(value = "叠加统计完成后的回调处理")
    @GetMapping(value = "callBack", produces = {MediaType.APPLICATION_JSON_VALUE})
    public void callBack(@ModelAttribute XxlJobTaskDTO xxlJobTaskDTO) throws Exception {
        // The task id is logged on every call, including callbacks that carry no id.
        log.info("叠加服务回调处理:任务id:{}", xxlJobTaskDTO.getTaskId());
        // Only a callback with a task id updates anything, and any other callback is ignored.
        // Exceptions from the update are not caught here and propagate to Spring. Because the
        // handler is void, the response body is empty in either case.
        if (ObjectUtil.isNotNull(xxlJobTaskDTO) && ObjectUtil.isNotNull(xxlJobTaskDTO.getTaskId())) {
            taskService.updateByXxlJobTaskDTO(xxlJobTaskDTO);
        }
    }
}

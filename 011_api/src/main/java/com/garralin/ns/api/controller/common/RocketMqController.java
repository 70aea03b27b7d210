/*
 * Answers GET or POST /rocketMqController/consumerMessage.do with the system messages that are
 * still current, read through ISystemMessageService with a MyBatis-Plus query and wrapped in a
 * BaseObjectResponse. Any exception is caught and reported in the body as status FAILURE with its
 * message instead of as an HTTP error.
 */
package com.garralin.ns.api.controller.common;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.sys.entity.SystemMessage;
import com.garralin.ns.sys.service.system.ISystemMessageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * RocketMq消息队列控制器
 */
@Api(tags = "RocketMQ消息队列操作")
@RestController
@RequestMapping("/rocketMqController")
public class RocketMqController {

    @Resource
    private ISystemMessageService systemMessageService;
    /**
     * 获取消息信息
     * @param request
     * @param topic
     * @param tag
     * @param token
     * @return
     * @throws Exception
     */
    @ApiOperation("获取消费信息")
    @RequestMapping(value = "/consumerMessage.do", method = {RequestMethod.POST, RequestMethod.GET}, produces="application/json;charset=UTF-8")
    public BaseResponse consumerMessage(HttpServletRequest request, @RequestParam(value = "topic") String topic
            , @RequestParam(value = "tag") String tag, @RequestParam(value = "token", required = false) String token) throws Exception {
        // The same response object is returned in both outcomes; on success only its data is set.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The current time is taken once, so the whole query compares against a single
            // instant.
            Date date = new Date();
            // 查询未过期且状态为1的系统消息
            QueryWrapper<SystemMessage> systemMessageQueryWrapper = new QueryWrapper<SystemMessage>();
            // Both conditions are combined with AND, and gt is strict, so a message whose end time
            // equals the captured instant is excluded.
            systemMessageQueryWrapper.lambda().gt(SystemMessage::getEndTime, date)
                    .eq(SystemMessage::getState, 1);
            // When no rows match, the data is an empty list rather than an error.
            List<SystemMessage> systemMessages = systemMessageService.list(systemMessageQueryWrapper);
            response.setData(systemMessages);
        } catch (Exception ex) {
            // On failure the data is left unset, and only the message and status describe the
            // error.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }



}

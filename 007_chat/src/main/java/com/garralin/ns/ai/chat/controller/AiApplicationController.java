/*
 * Serves one GET endpoint under /ai/application, with cross-origin requests allowed. It returns
 * the applications supplied by the injected provider, wrapped as a success result.
 */
package com.garralin.ns.ai.chat.controller;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.controller.RestResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * AI应用控制器，用于管理AI应用的相关操作
 */
@RestController
@CrossOrigin
@RequestMapping("/ai/application")
public class AiApplicationController {

    @Autowired
    AiApplicationProvider aiApplicationProvider;

    /**
     * 获取AI应用列表
     *
     * @return 包含AI应用列表的RestResult对象
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("getApplications")
    public RestResult<List<AIApplication>> getApplications() throws Exception {
        // The provider's list is passed through unchanged. Any exception the provider throws
        // propagates out of the handler instead of becoming an error result.
        List<AIApplication> aiApplications = aiApplicationProvider.getApplication();
        return RestResult.success(aiApplications);
    }
}

package com.garralin.ns.ai.chat.service.impl;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.ns.ai.base.application.AIApplication;
import com.garralin.ns.ai.base.application.AiApplicationProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AiApplicationProviderImpl implements AiApplicationProvider {

    private static final Logger log = LoggerFactory.getLogger(AiApplicationProviderImpl.class);
    @Value("${ai.configPath:}")
    private String applicationConfigPath;

    /**
     * Reads the agent list from the JSON at ai.configPath on every call: an absolute path is a file,
     * any other a class-path resource (found inside the jar too). A blank path, a missing file, or
     * any read or parse failure yields an empty list rather than an exception, so callers never get
     * null.
     */
    @Override
    public List<AIApplication> getApplication() {
        try {
            if (StrUtil.isBlank(applicationConfigPath)) {
                return new ArrayList<>();
            }
            String jsonStr = ResourceUtil.readUtf8Str(applicationConfigPath);
            return JSONUtil.toList(jsonStr, AIApplication.class);
        } catch (Exception e) {
            log.error("解析智能体配置文件失败，请核查", e);
            return new ArrayList<>();
        }
    }
}

package com.garralin.ns.ai.chat.service.impl;

import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.garralin.ns.ai.base.gateway.AiGatewayDefinition;
import com.garralin.ns.ai.base.gateway.AiGatewayProvider;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AiGatewayProviderImpl implements AiGatewayProvider {
    private static final Logger log = LoggerFactory.getLogger(AiGatewayProviderImpl.class);
    @Value("${ai.gatewayPath:}")
    private String gatewayPath;

    /**
     * Reads gateway definitions from the JSON at ai.gatewayPath on every call (an absolute path is a
     * file, any other a class-path resource, found inside the jar too). A blank path, a missing file
     * or any read or parse failure gives an empty list, never null.
     */
    @Override
    public List<AiGatewayDefinition> getGateway() {
        try {
            if (StrUtil.isBlank(gatewayPath)) {
                return new ArrayList<>();
            }
            String jsonStr = ResourceUtil.readUtf8Str(gatewayPath);
            return JSONUtil.toList(jsonStr, AiGatewayDefinition.class);
        } catch (Exception e) {
            log.error("解析aiGateway配置文件失败，请核查", e);
            return new ArrayList<>();
        }
    }
}

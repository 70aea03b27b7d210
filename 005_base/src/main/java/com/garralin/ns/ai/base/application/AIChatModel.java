package com.garralin.ns.ai.base.application;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * description: AI应用的模型配置 <br>
 */
@Data
public class AIChatModel {
    private String name;              // 模型名称
    private String provider;          // 提供方, 见AIProviderType
    private String url;               // 服务地址
    private String key;               // 访问密钥
    private String appId;             // 应用id
    private String factoryClassName;  // 提供方为other时的工厂类名
    private JSONObject extraInfo;     // 附加信息
}

package com.garralin.ns.ai.chat.service;

import java.util.Map;

/**
 * AiUserService接口
 * 定义了获取用户ID和请求头的方法
 *
 */
public interface AiUserService {

    /**
     * 获取用户ID
     *
     * @return 用户ID字符串
     */
    String getUserId();

    /**
     * 获取请求头
     *
     * @return 请求头映射
     */
    Map<String, String> getHeader();
}

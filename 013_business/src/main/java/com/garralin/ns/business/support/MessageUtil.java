/*
 * Resolves message codes against Spring's MessageSource for the current locale, and sends SMS
 * content by posting form fields over HTTP.
 */
package com.garralin.ns.business.support;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class MessageUtil {

    /**
     * Static and backed by the application context: the MessageSource bean is fetched through
     * SpringUtil on each call, so the Spring context must already be running.
     */
    public static String message(String code, Object ... args) {
        MessageSource messageSource = SpringUtil.getBean(MessageSource.class);
        return messageSource.getMessage(code, args, LocaleContextHolder.getLocale());
    }

    public void sendMessage(String phones, String customId, String content){
        Map<String, Object> map = new HashMap<>(8);
        map.put("phones", phones);
        map.put("customId", customId);
        map.put("content", content);
        log.info("发送的手机号:{},发送的内容:{}",phones,content);
        String baseComponentsUrl = "";
        // HttpUtil posts the map as form parameters, and the response body it returns is
        // discarded.
        HttpUtil.post(baseComponentsUrl+"/sms", map);
    }

}

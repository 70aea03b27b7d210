/*
 * Holds application settings as a Spring singleton whose fields are injected from configuration
 * placeholders when the bean is created; Lombok's @Data generates accessors, equals, hashCode and
 * toString, so other beans read values through getters.
 */
package com.garralin.ns.sys.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @description: 应用配置
 */
@Data
@Component
public class AppSettingConfig {
    /**
     * 软件用途（作任务，服务器）
     */
    @Value("${project.model}")
    private String model;

    /**
     * 检查图斑上传目录
     */
    @Value("${project.uploadDir}")
    private String  uploadDir;

    /**
     * 任务制作目录
     */
    @Value("${project.workDir}")
    private String  workDir;

    @Value("${clipexe.path}")
    private String  clipExePath;
    /**
     * Kept as raw text, so any caller needing a number must parse it itself.
     */
    @Value("${clipimg.waitTime}")
    private String  clipImgWaitTime;
    @Value("${clipimg.mode}")
    private String clipImgMode;
    @Value("${YN_XZQ_LAYER}")
    private String ynXzqLayer;
    @Value("${xzqdmFilter}")
    private String xzqdmFilter;

    @Value("${vectorIP}")
    private String vectorIP;

    /**
     * Lombok keeps the capitalised name in accessors, giving getAWSAccessKey and setAWSAccessKey.
     */
    @Value("${AWSAccessKey}")
    private String AWSAccessKey;

    @Value("${AWSSecret}")
    private String AWSSecret;

    @Value("${AWSUserAccessKey}")
    private String AWSUserAccessKey;

    /**
     * Spring converts the property text to Integer at injection; non-numeric text stops bean
     * creation.
     */
    @Value("${token.expire}")
    private Integer tokenExpire;

    /**
     * Converted from text such as true or false; for a primitive boolean Lombok names the getter
     * isAWSEnable.
     */
    @Value("${AWSEnable}")
    private boolean AWSEnable;

    @Value("${AWSApiEndPoint}")
    private String AWSApiEndPoint;

    @Value("${AWSCmdEndPoint}")
    private String AWSCmdEndPoint;


    /**
     * The key starts with get but the field drops it, so the accessor is getPermissionIdsByUuid;
     * likewise for the next four fields.
     */
    @Value("${getPermissionIdsByUuid}")
    private String permissionIdsByUuid;

    @Value("${getRolesByUuid}")
    private String rolesByUuid;

    @Value("${getOrganizationTree}")
    private String organizationTree;

    @Value("${getRolesAndUserInfoByUuid}")
    private String rolesAndUserInfoByUuid;

    @Value("${getRoles}")
    private String roles;

    @Value("${proxyserver}")
    private String proxyserver;

    /**
     * 图片体验保存地址
     */
    @Value("${imgSaveUrl}")
    private String imgSaveUrl;

    /**
     * 图片体验访问地址
     */
    @Value("${imgAccessUrl}")
    private String imgAccessUrl;

    /**
     * 图片体验保存目录
     */
    @Value("${imgDir}")
    private String imgDir;

    /**
     * 验证awsSessionId 接口
     */
    @Value("${checkAwsSessionIdValidity}")
    private String checkAwsSessionIdValidity;

    /**
     * 验证token接口
     */
    @Value("${checkAwsSsoTokenIdValidity}")
    private String checkAwsSsoTokenIdValidity;

	@Value("${getAllAppInfo}")
    private String  allAppInfo;

	@Value("${getUsersByCompanyId}")
    private String  usersByCompanyId;
	
	/**
	 * Only the placeholder must match the underscored property key; the field name is free.
	 */
	@Value("${smslogin_thirdlogin}")
	private String  smsLoginThirdLogin;
}

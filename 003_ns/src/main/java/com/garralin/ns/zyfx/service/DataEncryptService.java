package com.garralin.ns.zyfx.service;

import com.garralin.ns.sys.dto.BaseResponse;

import java.util.Date;

/**
 * Encrypt, decrypt and renew operations on an application's base data, either for all of it or for
 * one named table. Every call is keyed by appId. Results come back in a BaseResponse, since no
 * method declares a checked exception.
 */
public interface DataEncryptService {

    /**
     * 初始化加密和自动脱密
     *
     * @param appId 应用id
     * @return 初始化加密和自动脱密结果
     */
    BaseResponse init(String appId);

    /**
     * 获取当前策略生效状态
     *
     * @param appId 应用id
     * @return 当前策略生效状态
     */
    BaseResponse getState(String appId);

    /**
     * 加密基础数据
     *
     * @param appId 应用id
     * @param policyName 策略名称
     * @param expireTime 过期时间
     * @return 加密操作结果
     */
    BaseResponse encrypt(String appId, String policyName, Date expireTime);

    /**
     * 脱密基础数据
     *
     * @param appId 应用id
     * @return 脱密操作结果
     */
    BaseResponse decrypt(String appId);


    /**
     * 续期基础数据
     *
     * @param appId 应用id
     * @param policyName 策略名称
     * @param startTime 自定义开始时间
     * @param endTime 自定义结束时间
     * @param expireTime 过期时间
     * @return 续期操作结果
     */
    BaseResponse renew(String appId, String policyName, Date startTime, Date endTime, Date expireTime);

    /**
     * 加密基础数据某一表
     *
     * @param appId 应用id
     * @param policyName 策略名称
     * @param tableName 表名
     * @param expireTime 过期时间
     * @return 加密操作结果
     */
    BaseResponse oneEncrypt(String appId, String policyName, String tableName, Date expireTime);

    /**
     * 脱密基础数据某一表
     *
     * @param appId 应用id
     * @param tableName 表名
     * @return 脱密操作结果
     */
    BaseResponse oneDecrypt(String appId, String tableName);


    /**
     * 续期基础数据某一表
     *
     * @param appId 应用id
     * @param tableName 表名
     * @param startTime 自定义开始时间
     * @param endTime 自定义结束时间
     * @param expireTime 过期时间
     * @return 续期操作结果
     */
    BaseResponse oneRenew(String appId, String tableName, Date startTime, Date endTime, Date expireTime);
}

package com.garralin.ns.zyfx.service;

import com.garralin.ns.sys.dto.BaseResponse;

import java.util.Date;

/**
 * Encrypt, decrypt and renew operations on the base data at a data path, either as single steps or,
 * in the one* methods, with key initialisation and state check in the same call. Results come back
 * in a BaseResponse, since no method declares a checked exception.
 */
public interface DataEncryptService {

    /**
     * 初始化加密和自动脱密
     *
     * @param key 加密key
     * @return 初始化加密和自动脱密结果
     */
    BaseResponse init(String key);

    /**
     * 获取当前策略生效状态
     *
     * @param dataPath 数据路径
     * @return 当前策略生效状态
     */
    BaseResponse getState(String dataPath);

    /**
     * 加密基础数据
     *
     * @param dataPath 数据路径
     * @param user 用户
     * @param expireTime 过期时间
     * @return 加密操作结果
     */
    BaseResponse encrypt(String dataPath, String user, Date expireTime);

    /**
     * 脱密基础数据
     *
     * @param dataPath 数据路径
     * @return 脱密操作结果
     */
    BaseResponse decrypt(String dataPath);


    /**
     * 续期基础数据
     *
     * @param dir 数据目录
     * @param user 用户
     * @param renewDate 续期时间
     * @param startTime 自定义开始时间
     * @param endTime 自定义结束时间
     * @return 续期操作结果
     */
    BaseResponse renew(String dir, String user, Date renewDate, Date startTime, Date endTime);

    /**
     * 加密基础数据某一表
     *
     * @param dataPath 数据路径
     * @param key 加密key
     * @param user 用户
     * @param expireTime 过期时间
     * @return 加密操作结果
     */
    BaseResponse oneEncrypt(String dataPath, String key, String user, Date expireTime);

    /**
     * 脱密基础数据某一表
     *
     * @param key 加密key
     * @param dataPath 数据路径
     * @return 脱密操作结果
     */
    BaseResponse oneDecrypt(String key, String dataPath);


    /**
     * 续期基础数据某一表
     *
     * @param dir 数据目录
     * @param user 用户
     * @param renewDate 续期时间
     * @param startTime 自定义开始时间
     * @param endTime 自定义结束时间
     * @return 续期操作结果
     */
    BaseResponse oneRenew(String dir, String user, Date renewDate, Date startTime, Date endTime);
}

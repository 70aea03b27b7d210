package com.garralin.ns.mdc.service;

import java.io.InputStream;

/**
 * Both restore methods return the id of the restore operation record. Only executeRestore takes a
 * conflict strategy.
 */
public interface IRestoreExecutorService {

    /**
     * 执行恢复操作
     * @param operationId 备份操作记录ID
     * @param targetDmId 目标数据库ID
     * @param targetSchema 目标Schema
     * @param targetTableName 目标表名
     * @param conflictStrategy 冲突策略
     * @return 恢复操作记录ID
     */
    String executeRestore(String operationId, String targetDmId, String targetSchema, String targetTableName, String conflictStrategy);

    /**
     * 从直接上传的文件恢复
     * @param fileName 上传的文件名
     * @param uploadStream 上传的文件流
     * @param targetDmId 目标数据库ID
     * @param targetSchema 目标Schema
     * @param targetTableName 目标表名
     * @return 恢复操作记录ID
     */
    String executeRestoreFromUpload(String fileName, InputStream uploadStream, String targetDmId, String targetSchema, String targetTableName);
}

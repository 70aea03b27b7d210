package com.garralin.ns.mdc.service;

import java.io.InputStream;

/**
 * Both restore methods return the id of the restore operation record. Only executeRestore takes a
 * file storage key and path.
 */
public interface IRestoreExecutorService {

    /**
     * 执行恢复操作
     * @param taskId 数据库连接ID
     * @param dbKey 备份文件存储键
     * @param outputPath 备份文件路径
     * @param operator 操作人
     * @param schema 目标Schema
     * @return 恢复操作记录ID
     */
    String executeRestore(String taskId, String dbKey, String outputPath, String operator, String schema);

    /**
     * 从直接上传的文件恢复
     * @param taskId 数据库连接ID
     * @param inputStream 上传的文件流
     * @param originalFilename 上传的文件名
     * @param operator 操作人
     * @param schema 目标Schema
     * @return 恢复操作记录ID
     */
    String executeRestoreFromUpload(String taskId, InputStream inputStream, String originalFilename, String operator, String schema);
}

/*
 * Pending chunked upload; listUpLoadFileTasks builds one for each chunk directory.
 */
package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * 未完成的分段上传任务
 */
@Data
public class FileUploadTask {
    private String objectKey;
    private String uploadId;
}

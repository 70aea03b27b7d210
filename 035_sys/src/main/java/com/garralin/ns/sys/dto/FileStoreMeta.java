/*
 * Result of writing a file; ShareFileServiceImpl fills it from the written target and never sets
 * uploadId.
 */
package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * 文件存储结果
 */
@Data
public class FileStoreMeta {
    private String name;
    private String relPath;
    private String absolutePath;
    private String fileType;
    private Long fileSize;
    private String previewURL;
    private String uploadId;
}

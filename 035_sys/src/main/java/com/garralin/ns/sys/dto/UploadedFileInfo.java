/*
 * Plain holder keyed by md5, with size, fileurl and an untyped fileInfo payload.
 */
package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * 已上传文件的信息（按 md5 秒传）
 */
@Data
public class UploadedFileInfo {

    private String md5;

    private String originalFileName;

    private Long fileSize;

    private String fileurl;

    private Object fileInfo;
}

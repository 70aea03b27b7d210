/*
 * Upload result from a file server that can be turned into a FileUploadResponse.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 文件服务上传结果
 */
@Data
public class FileServerResponse {
    private String serverId;
    private String serverURL;
    private String bucket;
    private String path;
    private Long fileSize;
    private String fileType;
    private String previewURL;
    private String viewURL;
    private String thumailPath;
    private String uploadId;
    private String message;
    private List treeList;

    /** 文件的完整地址：bucket@对象名，取文件时用 @ 之后的对象名 */
    public String getAbsolutePath() {
        // Example: bucket "docs" and path "a/b.pdf" give "docs@a/b.pdf"; a null bucket gives the
        // text "null@a/b.pdf".
        return bucket + "@" + path;
    }

    /**
     * Carries path, the composite absolute path, viewURL as objectUrl, treeList, serverURL and
     * uploadId; fileSize, fileType, previewURL, thumailPath and message are not copied.
     */
    public FileUploadResponse convertToFileUploadResponse() {
        FileUploadResponse response = FileUploadResponse.builder().relativePath(path).absolutePath(getAbsolutePath())
                .objectUrl(viewURL).treeList(treeList).build();
        response.setServerURL(serverURL);
        response.setUploadId(uploadId);
        return response;
    }
}

/*
 * Lombok-generated holder for an upload's outcome: paths, returned content, comparison result,
 * server address and multipart upload id, built through its builder or constructors.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 文件上传响应体
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class FileUploadResponse {
    //相对路径
    private String relativePath;
    //绝对路径
    private String absolutePath;
    //对象路径
    private String objectUrl;

    private Byte [] byteStream;

    /**
     * A raw List, so the compiler does not check the element type.
     */
    private List treeList;

    private Boolean compareResult; // 比对结果

    //文件服务地址
    private String serverURL;
    //分段上传id
    private String uploadId;
}

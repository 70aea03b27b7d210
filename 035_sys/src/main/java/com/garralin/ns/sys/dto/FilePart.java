/*
 * One stored chunk; ShareFileServiceImpl fills partNumber and size and leaves etag null.
 */
package com.garralin.ns.sys.dto;

import lombok.Data;

/**
 * 已上传的分段
 */
@Data
public class FilePart {
    private Integer partNumber;
    private String etag;
    private Long size;
}

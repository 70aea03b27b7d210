/*
 * State passed between chunk calls: ShareFileServiceImpl fills objectKey and uploadId on the first
 * chunk, and chunkIndexs then lists every chunk index stored so far.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;

/**
 * 分段上传中的文件信息
 */
@Data
public class UploadingFileInfo {
    private String objectKey;
    private String uploadId;
    private String md5;
    private String fileName;
    private String originalFileName;
    private Long fileSize;
    private Integer chunkIndex;
    private Integer chunkCount;
    private Long chunkSize;
    private Boolean isParallelParallel;
    private List<Integer> chunkIndexs;
    private List<Object> partEtags;
}

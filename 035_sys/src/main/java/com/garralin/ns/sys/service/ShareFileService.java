package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileStoreMeta;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * 共享文件存储对接接口
 */
public interface ShareFileService {

    /**
     * 文件直接传到文件服务器
     *
     * @param file mvc上传的文件
     * @param fileServer 文件服务器
     * @return
     */
    FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String folder) throws IOException;

    /**
     * 创建缩略图
     *
     * @param filePath
     */
    FileStoreMeta buildThumbnailFile(FileServer fileServer, String filePath) throws IOException;

    void deleteFile(FileServer fileServer, String filePath) throws IOException;

    String buildPreviewURL(FileServer fileServer, String filePath, Integer second) throws Exception;

    byte[] createThumbnail(FileServer fileServer, String filePath) throws Exception;

    FileDownloadMeta downLoadFile(FileServer fileServer, String filePath) throws Exception;
}

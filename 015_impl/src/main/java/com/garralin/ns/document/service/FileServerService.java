/*
 * Declares the object-storage operations for report files. A multipart file can be uploaded under
 * an object name, optionally to a given server. Each other operation is addressed by server id and
 * object name: building a preview URL with an expiry, making thumbnail bytes, downloading with
 * metadata, or deleting.
 */
package com.garralin.ns.document.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.document.domain.FileServer;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 成果报告的文件服务器：上传、预览地址、缩略图、下载、删除
 */
public interface FileServerService extends IService<FileServer> {

    FileServerResponse sendFileToServer(MultipartFile file, String objectName) throws Exception;

    FileServerResponse sendFileToServer(String serverId, MultipartFile file, String objectName) throws Exception;

    String buildPreviewURL(Integer serverId, String objectName, Integer expires) throws Exception;

    byte[] createThumail(Integer serverId, String objectName) throws Exception;

    void deleteFile(Integer serverId, String objectName) throws Exception;

    FileDownloadMeta downLoadFile(Integer serverId, String objectName) throws Exception;
}

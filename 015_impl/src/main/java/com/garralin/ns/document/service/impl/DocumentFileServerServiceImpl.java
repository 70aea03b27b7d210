/*
 * Stores report files on MinIO servers whose settings are FileServer rows read through the
 * inherited MyBatis-Plus service. Each public method looks up a server row and converts it with
 * toMinio into the sys-side FileServer that MinIOFileService accepts. It then hands the object
 * name to that service. Uploads copy the server row and the returned store metadata into a
 * FileServerResponse. A missing row raises an Exception with a not-configured message instead of
 * passing a null server on.
 */
package com.garralin.ns.document.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.document.domain.FileServer;
import com.garralin.ns.document.mapper.DocumentFileServerMapper;
import com.garralin.ns.document.service.FileServerService;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStoreMeta;
import com.garralin.ns.sys.service.MinIOFileService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 成果报告的文件服务器（MinIO），文件操作交给 MinIO 文件服务
 */
@Service
public class DocumentFileServerServiceImpl extends ServiceImpl<DocumentFileServerMapper, FileServer> implements FileServerService {

    @Autowired
    MinIOFileService minIOFileService;

    @Override
    public FileServerResponse sendFileToServer(MultipartFile file, String objectName) throws Exception {
        // With no server id, the row with the smallest f_id is used. last appends a raw limit 1 so
        // getOne sees at most one row. An empty table yields null, which saveFile rejects.
        FileServer fileServer = getOne(new QueryWrapper<FileServer>().orderByAsc("f_id").last("limit 1"));
        return saveFile(fileServer, file, objectName);
    }

    @Override
    public FileServerResponse sendFileToServer(String serverId, MultipartFile file, String objectName) throws Exception {
        // serverId must be a decimal integer string, else Integer.valueOf throws
        // NumberFormatException before any lookup.
        return saveFile(getById(Integer.valueOf(serverId)), file, objectName);
    }

    @Override
    public String buildPreviewURL(Integer serverId, String objectName, Integer expires) throws Exception {
        return minIOFileService.buildPreviewURL(toMinio(serverId), objectName, expires);
    }

    @Override
    public byte[] createThumail(Integer serverId, String objectName) throws Exception {
        return minIOFileService.createThumbnail(toMinio(serverId), objectName);
    }

    @Override
    public void deleteFile(Integer serverId, String objectName) throws Exception {
        // The bucket passed on is the one copied from the row, so the delete targets the server's
        // configured bucket.
        com.garralin.ns.sys.domain.FileServer server = toMinio(serverId);
        minIOFileService.deleteFile(server, server.getBucket(), objectName);
    }

    @Override
    public FileDownloadMeta downLoadFile(Integer serverId, String objectName) throws Exception {
        return minIOFileService.downLoadFile(toMinio(serverId), objectName);
    }

    private FileServerResponse saveFile(FileServer fileServer, MultipartFile file, String objectName) throws Exception {
        if (fileServer == null) {
            throw new Exception("未配置文件服务");
        }
        FileStoreMeta meta = minIOFileService.sendFile(toMinio(fileServer), file, objectName);
        FileServerResponse response = new FileServerResponse();
        // Server id, URL and bucket come from the row, while path, size, type and preview URL come
        // from the MinIO result, so the response records where the object landed.
        response.setServerId(String.valueOf(fileServer.getId()));
        response.setServerURL(fileServer.getUrl());
        response.setBucket(fileServer.getBucket());
        response.setPath(meta.getRelPath());
        response.setFileSize(meta.getFileSize());
        response.setFileType(meta.getFileType());
        response.setPreviewURL(meta.getPreviewURL());
        return response;
    }

    private com.garralin.ns.sys.domain.FileServer toMinio(Integer serverId) throws Exception {
        FileServer fileServer = getById(serverId);
        if (fileServer == null) {
            throw new Exception("未配置文件服务");
        }
        return toMinio(fileServer);
    }

    /**
     * Copies connection settings field by field, turning the numeric id into a string and setting
     * the type to minio.
     */
    private com.garralin.ns.sys.domain.FileServer toMinio(FileServer fileServer) {
        com.garralin.ns.sys.domain.FileServer server = new com.garralin.ns.sys.domain.FileServer();
        server.setId(String.valueOf(fileServer.getId()));
        server.setType("minio");
        server.setUrl(fileServer.getUrl());
        server.setEndpoint(fileServer.getEndpoint());
        server.setBucket(fileServer.getBucket());
        server.setAppkey(fileServer.getAppkey());
        server.setAppsecret(fileServer.getAppsecret());
        return server;
    }
}

/*
 * Declares storage operations for shared-folder file storage, each given the FileServer record to
 * act on. The uploads, thumbnail and deletion methods throw IOException, while the other methods
 * throw Exception. A chunked upload goes through upLoadFileByChunk, which takes and returns an
 * UploadingFileInfo for each chunk, and is then finished with upLoadFileCompleteWithMerge or ended
 * with abortMultipartUpload. Unlike the MinIO and OBS contracts, this one exposes no client
 * object.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.UploadingFileInfo;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FileStoreMeta;

import java.io.File;
import java.io.InputStream;
import java.util.List;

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
    FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws IOException;

    /**
     * 创建缩略图
     *
     * @param filePath
     */
    FileStoreMeta buildThumbnailFile(FileServer fileServer, String filePath) throws IOException;

    /**
     * Takes only a path, with no bucket argument.
     */
    void deleteFile(FileServer fileServer, String filePath) throws IOException;

    /**
     * Following the FileServerService contract, second gives how many seconds the URL stays valid.
     */
    String buildPreviewURL(FileServer fileServer, String filePath, Integer second) throws Exception;

    /**
     * Returns thumbnail bytes in memory.
     */
    byte[] createThumbnail(FileServer fileServer, String filePath) throws Exception;

    FileDownloadMeta downLoadFile(FileServer fileServer, String filePath) throws Exception;

    /**
     * This overload takes contentType explicitly for a bare stream.
     */
    FileStoreMeta sendFile(FileServer fileServer, InputStream stream, String objectName, String contentType) throws Exception;

    UploadingFileInfo upLoadFileByChunk(FileServer fileServer, String code, String originalFileName, MultipartFile chunk, UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception;

    FileUploadResponse upLoadFileCompleteWithMerge(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception;

    /**
     * Lists the parts already stored for the upload described by uploadInfo.
     */
    List<FilePart> listUpLoadFileParts(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception;

    List<FileUploadTask> listUpLoadFileTasks(FileServer fileServer) throws Exception;

    BaseResponse abortMultipartUpload(FileServer fileServer, UploadingFileInfo uploadInfo);

    /**
     * Addresses the upload by object key and upload id.
     */
    BaseResponse abortMultipartUpload(FileServer fileServer, String objectKey, String uploadId);

    /**
     * Uploads a local File in parts and declares no checked exception.
     */
    FileStoreMeta sendObject2OssByMultiPart(FileServer fileServer, File file, String objectName);
}

package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.domain.FileServerResult;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.UploadingFileInfo;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface FileServerService {
    /**
     * 发送文件到默认文件服务器
     *
     * @param file 文件
     * @return FileServerResponse
     * @throws Exception
     */
    FileServerResponse sendFileToServer(MultipartFile file) throws Exception;

    /**
     * 发送文件到默认文件服务器
     *
     * @param file           文件
     * @param buildThumbnail 是否生成缩略图
     * @return 文件服务数据
     * @throws Exception
     */
    FileServerResponse sendFileToServer(MultipartFile file, boolean buildThumbnail) throws Exception;

    /**
     * 发送文件到默认文件服务器
     *
     * @param file           文件
     * @param buildThumbnail 是否生成缩略图
     * @param objectName     存储对象名称
     * @return 文件服务数据
     * @throws Exception
     */
    FileServerResponse sendFileToServer(MultipartFile file, String objectName, boolean buildThumbnail) throws Exception;

    FileServerResponse sendFileToServer(File file, String objectName, boolean buildThumbnail) throws Exception;

    /**
     * 发送文件到指定文件服务器
     *
     * @param fileServerId 文件服务器id
     * @param file           文件
     * @param buildThumbnail 是否生成缩略图
     * @param objectName     存储对象名称
     * @return 文件服务数据
     * @throws Exception
     */
    FileServerResponse sendFileToServer(String fileServerId, MultipartFile file, String objectName, boolean buildThumbnail) throws Exception;

    FileServerResponse sendFileToServer(String fileServerId, File file, String objectName, boolean buildThumbnail) throws Exception;

    FileServerResponse sendFileToServerOnSpeFolder(String fileServerId, MultipartFile file, String speFolder) throws Exception;

    FileServerResponse sendFileToServerByStream(InputStream stream, String objectName, String contentType) throws Exception;

    FileServerResponse sendObject2OssByMultiPart(File file, String sendObjectName);

    /**
     * @param file           文件
     * @param buildThumbnail 是否生成缩略图
     * @param speFolder      指定子目录文件夹
     * @return 文件服务数据
     * @throws Exception
     */
    FileServerResponse sendFileToServerOnSpeFolder(MultipartFile file, String speFolder, boolean buildThumbnail) throws Exception;

    /**
     * @param file        文件
     * @param speFolder   指定子目录文件夹
     * @return 文件服务数据
     * @throws Exception
     */
    FileServerResponse sendFileToServerOnSpeFolder(MultipartFile file, String speFolder) throws Exception;

    /**
     * 删除默认文件服务器文件
     *
     * @param filePath 文件地址
     * @throws Exception
     */
    void deleteFile(String filePath) throws Exception;

    /**
     * 删除指定文件服务器文件
     *
     * @param filePath 文件地址
     * @param fileServerId 文件服务id
     * @throws Exception
     */
    void deleteFile(String fileServerId, String filePath) throws Exception;

    FileServer findDefault();

    FileServer findById(String id);

    FileServerResult findFileServerByPath(String path);

    /**
     * 创建文件的外部预览地址
     *
     * @param serverId 文件服务器Id
     * @param filePath 文件服务器下的路径
     * @param second 多少秒后有效
     * @return 预览路径URL
     */
    String buildPreviewURL(String serverId, String filePath, Integer second) throws Exception;

    /**
     * 创建缩略图，并返回临时缩略图文件
     *
     * @param serverId
     * @param filePath 文件服务器下的路径
     * @return 内存中的图片byte[]
     * @throws Exception
     */
    byte[] createThumail(String serverId, String filePath) throws Exception;

    /**
     * 查询在本地文件夹中的下载临时文件信息
     * java.io.File被删除返回null
     *
     * @param serverId
     * @param filePath 文件服务器下的路径
     * @return FileDownLoadMeta
     * @throws Exception
     */
    FileDownloadMeta queryDownLoadMeta(String serverId, String filePath) throws Exception;

    /**
     * 下载文件至本地临时目录中
     *
     * @param filePath 文件服务器下的路径（需要兼容vue）
     * @return FileDownLoadMeta
     * @throws Exception
     */
    FileDownloadMeta queryDownLoadMeta(String filePath) throws Exception;

    /**
     * 删除缓存
     */
    void deleteCache();

    UploadingFileInfo upLoadFileByChunk(String code, String originalFileName, MultipartFile chunk, UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception;

    FileUploadResponse upLoadFileCompleteWithMerge(UploadingFileInfo uploadInfo) throws Exception;

    List<FilePart> listUpLoadFileParts(UploadingFileInfo uploadInfo) throws Exception;

    List<FileUploadTask> listUpLoadFileTasks() throws Exception;

    BaseResponse abortMultipartUpload(UploadingFileInfo uploadInfo);

    BaseResponse abortMultipartUpload(String objectKey, String uploadId);
}

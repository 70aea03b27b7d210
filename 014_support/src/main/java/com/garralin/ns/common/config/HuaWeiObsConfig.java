/*
 * File storage on Huawei OBS behind the FileUploadUtil contract, configured from obs.* properties.
 * The bucket defaults to "ns" and the other settings to empty. Every call opens its own ObsClient
 * and closes it before returning, except getFileInputStream, which passes that duty to the stream
 * it returns. The object key built on upload is returned as relativePath and is what the delete,
 * read and size methods take.
 */
package com.garralin.ns.common.config;

import cn.hutool.core.util.IdUtil;

import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;
import com.obs.services.ObsClient;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 华为 OBS 对象存储
 */
@Component
@lombok.EqualsAndHashCode(callSuper = false)
public class HuaWeiObsConfig extends FileUploadUtil {

    @Value("${obs.endpoint:}")
    private String endpoint;

    @Value("${obs.accessKey:}")
    private String accessKey;

    @Value("${obs.secretKey:}")
    private String secretKey;

    @Value("${obs.bucket:ns}")
    private String bucket;

    /**
     * Nothing is cached: every call builds a new client, and the caller owns it and must close it.
     */
    private ObsClient client() {
        return new ObsClient(accessKey, secretKey, endpoint);
    }

    @Override
    public FileUploadResponse fileUpload(MultipartFile file) throws Exception {
        return fileUpload(file, "");
    }

    @Override
    public FileUploadResponse fileUpload(MultipartFile file, String folder) throws Exception {
        // For example, folder "docs" and file "a.pdf" give "docs/<32-char uuid>/a.pdf"; a null or
        // empty folder drops the prefix, and the uuid keeps equal file names apart.
        String objectKey = (folder == null || folder.isEmpty() ? "" : folder + "/") + IdUtil.simpleUUID() + "/" + file.getOriginalFilename();
        // try-with-resources closes both the upload stream and the client, even when putObject
        // throws.
        try (ObsClient obsClient = client(); InputStream in = file.getInputStream()) {
            obsClient.putObject(bucket, objectKey, in);
        }
        // objectUrl joins endpoint, bucket and key with slashes; callers should keep relativePath,
        // since the other methods take that key.
        return FileUploadResponse.builder().relativePath(objectKey).objectUrl(endpoint + "/" + bucket + "/" + objectKey).build();
    }

    @Override
    public boolean deleteFile(String fileUrl) throws Exception {
        try (ObsClient obsClient = client()) {
            obsClient.deleteObject(bucket, fileUrl);
        }
        // true is returned whenever deleteObject does not throw.
        return true;
    }

    @Override
    public boolean deleteFile(FileUploadResponse uploadResponse) throws Exception {
        return deleteFile(uploadResponse.getRelativePath());
    }

    @Override
    public InputStream getFileInputStream(String fileUrl) throws Exception {
        ObsClient obsClient = client();
        try {
            // The client has to stay open while the content is read, so it cannot be closed here.
            InputStream in = obsClient.getObject(bucket, fileUrl).getObjectContent();
            // Wrapping the stream makes close() shut the content first and the client afterwards,
            // even if closing the content fails; callers must close it.
            return new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        obsClient.close();
                    }
                }
            };
        } catch (Exception e) {
            // If anything fails before the stream is handed out, the client is closed here and the
            // error rethrown unchanged.
            obsClient.close();
            throw e;
        }
    }

    @Override
    public long getFileSize(String fileUrl) throws Exception {
        try (ObsClient obsClient = client()) {
            // The size comes from the object's metadata, so nothing is downloaded.
            return obsClient.getObjectMetadata(bucket, fileUrl).getContentLength();
        }
    }

    @Override
    public InputStream getFileInputStream(FileUploadResponse uploadResponse) throws Exception {
        return getFileInputStream(uploadResponse.getRelativePath());
    }
}

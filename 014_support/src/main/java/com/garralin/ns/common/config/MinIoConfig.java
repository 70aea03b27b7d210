/*
 * File storage on MinIO behind the same FileUploadUtil contract, configured from minio.*
 * properties with bucket "ns" by default. Unlike the OBS version, one MinioClient is built on
 * first use, kept in a field and shared by all later calls. On that first use the bucket is also
 * created if it does not exist. Upload keys follow the same folder/uuid/file-name scheme, and the
 * key returned in relativePath is what the delete, read and size methods take.
 */
package com.garralin.ns.common.config;

import cn.hutool.core.util.IdUtil;

import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.StatObjectArgs;

import java.io.InputStream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * MinIO 对象存储
 */
@Component
@lombok.EqualsAndHashCode(callSuper = false)
public class MinIoConfig extends FileUploadUtil {

    @Value("${minio.endpoint:}")
    private String endpoint;

    @Value("${minio.accessKey:}")
    private String accessKey;

    @Value("${minio.secretKey:}")
    private String secretKey;

    @Value("${minio.bucket:ns}")
    private String bucket;

    /**
     * Null until client() first runs; every operation after that reuses this instance.
     */
    private MinioClient client;

    private MinioClient client() throws Exception {
        if (client == null) {
            client = MinioClient.builder().endpoint(endpoint).credentials(accessKey, secretKey).build();
            // The bucket check and creation run only once, at the moment the client is first
            // built.
            if (!client.bucketExists(BucketExistsArgs.builder().bucket(bucket).build())) {
                client.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());
            }
        }
        return client;
    }

    @Override
    public FileUploadResponse fileUpload(MultipartFile file) throws Exception {
        return fileUpload(file, "");
    }

    @Override
    public FileUploadResponse fileUpload(MultipartFile file, String folder) throws Exception {
        // Same key scheme as the OBS version: optional "folder/" prefix, a dash-free uuid, then
        // the original file name.
        String objectName = (folder == null || folder.isEmpty() ? "" : folder + "/") + IdUtil.simpleUUID() + "/" + file.getOriginalFilename();
        try (InputStream in = file.getInputStream()) {
            // The size is passed as known and the part size as -1, so the MinIO client picks the
            // part size itself; the upload keeps the file's content type.
            client().putObject(PutObjectArgs.builder().bucket(bucket).object(objectName)
                    .stream(in, file.getSize(), -1).contentType(file.getContentType()).build());
        }
        // The URL is endpoint, bucket and key joined by slashes; relativePath carries the key for
        // later calls.
        return FileUploadResponse.builder().relativePath(objectName).objectUrl(endpoint + "/" + bucket + "/" + objectName).build();
    }

    @Override
    public boolean deleteFile(String fileUrl) throws Exception {
        // true is returned whenever removeObject does not throw.
        client().removeObject(RemoveObjectArgs.builder().bucket(bucket).object(fileUrl).build());
        return true;
    }

    @Override
    public boolean deleteFile(FileUploadResponse uploadResponse) throws Exception {
        return deleteFile(uploadResponse.getRelativePath());
    }

    @Override
    public InputStream getFileInputStream(String fileUrl) throws Exception {
        // The caller must close the returned stream to free its connection; the shared client
        // itself stays open.
        return client().getObject(GetObjectArgs.builder().bucket(bucket).object(fileUrl).build());
    }

    @Override
    public long getFileSize(String fileUrl) throws Exception {
        // statObject reads only the object's metadata, whose size gives the length in bytes.
        return client().statObject(StatObjectArgs.builder().bucket(bucket).object(fileUrl).build()).size();
    }

    @Override
    public InputStream getFileInputStream(FileUploadResponse uploadResponse) throws Exception {
        return getFileInputStream(uploadResponse.getRelativePath());
    }
}

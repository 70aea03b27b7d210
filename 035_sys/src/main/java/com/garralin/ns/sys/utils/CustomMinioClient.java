/*
 * Subclass of MinioAsyncClient that exposes the low-level multipart calls so callers can drive an
 * S3 multipart upload step by step. initMultiPartUpload opens an upload and returns its id, and
 * uploadPartAsync sends each numbered part. listPartsAsync and listMultipartUploadsAsync inspect
 * progress, and mergeMultipartUpload or abortMultipartUploadAsync finishes or discards the upload.
 * The class holds no fields of its own; the upload id, kept on the server, is what links the
 * calls.
 */
package com.garralin.ns.sys.utils;

import com.google.common.collect.Multimap;

import io.minio.AbortMultipartUploadResponse;
import io.minio.ListMultipartUploadsResponse;
import io.minio.ListPartsResponse;
import io.minio.MinioAsyncClient;
import io.minio.ObjectWriteResponse;
import io.minio.UploadPartResponse;
import io.minio.messages.Part;

import java.util.concurrent.CompletableFuture;

/**
 * 开放 MinIO 分段上传接口的异步客户端
 */
public class CustomMinioClient extends MinioAsyncClient {

    /**
     * Copies the configuration of an existing client, so this wrapper uses its endpoint and
     * credentials without building them again.
     */
    public CustomMinioClient(MinioAsyncClient client) {
        super(client);
    }

    public String initMultiPartUpload(String bucket, String region, String object, Multimap<String, String> headers,
                                      Multimap<String, String> extraQueryParams) throws Exception {
        // Blocks on the future and returns only the upload id; a failure surfaces as
        // ExecutionException and an interrupt as InterruptedException, both covered by throws
        // Exception.
        return createMultipartUploadAsync(bucket, region, object, headers, extraQueryParams).get().result().uploadId();
    }

    public CompletableFuture<ObjectWriteResponse> mergeMultipartUpload(String bucketName, String region, String objectName, String uploadId,
                                                                       Part[] parts, Multimap<String, String> extraHeaders,
                                                                       Multimap<String, String> extraQueryParams) throws Exception {
        // Returns the future without waiting. S3 requires the parts listed in ascending part
        // number, each with the etag its upload returned, or completion fails.
        return completeMultipartUploadAsync(bucketName, region, objectName, uploadId, parts, extraHeaders, extraQueryParams);
    }

    /**
     * Passes straight to the superclass and is declared public so callers can reach it; partNumber
     * counts from 1, and length must match the bytes in data.
     */
    @Override
    public CompletableFuture<UploadPartResponse> uploadPartAsync(String bucketName, String region, String objectName, Object data,
                                                                 long length, String uploadId, int partNumber,
                                                                 Multimap<String, String> extraHeaders,
                                                                 Multimap<String, String> extraQueryParams) throws io.minio.errors.InsufficientDataException, io.minio.errors.InternalException, java.security.InvalidKeyException, java.io.IOException, java.security.NoSuchAlgorithmException, io.minio.errors.XmlParserException {
        return super.uploadPartAsync(bucketName, region, objectName, data, length, uploadId, partNumber, extraHeaders, extraQueryParams);
    }

    /**
     * maxParts caps one response and partNumberMarker resumes after a given part, so the parts of
     * a large upload are read in pages.
     */
    @Override
    public CompletableFuture<ListPartsResponse> listPartsAsync(String bucketName, String region, String objectName, Integer maxParts,
                                                               Integer partNumberMarker, String uploadId,
                                                               Multimap<String, String> extraHeaders,
                                                               Multimap<String, String> extraQueryParams) throws io.minio.errors.InsufficientDataException, io.minio.errors.InternalException, java.security.InvalidKeyException, java.io.IOException, java.security.NoSuchAlgorithmException, io.minio.errors.XmlParserException {
        return super.listPartsAsync(bucketName, region, objectName, maxParts, partNumberMarker, uploadId, extraHeaders, extraQueryParams);
    }

    /**
     * prefix narrows the listing by object key, keyMarker together with uploadIdMarker resumes a
     * listing, and maxUploads caps one page.
     */
    @Override
    public CompletableFuture<ListMultipartUploadsResponse> listMultipartUploadsAsync(String bucketName, String region, String delimiter,
                                                                                     String encodingType, String keyMarker, Integer maxUploads,
                                                                                     String prefix, String uploadIdMarker,
                                                                                     Multimap<String, String> extraHeaders,
                                                                                     Multimap<String, String> extraQueryParams) throws io.minio.errors.InsufficientDataException, io.minio.errors.InternalException, java.security.InvalidKeyException, java.io.IOException, java.security.NoSuchAlgorithmException, io.minio.errors.XmlParserException {
        return super.listMultipartUploadsAsync(bucketName, region, delimiter, encodingType, keyMarker, maxUploads, prefix, uploadIdMarker, extraHeaders, extraQueryParams);
    }

    /**
     * Discards the upload and its stored parts on the server; the upload id cannot be used
     * afterwards.
     */
    @Override
    public CompletableFuture<AbortMultipartUploadResponse> abortMultipartUploadAsync(String bucketName, String region, String objectName,
                                                                                     String uploadId, Multimap<String, String> extraHeaders,
                                                                                     Multimap<String, String> extraQueryParams) throws io.minio.errors.InsufficientDataException, io.minio.errors.InternalException, java.security.InvalidKeyException, java.io.IOException, java.security.NoSuchAlgorithmException, io.minio.errors.XmlParserException {
        return super.abortMultipartUploadAsync(bucketName, region, objectName, uploadId, extraHeaders, extraQueryParams);
    }
}

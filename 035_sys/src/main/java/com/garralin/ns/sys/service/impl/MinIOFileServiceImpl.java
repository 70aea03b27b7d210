/*
 * Uploads, downloads, deletes and thumbnails objects on a MinIO-compatible server described by a
 * FileServer, building a new client from its endpoint and keys on each call. Single-shot uploads
 * create the bucket on demand with a public read policy, put the object, and answer with a
 * presigned GET URL and stored metadata. Chunked uploads keep their state in the Redis hash
 * "UploadingFilesMD5", keyed by md5 "=" file name. upLoadFileByChunk opens the multipart upload
 * and records each part's etag under a per-file Redis lock, and upLoadFileCompleteWithMerge later
 * merges those recorded parts into one object. The listing and abort methods act on the same
 * object key and upload id.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileStoreMeta;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.UploadingFileInfo;
import com.garralin.ns.sys.service.MinIOFileService;
import com.garralin.ns.sys.service.RedisLockService;
import com.garralin.ns.sys.utils.CustomMinioClient;
import com.garralin.ns.sys.utils.ObjectKeyUtil;
import com.google.gson.Gson;
import com.obs.services.model.AbortMultipartUploadRequest;
import com.obs.services.model.ListMultipartUploadsRequest;
import com.obs.services.model.ListPartsRequest;

import io.minio.AbortMultipartUploadResponse;
import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetPresignedObjectUrlArgs;
import io.minio.ListMultipartUploadsResponse;
import io.minio.ListPartsResponse;
import io.minio.MakeBucketArgs;
import io.minio.MinioAsyncClient;
import io.minio.MinioClient;
import io.minio.ObjectWriteResponse;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.SetBucketPolicyArgs;
import io.minio.StatObjectArgs;
import io.minio.StatObjectResponse;
import io.minio.UploadPartResponse;
import io.minio.http.Method;
import io.minio.messages.Part;
import io.minio.messages.Upload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.coobird.thumbnailator.Thumbnails;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MinIOFileServiceImpl implements MinIOFileService {

    @Value("${project.workDir:cache}")
    protected String workDir;

    private static final Logger log = LoggerFactory.getLogger(MinIOFileServiceImpl.class);

    /**
     * Holds the chunk-upload progress hash "UploadingFilesMD5". Each value is a JSON copy of
     * UploadingFileInfo carrying the upload id and part etags, plus, for parallel uploads, the
     * chunk indexes already stored.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    private MinioClient _minioClient;

    private int _currentServerId = 0;


    /**
     * Builds a new client from the server's endpoint, access key and secret on every call and
     * caches nothing. Each public method therefore talks to the server given by its own FileServer
     * argument.
     */
    @Override
    public MinioClient getOssClient(FileServer fileServer) throws Exception {
        boolean secure = fileServer.getEndpoint() != null && (fileServer.getEndpoint().startsWith("https://"));
        MinioClient minioClient;
        minioClient = MinioClient.builder().endpoint(fileServer.getEndpoint())
                .credentials(fileServer.getAppkey(), fileServer.getAppsecret()).build();
        return minioClient;
    }

    /**
     * Uses the same endpoint and credentials as getOssClient, but through the async builder. The
     * result is wrapped in CustomMinioClient, whose multipart calls (init, upload part, merge,
     * list, abort) the chunked methods use. Those calls return CompletableFutures that the callers
     * block on with get().
     */
    public CustomMinioClient getOssCustomMinioClient(FileServer fileServer) throws Exception {
        boolean secure = fileServer.getEndpoint() != null && (fileServer.getEndpoint().startsWith("https://"));
        MinioAsyncClient minioClient;
        minioClient = CustomMinioClient.builder().endpoint(fileServer.getEndpoint())
                .credentials(fileServer.getAppkey(), fileServer.getAppsecret()).build();
        return new CustomMinioClient(minioClient);
    }

    private OkHttpClient getUnsafeOkHttpClent(boolean secure) throws KeyManagementException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }


    @Override
    public FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();

        //取原始文件名文件名
        String fileName = file.getOriginalFilename();
        // The type is the text after the last dot, so "report.final.pdf" gives "pdf". A name with
        // no dot gives the whole name, since lastIndexOf returns -1 and -1 + 1 is 0.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();
        // A blank object name is replaced by one that ObjectKeyUtil derives from the original file
        // name.
        if (StrUtil.isBlank(objectName)) {
            objectName = ObjectKeyUtil.formatObjectName(fileName);
        }
        MinioClient minioClient = getOssClient(fileServer);
        // The bucket is created only when it is missing. A new bucket also gets the public read
        // policy set in CreateBucket.
        boolean isExists = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        if (!isExists) {
            //创建存储通
            CreateBucket(minioClient, bucket);
        }
        // Try-with-resources closes the upload stream even if putObject fails. The exact size is
        // passed, and the part size of -1 leaves part splitting to the client.
        try (InputStream fileStream = file.getInputStream()) {
            PutObjectArgs putObjectArgs = PutObjectArgs.builder()
                    .bucket(bucket)
                    .object(objectName)
                    .stream(fileStream, file.getSize(), -1)
                    .contentType(file.getContentType())
                    .build();
            minioClient.putObject(putObjectArgs);
        }
        GetPresignedObjectUrlArgs getPresignedObjectUrlArgs = GetPresignedObjectUrlArgs.builder()
                .method(Method.GET)
                .bucket(bucket)
                .object(objectName)
                .build();

        String url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);
        // The object is stat'ed after the put, so the reported size is the one the server stored.
        StatObjectArgs statObjectArgs = StatObjectArgs.builder().bucket(bucket).object(objectName).build();
        StatObjectResponse objMeta = minioClient.statObject(statObjectArgs);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(fileName);
        fileStoreMeta.setFileSize(objMeta.size());
        fileStoreMeta.setFileType(fileType);
        // The preview link comes from buildPreviewURL, which stats the object again and, for image
        // content types, signs against the server's public url.
        fileStoreMeta.setPreviewURL(this.buildPreviewURL(fileServer, objectName, 30));

        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, String fileName, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        File file = new File(fileName);
        String shortName = file.getName();
        String fileType = shortName.substring(shortName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();
        // With no object name, the key becomes a "yyyy-MM-dd" folder of today's date, then the
        // current epoch milliseconds, then fileName exactly as passed. Any directories in the path
        // are therefore kept.
        if (StrUtil.isBlank(objectName)) {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String foldName = simpleDateFormat.format(new Date());
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + fileName;

        }
        MinioClient minioClient = getOssClient(fileServer);
        boolean isExists = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        if (!isExists) {
            //创建存储通
            CreateBucket(minioClient, bucket);
        }
        PutObjectArgs putObjectArgs = PutObjectArgs.builder()
                .bucket(bucket)
                .object(objectName)
                .stream(new FileInputStream(file), file.length(), -1)
                .contentType(ObjectKeyUtil.getContentTypeByFileType(fileType))
                .build();
        minioClient.putObject(putObjectArgs);
        GetPresignedObjectUrlArgs getPresignedObjectUrlArgs = GetPresignedObjectUrlArgs.builder()
                .method(Method.GET)
                .bucket(bucket)
                .object(objectName)
                .build();

        String url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(shortName);
        // The size comes from the local file length rather than from a stat on the server.
        fileStoreMeta.setFileSize(file.length());
        fileStoreMeta.setFileType(fileType);

        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, InputStream stream, String objectName, String contentType) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        String bucket = fileServer.getBucket();
        MinioClient minioClient = getOssClient(fileServer);
        boolean isExists = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        if (!isExists) {
            //创建存储通
            CreateBucket(minioClient, bucket);
        }
        // With no name, a random UUID plus a suffix matched to the content type is formatted into
        // an object name.
        if (StrUtil.isBlank(objectName)) {
            String suffix = ObjectKeyUtil.getFileSuffixByContentType(contentType);
            String tempFileName = UUID.randomUUID().toString() + ObjectKeyUtil.getFileSuffixByContentType(contentType);
            objectName = ObjectKeyUtil.formatObjectName(tempFileName);
        }
        // The "/" + epoch millis + "/" prefix is added even when the caller supplied a name, so
        // two uploads of the same name land on different keys. For example, "img/a.png" becomes
        // "/<millis>/img/a.png".
        objectName = "/" + System.currentTimeMillis() + "/" + objectName;
        PutObjectArgs putObjectArgs = PutObjectArgs.builder()
                .bucket(bucket)
                .object(objectName)
                .stream(stream, -1, -1)
                .contentType(contentType)
                .build();
        minioClient.putObject(putObjectArgs);
        GetPresignedObjectUrlArgs getPresignedObjectUrlArgs = GetPresignedObjectUrlArgs.builder()
                .method(Method.GET)
                .bucket(bucket)
                .object(objectName)
                .build();

        String url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        // Here the preview URL is the same presigned endpoint URL, with no image re-signing.
        fileStoreMeta.setPreviewURL(url);

        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta buildThumbnailFile(FileServer fileServer, String objectName) throws Exception {

        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        String fileType = objectName.substring(objectName.lastIndexOf(".") + 1).toLowerCase();
        // The thumbnail key inserts "-min" before the last dot: "docs/photo.JPG" becomes
        // "docs/photo-min.JPG" with type "jpg" and name "photo-min.JPG". objectName must contain a
        // dot, otherwise substring(0, -1) throws.
        String minObjectName = objectName.substring(0, objectName.lastIndexOf(".")) + "-min" + objectName.substring(objectName.lastIndexOf("."));
        String fileName = minObjectName.substring(minObjectName.lastIndexOf("/") + 1);
        String bucket = fileServer.getBucket();
        MinioClient minioClient = getOssClient(fileServer);
        //1、读取源图片并得到流
        GetObjectArgs getObjectResponse = GetObjectArgs.builder().bucket(bucket).object(objectName).build();
        //2、计算像素等比例
        String[] photoTypes = {"png", "jpg", "jpeg", "bmp"};

        // Only png, jpg, jpeg and bmp produce a thumbnail. For every other type nothing is read or
        // written, and the returned FileStoreMeta stays empty.
        boolean photoflag = Arrays.stream(photoTypes).anyMatch(type -> type.equalsIgnoreCase(fileType));
        //图片处理--计算像素大小
        if (photoflag) {
            InputStream inputStream = minioClient.getObject(getObjectResponse);
            BufferedImage bufferedImage;
            try {
                // This first read only gives the dimensions. It consumes the stream, which is why
                // the object is fetched again before scaling.
                bufferedImage = ImageIO.read(inputStream);
            } finally {
                inputStream.close();
            }
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            // 计算图片的像素
            int max = width > height ? width : height;
            int w = 0;
            int h = 0;
            // The longer side is capped at 360 px with the aspect ratio kept. For example,
            // 1200x800 gives scale 0.3 and 360x240, while 300x200 stays as it is. The int casts
            // round down.
            if (max <= 360) {
                w = width;
                h = height;
            } else {
                double scale = ((double) 360) / max;
                w = (int) (width * scale);
                h = (int) (height * scale);
            }
            //3、缩放原始图片 生成缩略图-缩放后的像素360px
            inputStream.close();
            inputStream = minioClient.getObject(getObjectResponse);
            ByteArrayOutputStream out = new ByteArrayOutputStream();


            // Thumbnailator fits the image inside the w by h box, and the result is buffered in
            // memory.
            Thumbnails.of(inputStream).size(w, h).toOutputStream(out);
            inputStream.close();
            byte[] thumbBytes = out.toByteArray();
            // The length is taken from the buffered bytes, so the put gets an exact size.
            long fileSize = thumbBytes.length;
            InputStream byteStream = new ByteArrayInputStream(thumbBytes);


            //4、将缩略图上传到oss
            PutObjectArgs putObjectArgs = PutObjectArgs.builder()
                    .bucket(bucket)
                    .object(minObjectName)
                    .stream(byteStream, fileSize, -1)
                    .contentType(ObjectKeyUtil.getContentTypeByFileType(fileType))
                    .build();
            minioClient.putObject(putObjectArgs);
            //关闭流
            byteStream.close();
            out.close();

            GetPresignedObjectUrlArgs getPresignedObjectUrlArgs = GetPresignedObjectUrlArgs.builder()
                    .method(Method.GET)
                    .bucket(bucket)
                    .object(objectName)
                    .build();
            String url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);

            fileStoreMeta.setAbsolutePath(url);
            fileStoreMeta.setRelPath(minObjectName);
            fileStoreMeta.setName(fileName);
            fileStoreMeta.setFileSize(fileSize);
            fileStoreMeta.setFileType(fileType);
        }
        boolean pdfflag = "pdf".equalsIgnoreCase(fileType);
        // 检查是是Office
        String[] officeTypes = {"doc","docx","xls","xlsx","ppt","pptx"};
        boolean officeflag = Arrays.stream(officeTypes).anyMatch(type -> type.equalsIgnoreCase(fileType));
        //检查是否是视频
        String[] videoTypes = {"mp4","avi"};
        boolean videoflag = Arrays.stream(videoTypes).anyMatch(type -> type.equalsIgnoreCase(fileType));
        if(photoflag||pdfflag||officeflag||videoflag){
            return  fileStoreMeta;
        }else{
            return  fileStoreMeta;
        }

    }

    /**
     * The bucket comes from the argument, not from fileServer.getBucket().
     */
    @Override
    public void deleteFile(FileServer fileServer, String bucket, String path) throws Exception {
        MinioClient minioClient = getOssClient(fileServer);
        // 删除对象。
        RemoveObjectArgs removeObjectArgs = RemoveObjectArgs.builder().bucket(bucket).object(path).build();
        minioClient.removeObject(removeObjectArgs);
    }

    /**
     * The stat runs first, so a missing object throws before any URL is signed.
     */
    @Override
    public String buildPreviewURL(FileServer fileServer, String objectName, Integer expires) throws Exception {
        MinioClient minioClient = getOssClient(fileServer);

        StatObjectArgs statObjectArgs = StatObjectArgs.builder().bucket(fileServer.getBucket()).object(objectName).build();
        StatObjectResponse objectStat = minioClient.statObject(statObjectArgs);

        GetPresignedObjectUrlArgs getPresignedObjectUrlArgs = GetPresignedObjectUrlArgs.builder()
                .method(Method.GET)
                .bucket(fileServer.getBucket())
                .object(objectName)
                .build();
        String url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);
        String contentType = objectStat.contentType();
        // For image content types, the URL is signed again by a client whose endpoint is
        // fileServer.getUrl(). A presigned signature covers the host, so the link must be signed
        // for the address it will be opened on rather than rewritten. Other types keep the
        // endpoint URL.
        if (StrUtil.isNotBlank(contentType) && contentType.toLowerCase().contains("image")) {
            minioClient = MinioClient.builder().endpoint(fileServer.getUrl())
                    .credentials(fileServer.getAppkey(), fileServer.getAppsecret()).build();
            url = minioClient.getPresignedObjectUrl(getPresignedObjectUrlArgs);
        }
        return url;
    }


    /**
     * Works like the image branch of buildThumbnailFile, with a 300 px cap, and returns the bytes
     * instead of uploading them. For example, 1200x800 gives scale 0.25 and a 300x200 image.
     */
    @Override
    public byte[] createThumbnail(FileServer fileServer, String objectName) throws Exception {
        String bucket = fileServer.getBucket();
        MinioClient minioClient = getOssClient(fileServer);
        //1、读取源图片并得到流
        GetObjectArgs getObjectResponse = GetObjectArgs.builder().bucket(bucket).object(objectName).build();
        InputStream inputStream = minioClient.getObject(getObjectResponse);
        //2、计算像素等比例
        BufferedImage bufferedImage;
        try {
            bufferedImage = ImageIO.read(inputStream);
        } finally {
            inputStream.close();
        }
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        // 计算图片的像素
        int max = width > height ? width : height;
        int w = 0;
        int h = 0;
        if (max <= 300) {
            w = width;
            h = height;
        } else {
            double scale = ((double) 300) / max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }
        //3、缩放原始图片 生成缩略图-缩放后的像素300px
        inputStream.close();
        // The first stream was consumed by ImageIO.read, so the object is opened again for
        // scaling.
        inputStream = minioClient.getObject(getObjectResponse);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thumbnails.of(inputStream).size(w, h).toOutputStream(out);
        inputStream.close();
        byte[] thumnailBytes = out.toByteArray();
        out.close();
        return thumnailBytes;

    }

    /**
     * The stat supplies the size up front. The returned InputStream is still open, and the caller
     * must close it after reading.
     */
    @Override
    public FileDownloadMeta downLoadFile(FileServer fileServer, String objectName) throws Exception {
        FileDownloadMeta fileDownloadMeta = new FileDownloadMeta();
        MinioClient minioClient = getOssClient(fileServer);
        StatObjectArgs statObjectArgs = StatObjectArgs.builder().bucket(fileServer.getBucket()).object(objectName).build();
        StatObjectResponse objectStat = minioClient.statObject(statObjectArgs);
        fileDownloadMeta.setFileSize(objectStat.size());
        GetObjectArgs getObjectResponse = GetObjectArgs.builder().bucket(fileServer.getBucket()).object(objectName).build();
        InputStream inputStream = minioClient.getObject(getObjectResponse);
        fileDownloadMeta.setInputStream(inputStream);
        return fileDownloadMeta;
    }



    /**
     * Serialises, per file md5, both the multipart initialisation and the read-modify-write of the
     * recorded etags in Redis.
     */
    @Autowired
    RedisLockService redisLockService;

    /**
     * Handles one chunk: it resolves or builds the object key, finds or opens the multipart
     * upload, uploads the chunk as a part, and appends its etag to the Redis record. The returned
     * uploadInfo carries the key, upload id and etags, and the caller passes it back with the next
     * chunk.
     */
    @Override
    public UploadingFileInfo upLoadFileByChunk(FileServer fileServer, String code, String originalFileName, MultipartFile chunk, UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception {
        try {
            // A null uploadInfo is accepted, so the first chunk may come without one.
            if (uploadInfo == null) {
                uploadInfo = new UploadingFileInfo();
            }
            String bucketName = fileServer.getBucket();
            CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
            String objectKey = uploadInfo.getObjectKey();
            //按code长度逐级构造目录，再拼上原始文件名
            if (StringUtils.isEmpty(objectKey)) {
                if (StringUtils.isEmpty(code) || StringUtils.isEmpty(originalFileName)) {
                    throw new Exception("code，originalFileName两参数不能为空");
                }
                // Only codes of length 12, 9 or 6 give directories. For example, code
                // "110101001002" with "a.pdf" gives "110101/110101001/110101001002/a.pdf".
                if (code.length() == 12) {
                    objectKey = code.substring(0, 6) + "/" + code.substring(0, 9) + "/" + code;
                } else if (code.length() == 9) {
                    objectKey = code.substring(0, 6) + "/" + code;
                } else if (code.length() == 6) {
                    objectKey = code;
                }
                objectKey = objectKey + "/" + originalFileName;
                // Every chunked upload key is placed under "test/".
                objectKey = "test/" + objectKey;
                uploadInfo.setObjectKey(objectKey);
            }

            // 1、由于可能是需要断点续传，所以此处无需每次都去初始化分段，而是先取数据库取
            String uploadId = uploadInfo.getUploadId();
            String md5 = uploadInfo.getMd5();
            // Looks for an upload id stored by an earlier chunk or session, so a resumed upload
            // continues the same multipart upload.
            if (StringUtils.isEmpty(uploadId)) {
                //从数据库读取
                uploadId = getUploadIdFromDB(md5, originalFileName);
            }
            Integer chunkIndex = uploadInfo.getChunkIndex();
            //如果上面没有取到，则初始化，否则直接上传分段
            if (StringUtils.isEmpty(uploadId)) {
                // The lock key is per md5 and the lock value is this chunk's index. Inside the
                // lock, the Redis entry is read again so that only one of several racing chunks
                // opens the multipart upload.
                if (redisLockService.lock("UploadingFilesMD5" + md5, chunkIndex + "", true, false)) {
                    //分布式锁，一个文件只有一个线程初始化，避免重复
                    //重新取一次库
                    uploadId = getUploadIdFromDB(md5, originalFileName);
                    if (StringUtils.isEmpty(uploadId)) {
                        //初始化
                        uploadId = minioClient.initMultiPartUpload(bucketName, "", objectKey, null, null);
                        //存入内存 包含文件名
                        uploadInfo.setUploadId(uploadId);
                        // This entry is written with fastjson. Every later read and write of it
                        // uses Gson.
                        redisTemplate.opsForHash().put("UploadingFilesMD5", md5 + "=" + originalFileName, JSON.toJSONString(uploadInfo));
                    }
                    uploadInfo.setUploadId(uploadId);
                    redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
                }
            }


            // 2、上传分段文件
            // 上传段默认传入part从1开始-Partition
            CompletableFuture<UploadPartResponse> completableFuture = minioClient.uploadPartAsync(
                    bucketName, "", objectKey, chunk.getInputStream(), chunk.getSize(), uploadId, chunkIndex + 1, null, null);
            // Blocks until the part is stored, so the etag is known before it is recorded.
            UploadPartResponse result = completableFuture.get();
            // 3、返回信息给浏览器
            if (redisLockService.lock("UploadingFilesMD5" + md5, chunkIndex + "", true, false)) {
                //最终完成合并一次性上传所需的Part信息
                String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
                List<Object> partEtags = null;
                List<Integer> chunkIndexs = null;
                if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                    Gson gson = new Gson();
                    UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                    partEtags = uploadInfoOld.getPartEtags();
                    chunkIndexs = uploadInfoOld.getChunkIndexs();
                }
                if (partEtags == null) {
                    partEtags = Collections.synchronizedList(new ArrayList<>());
                }
                // The part number and etag returned by the server are what the later merge needs.
                partEtags.add(new Part(result.partNumber(), result.etag()));
                uploadInfo.setPartEtags(partEtags);
                // In parallel mode the chunk index is recorded too, so it is known which chunks
                // have arrived.
                if (isParallel) {
                    if (chunkIndexs == null) {
                        chunkIndexs = Collections.synchronizedList(new ArrayList<>());
                    }
                    chunkIndexs.add(chunkIndex);
                    uploadInfo.setChunkIndexs(chunkIndexs);
                }
                // Writes back this call's whole uploadInfo, including the merged etag list and
                // chunk indexes.
                redisTemplate.opsForHash().put("UploadingFilesMD5", (md5 + "=" + originalFileName), new Gson().toJson(uploadInfo));
                redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
            }
        } catch (Exception e) {
            throw e;
        }
        return uploadInfo;
    }


    /**
     * Completes the multipart upload from the etags that upLoadFileByChunk gathered in uploadInfo.
     */
    @Override
    public FileUploadResponse upLoadFileCompleteWithMerge(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        String bucketName = fileServer.getBucket();
        CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
        String objectKey = uploadInfo.getObjectKey();
        String uploadId = uploadInfo.getUploadId();
        List<Object> partEtagObjects = uploadInfo.getPartEtags();
        // After the Redis JSON round trip, the etags are untyped objects. Each one is turned into
        // a string and parsed back into a Part.
        List<Part> partEtags = partEtagObjects.stream().map(obj -> {
            Gson gson1 = new Gson();
            Part part = gson1.fromJson(obj.toString(), Part.class);
            return part;
        }).collect(Collectors.toList());
        //最终完成合并一次性上传所需的Part信息
        Gson gson = new Gson();
        // Chunks may finish in any order, and completion needs the parts in ascending order.
        // Recorded parts 3, 1, 2 are therefore sent as 1, 2, 3.
        partEtags = partEtags.stream().sorted(java.util.Comparator.comparing(Part::partNumber)).collect(Collectors.toList());
        Part[] partArray = partEtags.toArray(new Part[partEtags.size()]);
        System.out.println(gson.toJson(partEtags));
        CompletableFuture<ObjectWriteResponse> completeMultipartUploadRequest = minioClient.mergeMultipartUpload(
                bucketName, "", objectKey, uploadId, partArray, null, null);
        // 3.4、等待结果，最终完成合并一次性上传 获取最终对象。
        ObjectWriteResponse objectWriteResponse = completeMultipartUploadRequest.get();
        if (objectWriteResponse == null) {
            throw new Exception("上传失败：");
        }
        // The absolute URL is the public url, then the bucket, then the key. The relative path
        // joins them with "@", for example "docs@test/110101/a.pdf".
        String url = fileServer.getUrl()+"/"+objectWriteResponse.bucket()+"/"+objectWriteResponse.object();
        return FileUploadResponse.builder().absolutePath(url)
                .relativePath(objectWriteResponse.bucket()+"@"+ objectWriteResponse.object()).objectUrl(url).build();
    }

    /**
     * Asks the server which parts it holds for this upload, up to uploadInfo's chunk count, which
     * allows checking which chunks arrived before merging. A missing result throws instead of
     * returning an empty list.
     */
    @Override
    public List<FilePart> listUpLoadFileParts(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        String bucketName = fileServer.getBucket();
        CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
        String objectKey = uploadInfo.getObjectKey();
        String uploadId = uploadInfo.getUploadId();
        ListPartsRequest request = new ListPartsRequest(bucketName, objectKey);
        request.setUploadId(uploadId);
        CompletableFuture<ListPartsResponse> completableFuture = minioClient.listPartsAsync(bucketName, "", objectKey, uploadInfo.getChunkCount(), null, uploadId, null, null);
        // 调用结果
        ListPartsResponse listPartsResponse = completableFuture.get();
        if (listPartsResponse != null && listPartsResponse.result() != null && listPartsResponse.result().partList() != null) {
            // 遍历所有段。
            List<FilePart> fileParts = new ArrayList<>();
            for (Part part : listPartsResponse.result().partList()) {
                FilePart filePart = new FilePart();
                // Copies the bean properties whose names match from each Part into a new FilePart.
                BeanUtils.copyProperties(part, filePart);
                fileParts.add(filePart);
            }
            System.out.println("listParts successfully");
            return fileParts;
        } else {
            throw new Exception("获取失败：");
        }
    }

    /**
     * Lists the pending multipart uploads in the server's bucket with every filter left null, and
     * copies each one into a FileUploadTask. A missing result throws.
     */
    @Override
    public List<FileUploadTask> listUpLoadFileTasks(FileServer fileServer) throws Exception {
        String bucketName = fileServer.getBucket();
        CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
        //列出bucket里的分段
        ListMultipartUploadsRequest listMultipartUploadsRequest = new ListMultipartUploadsRequest(bucketName);
        // 异步列出分段，并获取结果。
        CompletableFuture<ListMultipartUploadsResponse> completableFuture = minioClient.listMultipartUploadsAsync(bucketName, "", null, null, null, null, null, null, null, null);
        // 调用结果
        ListMultipartUploadsResponse listMultipartUploadsResponse = completableFuture.get();
        if (listMultipartUploadsResponse != null && listMultipartUploadsResponse.result() != null && listMultipartUploadsResponse.result().uploads() != null) {
            // 遍历所有段。
            List<FileUploadTask> fileParts = new ArrayList<>();
            for (Upload upload : listMultipartUploadsResponse.result().uploads()) {
                FileUploadTask fileUploadTask = new FileUploadTask();
                BeanUtils.copyProperties(upload, fileUploadTask);
                fileParts.add(fileUploadTask);
            }
            return fileParts;
        } else {
            throw new Exception("获取失败：");
        }
    }

    /**
     * Cancels the upload named by uploadInfo's key and id. Failures come back as a failure
     * BaseResponse carrying the message and are not thrown.
     */
    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, UploadingFileInfo uploadInfo) {
        try {
            String bucketName = fileServer.getBucket();
            CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
            String objectKey = uploadInfo.getObjectKey();
            String uploadId = uploadInfo.getUploadId();
            // 异步取消分段上传，并获取结果。
            CompletableFuture<AbortMultipartUploadResponse> completableFuture = minioClient.abortMultipartUploadAsync(bucketName, "", objectKey, uploadId, null, null);
            // 调用结果
            AbortMultipartUploadResponse abortMultipartUploadResponse = completableFuture.get();
            if (abortMultipartUploadResponse != null) {
                return BaseResponse.success("取消分段上传任务成功");
            } else {
                return BaseResponse.buildFailuaResponse("取消分段上传任务失败");
            }
        } catch (Exception e) {
            System.out.println("AbortMultipartUpload failed");
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getMessage());
        }

    }

    /**
     * Does the same as the overload above, but takes the object key and upload id directly.
     */
    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, String objectKey, String uploadId) {
        try {
            String bucketName = fileServer.getBucket();
            CustomMinioClient minioClient = getOssCustomMinioClient(fileServer);
            AbortMultipartUploadRequest abortMultipartUploadRequest = new AbortMultipartUploadRequest(bucketName, objectKey, uploadId);
            // 异步取消分段上传，并获取结果。
            CompletableFuture<AbortMultipartUploadResponse> completableFuture = minioClient.abortMultipartUploadAsync(bucketName, "", objectKey, uploadId, null, null);
            // 调用结果
            AbortMultipartUploadResponse abortMultipartUploadResponse = completableFuture.get();
            if (abortMultipartUploadResponse != null) {
                return BaseResponse.success("取消分段上传任务成功");
            } else {
                return BaseResponse.buildFailuaResponse("取消分段上传任务失败");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + ex.getMessage());
        }
    }

    /**
     * Reads the Redis hash entry for md5 "=" file name and returns its upload id, or null when
     * there is no entry.
     */
    private String getUploadIdFromDB(String md5, String originalFileName) {
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
            Gson gson = new Gson();
            UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
            return uploadInfoOld.getUploadId();
        } else {
            return null;
        }
    }

    /**
     * Creates the bucket and then sets its policy. Only buckets made here get this policy; buckets
     * that already exist keep their own.
     */
    private void CreateBucket(MinioClient minioClient, String bucket) throws Exception {

        // 新建存储通-存储桶
        minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());

        // 设置永久可读权限
        // 定义桶访问策略
        String policy = "{\n" +
                "    \"Version\": \"2023-10-17\",\n" +
                "    \"Statement\": [\n" +
                "        {\n" +
                "            \"Action\": [\n" +
                "                \"s3:GetObject\"\n" +
                "            ],\n" +
                "            \"Effect\": \"Allow\",\n" +
                "            \"Principal\": {\n" +
                "                \"AWS\": [\n" +
                "                    \"*\"\n" +
                "                ]\n" +
                "            },\n" +
                "    \"Resource\": [\n" +
                "                \"arn:aws:s3:::" + bucket + "/*\"\n" +
                "            ]\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        // The policy allows s3:GetObject for every principal on every object in the bucket, so
        // objects there can be read from plain unsigned URLs such as the one built in
        // upLoadFileCompleteWithMerge.
        minioClient.setBucketPolicy(SetBucketPolicyArgs.builder().config(policy).bucket(bucket).build());
    }

    @Override
    public FileStoreMeta sendObject2OssByMultiPart(FileServer fileServer, File file, String sendObjectName) {
        return null;
    }

}

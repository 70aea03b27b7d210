/*
 * Stores files in a MinIO bucket described by a FileServer, derives thumbnails and presigned
 * links, and streams objects back. getOssClient caches one MinioClient per server id and rebuilds
 * it when the id changes or a ten-minute Redis key lapses. Every public method goes through that
 * client. Upload methods create a missing bucket with a read-only policy and take absolute URLs
 * from getObjectUrl. Thumbnail methods download the object twice instead of buffering it, bounding
 * the longer side to 360 for stored thumbnails and 300 for returned bytes.
 */
package com.garralin.ns.document.service.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.document.domain.FileServer;
import com.garralin.ns.document.dto.FileDownloadMeta;
import com.garralin.ns.document.dto.FileStoreMeta;
import com.garralin.ns.document.service.MinIOFileService;

import io.minio.MinioClient;
import io.minio.ObjectStat;
import io.minio.policy.PolicyType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MinIOFileServiceImpl implements MinIOFileService {

    private final static Logger log = LoggerFactory.getLogger(MinIOFileServiceImpl.class);

    @Value("${project.workDir}")
    protected String workDir;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * The cached client and its server id are replaced together inside the synchronized
     * getOssClient.
     */
    private MinioClient _minioClient;
    private int _currentServerId = 0;

    /**
     * Same rule as the OBS service: the client is rebuilt when none exists, when the id differs,
     * or when the Redis key "fileServer-<id>" has expired. Rebuilding rewrites that key with a
     * ten-minute expiry. A null server returns null.
     */
    @Override
    public synchronized MinioClient getOssClient(FileServer fileServer) throws Exception {
        if (fileServer == null) {
            return null;
        }
        String preKey="fileServer-";
        boolean hasExist=redisTemplate.hasKey(preKey+fileServer.getId());
        if (_minioClient == null||(!hasExist)||(fileServer.getId()!=_currentServerId)) {
            _currentServerId=fileServer.getId();
            redisTemplate.opsForValue().set(preKey+_currentServerId,_currentServerId+"", 10, TimeUnit.MINUTES);
            _minioClient = new MinioClient(fileServer.getEndpoint(),
                    fileServer.getAppkey(),
                    fileServer.getAppsecret());
        }
        return _minioClient;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        String fileName = file.getOriginalFilename();
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();

        if (StrUtil.isBlank(objectName)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String foldName = simpleDateFormat.format(new Date());
            // The default key is "<yyyy-MM-dd>/<millis>/<original name>"; the timestamp folder
            // separates same-day uploads of one name.
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + fileName;
        }

        MinioClient minioClient = this.getOssClient(fileServer);

        //判断bucket是否存在,不存在则创建
        boolean isExists = minioClient.bucketExists(bucket);
        // Only a newly made bucket gets the READ_ONLY policy for prefix "*"; an existing bucket is
        // left as is.
        if (!isExists) {
            minioClient.makeBucket(bucket);
            minioClient.setBucketPolicy(bucket, "*", PolicyType.READ_ONLY);
        }
        // The multipart stream is closed by try-with-resources once putObject returns; the content
        // type comes from the request.
        try (InputStream fileStream = file.getInputStream()) {
            minioClient.putObject(bucket, objectName, fileStream, file.getContentType());
        }
        String url = minioClient.getObjectUrl(bucket, objectName);
        // statObject supplies the stored size after the upload.
        ObjectStat objMeta = minioClient.statObject(bucket, objectName);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(fileName);
        fileStoreMeta.setFileSize(objMeta.length());
        fileStoreMeta.setFileType(fileType);
        // Only this overload fills previewURL, using buildPreviewURL with an expiry of 30.
        fileStoreMeta.setPreviewURL(buildPreviewURL(fileServer,objectName,30));
        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, String fileName, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        File file = new File(fileName);
        String shortName = file.getName();
        String fileType = shortName.substring(shortName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();
        if (StrUtil.isBlank(objectName)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String foldName = simpleDateFormat.format(new Date());
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + shortName;
        }

        MinioClient minioClient = this.getOssClient(fileServer);

        //判断bucket是否存在,不存在则创建
        boolean isExists = minioClient.bucketExists(bucket);
        if (!isExists) {
            minioClient.makeBucket(bucket);
            minioClient.setBucketPolicy(bucket, "*", PolicyType.READ_ONLY);
        }

        // Uploads straight from the local path; the size below is the local file length.
        minioClient.putObject(bucket, objectName, fileName);
        String url = minioClient.getObjectUrl(bucket, objectName);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(shortName);
        fileStoreMeta.setFileSize(file.length());
        fileStoreMeta.setFileType(fileType);
        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta buildThumbnailFile(FileServer fileServer, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        // fileExt keeps the dot and its case. For "docs/cat.PNG" the thumbnail key is
        // "docs/cat-min.PNG", the name is "cat-min.PNG" and the type is "png".
        String fileExt = objectName.substring(objectName.lastIndexOf("."));
        String minObjectName = objectName.replace(fileExt, "-min" + fileExt);
        String fileName = minObjectName.substring(minObjectName.lastIndexOf("/") + 1);

        String bucket = fileServer.getBucket();
        MinioClient minioClient = this.getOssClient(fileServer);
        // The first download is consumed by ImageIO only to learn the dimensions, and is closed in
        // finally even if decoding throws.
        InputStream inputStream = minioClient.getObject(bucket, objectName);
        BufferedImage bufferedImage;
        try {
            bufferedImage = ImageIO.read(inputStream);
        } finally {
            inputStream.close();
        }
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        int max = width > height ? width : height;
        int w = 0;
        int h = 0;
        // Images with a longer side of at most 360 keep their size. Otherwise both sides are
        // scaled by 360/max and truncated: 1440x900 gives 360x225.
        if (max <= 360) {
            w = width;
            h = height;
        } else {
            double scale = (double) 360 / (double) max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }

        //生成缩略图文件
        inputStream.close();
        // The object is fetched a second time because the first stream was consumed and closed.
        inputStream = minioClient.getObject(bucket, objectName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thumbnails.of(inputStream).size(w, h).toOutputStream(out);
        inputStream.close();
        byte[] thumbBytes = out.toByteArray();
        long fileSize = thumbBytes.length;
        InputStream byteStream = new ByteArrayInputStream(thumbBytes);
        // The thumbnail is uploaded from memory with a null content type, and its size is the byte
        // array length.
        minioClient.putObject(bucket, minObjectName, byteStream, null);
        byteStream.close();
        out.close();
        String url = minioClient.getObjectUrl(bucket, minObjectName);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(minObjectName);
        fileStoreMeta.setName(fileName);
        fileStoreMeta.setFileSize(fileSize);
        String fileType = fileExt.substring(1).toLowerCase();
        fileStoreMeta.setFileType(fileType);
        return fileStoreMeta;
    }

    @Override
    public void deleteFile(FileServer fileServer, String bucket, String path) throws Exception {
        MinioClient minioClient = this.getOssClient(fileServer);
        // Removes from the caller's bucket argument, not the server's configured bucket.
        minioClient.removeObject(bucket, path);

    }

    @Override
    public String buildPreviewURL(FileServer fileServer, String objectName, Integer expires) throws Exception {
        MinioClient minioClient = this.getOssClient(fileServer);
        ObjectStat objectStat = minioClient.statObject(fileServer.getBucket(), objectName);
        String url = minioClient.presignedGetObject(fileServer.getBucket(), objectName, expires);
        String contentType=objectStat.contentType();
        if(StrUtil.isNotBlank(contentType)&&contentType.toLowerCase().contains("image")){
            minioClient=new MinioClient(fileServer.getUrl(),
                    fileServer.getAppkey(),
                    fileServer.getAppsecret());
            url=minioClient.presignedGetObject(fileServer.getBucket(), objectName, expires);
        }
        return url;
    }

    @Override
    public byte[] createThumbnail(FileServer fileServer, String objectName) throws Exception {
        String bucket = fileServer.getBucket();
        MinioClient minioClient = this.getOssClient(fileServer);
        InputStream inputStream = minioClient.getObject(bucket, objectName);
        BufferedImage bufferedImage;
        try {
            bufferedImage = ImageIO.read(inputStream);
        } finally {
            inputStream.close();
        }

        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        int max = width > height ? width : height;
        int w = 0;
        int h = 0;
        if (max <= 300) {
            w = width;
            h = height;
        } else {
            double scale = (double) 300 / (double) max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }

        //生成缩略图
        inputStream.close();
        inputStream = minioClient.getObject(bucket, objectName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thumbnails.of(inputStream).size(w, h).toOutputStream(out);
        inputStream.close();

        byte[] thumnailBytes = out.toByteArray();
        out.close();

        return thumnailBytes;
    }

    @Override
    public FileDownloadMeta downLoadFile(FileServer fileServer, String objectName) throws Exception {
        FileDownloadMeta fileDownloadMeta = new FileDownloadMeta();
        MinioClient minioClient = this.getOssClient(fileServer);
        ObjectStat objStat = minioClient.statObject(fileServer.getBucket(), objectName);
        fileDownloadMeta.setFileSize(objStat.length());
        InputStream inputStream = minioClient.getObject(fileServer.getBucket(), objectName);
        fileDownloadMeta.setInputStream(inputStream);
        return fileDownloadMeta;
    }
}

/*
 * Stores files in an OBS bucket described by a FileServer, builds thumbnails and signed links for
 * them, and streams them back. Every public method first gets the client from getOssClient, which
 * caches one ObsClient together with the server id it was built for. Upload methods create the
 * bucket on first use through createBucket, put the object, and return a FileStoreMeta whose
 * absolute path is endpoint/bucket/objectName. Thumbnail methods read the whole object into memory
 * and shrink it so its longer side is at most 100 pixels. They then either upload a "-min" copy
 * through a temporary file under workDir or return the encoded bytes.
 */
package com.garralin.ns.document.service.impl;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.document.domain.FileServer;
import com.garralin.ns.document.dto.FileDownloadMeta;
import com.garralin.ns.document.dto.FileStoreMeta;
import com.garralin.ns.document.service.HuWeiObsFileService;
import com.obs.services.ObsClient;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsBucket;
import com.obs.services.model.ObsObject;
import com.obs.services.model.StorageClassEnum;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;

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
public class HuweiObsFileServiceImpl implements HuWeiObsFileService {

    private final static Logger log = LoggerFactory.getLogger(HuweiObsFileServiceImpl.class);

    /**
     * Local root for the temporary thumbnail file that buildThumbnailFile writes, uploads and then
     * deletes.
     */
    @Value("${project.workDir}")
    protected String workDir;

    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * The cached client and the id it was built for are read and replaced together in
     * getOssClient, which is synchronized so the pair stays consistent.
     */
    private ObsClient _obsClient;
    private int _currentServerId = 0;

    /**
     * Rebuilds the client when none exists yet, when the requested server id differs from the
     * cached one, or when the Redis key "fileServer-<id>" is absent. The key is written with a
     * ten-minute expiry, so it works as a timer: after it lapses, the next call builds a fresh
     * client even for the same server. Only one client is cached, so alternating calls for ids 3,
     * 5, 3 rebuild the client each time. A null server returns null without touching Redis.
     */
    @Override
    public synchronized ObsClient getOssClient(FileServer fileServer) throws Exception {

        if (fileServer == null) {
            return null;
        }
        String preKey = "fileServer-";
        boolean hasExist = redisTemplate.hasKey(preKey + fileServer.getId());
        if (_obsClient == null || (!hasExist) || (fileServer.getId().intValue() != _currentServerId)) {
            _currentServerId = fileServer.getId();
            redisTemplate.opsForValue().set(preKey + _currentServerId, _currentServerId + "", 10, TimeUnit.MINUTES);
            _obsClient = new ObsClient(fileServer.getEndpoint(),
                    fileServer.getAppkey(),
                    fileServer.getAppsecret());
        }

        return _obsClient;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        String fileName = file.getOriginalFilename();
        // Type is the text after the last dot, e.g. "report.pdf" gives "pdf". A name without a dot
        // yields the whole name, because lastIndexOf returns -1 and adding 1 gives 0.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();

        if (StrUtil.isBlank(objectName)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String foldName = simpleDateFormat.format(new Date());
            // The default key is "<yyyy-MM-dd>/<millis>/<original name>". The millisecond folder
            // keeps same-day uploads of one name apart unless they fall in the same millisecond.
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + fileName;
        }

        ObsClient obsClient = this.getOssClient(fileServer);

        //判断bucket是否存在,不存在则创建
        boolean isExists = obsClient.headBucket(bucket);
        // Only a newly created bucket gets the public-read ACL and policy from createBucket; an
        // existing bucket keeps its settings.
        if (!isExists) {
            this.createBucket(obsClient, bucket, null);
        }
        obsClient.putObject(bucket, objectName, file.getInputStream());
        // The URL is concatenated locally rather than returned by the service. It works without
        // signing only where the bucket allows public reads, as createBucket sets up.
        String url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;
        // The size comes from a metadata request after the upload, so it reflects the stored
        // object.
        ObjectMetadata objMeta = obsClient.getObjectMetadata(bucket, objectName);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(fileName);
        fileStoreMeta.setFileType(fileType);
        fileStoreMeta.setFileSize(objMeta.getContentLength());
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

        ObsClient obsClient = this.getOssClient(fileServer);

        //判断bucket是否存在,不存在则创建
        boolean isExists = obsClient.headBucket(bucket);
        if (!isExists) {
            this.createBucket(obsClient, bucket, null);
        }

        // Uploads the local File directly; the recorded size below is the local file length.
        obsClient.putObject(bucket, objectName, file);
        String url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;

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
        // fileExt keeps the dot and is lowercased, and is used only for the returned type.
        // minObjectName inserts "-min" before the last dot and keeps the original case:
        // "a/Photo.JPG" becomes "a/Photo-min.JPG" with type "jpg". A key without a dot throws,
        // because substring receives -1.
        String fileExt = objectName.substring(objectName.lastIndexOf(".")).toLowerCase();
        String minObjectName = objectName.substring(0, objectName.lastIndexOf(".")) + "-min" + objectName.substring(objectName.lastIndexOf("."));
        // The temporary path mirrors the object key, so the key's folders must exist locally
        // before Thumbnails writes the file.
        String thuamailFilePath = workDir + "/" + minObjectName;

        File thuamailFile = new File(thuamailFilePath);
        File pFile = thuamailFile.getParentFile();
        if (!pFile.exists()) {
            pFile.mkdirs();
        }

        String bucket = fileServer.getBucket();
        ObsClient obsClient = this.getOssClient(fileServer);
        ObsObject obsObject = obsClient.getObject(bucket, objectName);
        byte[] imageBytes;
        // The object is buffered whole so it can be decoded twice, once by ImageIO for the
        // dimensions and once by Thumbnails.
        try (InputStream objectContent = obsObject.getObjectContent()) {
            imageBytes = IoUtil.readBytes(objectContent);
        }
        InputStream inputStream = new ByteArrayInputStream(imageBytes);
        // A ByteArrayInputStream ignores the read limit, so mark(0) at position 0 lets reset()
        // rewind to the start after ImageIO has consumed the data.
        inputStream.mark(0);
        // ImageIO.read returns null for formats it cannot decode, and getWidth on the next line
        // then throws a NullPointerException.
        BufferedImage bufferedImage = ImageIO.read(inputStream);
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        int max = width > height ? width : height;
        int w = 0;
        int h = 0;
        // Images whose longer side is at most 100 keep their size. Otherwise both sides are scaled
        // by 100/max and truncated: 400x250 gives scale 0.25 and 100x62.
        if (max <= 100) {
            w = width;
            h = height;
        } else {
            double scale = (double) 100 / (double) max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }

        //生成缩略图文件
        inputStream.reset();
        Thumbnails.of(inputStream).size(w, h).toFile(thuamailFile);
        obsObject.getObjectContent().close();
        //上传到oss
        obsClient.putObject(bucket, minObjectName, thuamailFile);
        inputStream.close();

        String url = fileServer.getEndpoint() + "/" + bucket + "/" + minObjectName;

        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(minObjectName);
        fileStoreMeta.setName(thuamailFile.getName());
        fileStoreMeta.setFileSize(thuamailFile.length());
        String fileType = fileExt.substring(1);
        fileStoreMeta.setFileType(fileType);
        // Deleted only after its length has been read; File.length returns 0 once the file is
        // gone.
        thuamailFile.delete();

        return fileStoreMeta;
    }

    @Override
    public void deleteFile(FileServer fileServer, String bucket, String path) throws Exception {
        ObsClient obsClient = this.getOssClient(fileServer);
        obsClient.deleteObject(bucket, path);
    }


    @Override
    public String buildPreviewURL(FileServer fileServer, String objectName, Integer expires) throws Exception {
        ObsClient obsClient = this.getOssClient(fileServer);
        TemporarySignatureRequest request = new TemporarySignatureRequest();
        request.setBucketName(fileServer.getBucket());
        //设置下载对象的文件路径
        request.setObjectKey(objectName);
        //设置一个过期时间

        request.setRequestDate(new Date());
        request.setExpires(expires);

        TemporarySignatureResponse signature = obsClient.createTemporarySignature(request);
        String url = signature.getSignedUrl();
        return url;
    }

    @Override
    public byte[] createThumbnail(FileServer fileServer, String objectName) throws Exception {
        String bucket = fileServer.getBucket();
        ObsClient obsClient = this.getOssClient(fileServer);
        ObsObject obsObject = obsClient.getObject(bucket, objectName);
        byte[] imageBytes;
        try (InputStream objectContent = obsObject.getObjectContent()) {
            imageBytes = IoUtil.readBytes(objectContent);
        }
        InputStream inputStream = new ByteArrayInputStream(imageBytes);
        inputStream.mark(0);
        BufferedImage bufferedImage = ImageIO.read(inputStream);
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        int max = width > height ? width : height;
        int w = 0;
        int h = 0;
        if (max <= 100) {
            w = width;
            h = height;
        } else {
            double scale = (double) 100 / (double) max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }

        //生成缩略图
        inputStream.reset();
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
        ObsClient obsClient = this.getOssClient(fileServer);
        ObjectMetadata objectMetadata = obsClient.getObjectMetadata(fileServer.getBucket(), objectName);
        fileDownloadMeta.setFileSize(objectMetadata.getContentLength());
        ObsObject obsObject = obsClient.getObject(fileServer.getBucket(), objectName);
        fileDownloadMeta.setInputStream(obsObject.getObjectContent());
        return fileDownloadMeta;
    }

    /**
     * 创建桶
     *
     * @param bucketName 桶名字
     */
    private void createBucket(ObsClient obsClient, String bucketName, String location) {
        ObsBucket obsBucket = new ObsBucket();
        obsBucket.setBucketName(bucketName);
        obsBucket.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
        obsBucket.setBucketStorageClass(StorageClassEnum.STANDARD);

        if (StrUtil.isNotBlank(location)) {
            obsBucket.setLocation(location);
        }

        //创建桶
        obsClient.createBucket(obsBucket);
        String json = "{\"Statement\":[{\"Sid\":\"为授权用户创建OBS使用的桶策略\",\"Principal\":{\"ID\" : \"*\"},\"Effect\":\"Allow\",\"Action\":[\"GetObject\",\"GetObjectVersion\"],\"Resource\": [\"" + bucketName + "/*\"]}]}";
        obsClient.setBucketPolicy(bucketName, json);
    }
}

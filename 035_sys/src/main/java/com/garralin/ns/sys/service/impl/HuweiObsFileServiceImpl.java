/*
 * Stores, fetches and deletes files in Huawei OBS buckets through ObsClient, and builds thumbnails
 * and signed preview URLs. Whole files can be uploaded from a multipart request, a local path or a
 * raw stream. Chunked uploads from clients are coordinated across callers through the Redis hash
 * "UploadingFilesMD5", whose field is md5 and original file name joined by "=". RedisLockService
 * ensures that one chunk starts the OBS multipart upload and that ETag updates are applied one at
 * a time; upLoadFileCompleteWithMerge then sorts the stored ETags and completes the upload. Each
 * public method gets its client from getOssClient, which builds a new ObsClient on each call,
 * while sendObject2OssByMultiPart splits a local file into 50 MB parts uploaded by a thread pool.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.io.IoUtil;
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
import com.garralin.ns.sys.service.HuWeiObsFileService;
import com.garralin.ns.sys.service.RedisLockService;
import com.garralin.ns.sys.utils.ObjectKeyUtil;
import com.google.gson.Gson;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AbortMultipartUploadRequest;
import com.obs.services.model.AccessControlList;
import com.obs.services.model.CompleteMultipartUploadRequest;
import com.obs.services.model.CompleteMultipartUploadResult;
import com.obs.services.model.HeaderResponse;
import com.obs.services.model.InitiateMultipartUploadRequest;
import com.obs.services.model.InitiateMultipartUploadResult;
import com.obs.services.model.ListMultipartUploadsRequest;
import com.obs.services.model.ListPartsRequest;
import com.obs.services.model.ListPartsResult;
import com.obs.services.model.Multipart;
import com.obs.services.model.MultipartUpload;
import com.obs.services.model.MultipartUploadListing;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsBucket;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PartEtag;
import com.obs.services.model.StorageClassEnum;
import com.obs.services.model.TemporarySignatureRequest;
import com.obs.services.model.TemporarySignatureResponse;
import com.obs.services.model.UploadPartRequest;
import com.obs.services.model.UploadPartResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 华为OSS服务接口实现
 */
@Service
public class HuweiObsFileServiceImpl implements HuWeiObsFileService {

    private static final Logger log = LoggerFactory.getLogger(HuweiObsFileServiceImpl.class);

    /**
     * Local directory where buildThumbnailFile writes the thumbnail before uploading it; without
     * the property it is "cache", relative to the process working directory.
     */
    @Value("${project.workDir:cache}")
    protected String workDir;

    /**
     * Holds the "UploadingFilesMD5" hash, whose values are UploadingFileInfo objects serialized as
     * JSON, one per md5=fileName field.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    /**
     * Last client built by getOssClient; it is overwritten on every call, and methods work with
     * the returned reference rather than this field.
     */
    private ObsClient _obsClient;
    private int _currentServerId = 0;

    /**
     * Locks are taken on "UploadingFilesMD5" plus the md5, with the chunk index as the lock value,
     * so concurrent requests for chunks of one file serialize on Redis.
     */
    @Autowired
    RedisLockService redisLockService;


    /**
     * Synchronized, so concurrent callers build clients one at a time. Returns null for a null
     * server; otherwise it returns a fresh client from the server's appkey, appsecret and
     * endpoint, which the caller owns.
     */
    @Override
    public synchronized ObsClient getOssClient(FileServer fileServer) throws Exception {
        if (fileServer == null) {
            return null;
        }
        String preKey = "fileServer-";
        this.redisTemplate.hasKey(preKey + fileServer.getId()).booleanValue();
        _obsClient = new ObsClient(fileServer.getAppkey(),
                fileServer.getAppsecret(),
                fileServer.getEndpoint());
        return _obsClient;
    }

    /**
     * Uploads a multipart request's stream. A blank objectName is replaced by
     * ObjectKeyUtil.formatObjectName of the original file name. The size is taken from the stored
     * object's metadata, which costs one extra request after the put.
     */
    @Override
    public FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();

        String fileName = file.getOriginalFilename();
        // Text after the last dot, e.g. "a.tar.gz" gives "gz"; a name without a dot gives
        // lastIndexOf -1, so the whole name becomes the type.
        String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();
        if (StrUtil.isBlank(objectName)) {
            objectName = com.garralin.ns.sys.utils.ObjectKeyUtil.formatObjectName(fileName);
        }
        ObsClient obsClient = getOssClient(fileServer);
        // A missing bucket is created public-read with an anonymous read policy, see createBucket.
        boolean isExists = obsClient.headBucket(bucket);
        if (!isExists) {
            createBucket(obsClient, bucket, null);
        }
        obsClient.putObject(bucket, objectName, file.getInputStream());
        // Plain concatenation, e.g. endpoint E, bucket "docs" and key "2/a.png" give
        // "E/docs/2/a.png"; no encoding is applied to the key.
        String url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;
        ObjectMetadata objMeta = obsClient.getObjectMetadata(bucket, objectName);
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(fileName);
        fileStoreMeta.setFileType(fileType);
        fileStoreMeta.setFileSize(objMeta.getContentLength());
        // Closed only after the metadata read, since both the put and the HEAD use this client.
        obsClient.close();
        return fileStoreMeta;
    }

    /**
     * Uploads a file read from a local path. A blank objectName becomes
     * "yyyy-MM-dd/<currentTimeMillis>/<shortName>", so uploads of the same name on the same day
     * land under different keys unless they share a millisecond.
     */
    @Override
    public FileStoreMeta sendFile(FileServer fileServer, String fileName, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();

        File file = new File(fileName);
        String shortName = file.getName();
        String fileType = shortName.substring(shortName.lastIndexOf(".") + 1);
        String bucket = fileServer.getBucket();
        //按日期生成存放目录
        String foldName = null;
        if (StrUtil.isBlank(objectName)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            foldName = simpleDateFormat.format(new Date());
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + shortName;
        }
        ObsClient obsClient = getOssClient(fileServer);
        boolean isExists = obsClient.headBucket(bucket);
        if (!isExists) {
            createBucket(obsClient, bucket, null);
        }
        obsClient.putObject(bucket, objectName, file);
        obsClient.close();
        String url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(shortName);
        fileStoreMeta.setFileType(fileType);
        // The size is read from the local file after the upload, not from OBS.
        fileStoreMeta.setFileSize(file.length());
        return fileStoreMeta;
    }

    /**
     * Builds and uploads a thumbnail only for png, jpg, jpeg and bmp objects; for any other type
     * the returned FileStoreMeta has no fields set. The image is downloaded fully into memory and
     * scaled so that its longer side is at most 100 px. It is written to a file under workDir,
     * uploaded under the "-min" key, and then the local copy is deleted.
     */
    @Override
    public FileStoreMeta buildThumbnailFile(FileServer fileServer, String objectName) throws Exception {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        // objectName must contain a dot: without one, lastIndexOf returns -1 and the substring(0,
        // -1) used for the thumbnail key throws StringIndexOutOfBoundsException.
        String fileType = objectName.substring(objectName.lastIndexOf(".") + 1).toLowerCase();
        //生成缩略图objectName，如 png/abc.png -> png/abc-min.png
        String minObjectName = objectName.substring(0, objectName.lastIndexOf(".")) + "-min" + objectName.substring(objectName.lastIndexOf("."));
        //工作目录
        String thuamailFilePath = workDir + "/" + minObjectName;
        // The local path mirrors the thumbnail key, e.g. workDir "cache" and key "png/abc-min.png"
        // give cache/png/abc-min.png.
        File thuamailFile = new File(thuamailFilePath);
        // Missing parent directories are created so that Thumbnails.toFile can write; the path
        // always contains "/", so the parent is not null.
        File pFile = thuamailFile.getParentFile();
        if (!pFile.exists()) {
            pFile.mkdirs();
        }
        //下载原始文件
        String bucket = fileServer.getBucket();
        ObsClient obsClient = getOssClient(fileServer);
        String[] photoTypes = {"png", "jpg", "jpeg", "bmp"};
        boolean photoflag = Arrays.stream(photoTypes).anyMatch(
                type -> type.equalsIgnoreCase(fileType));
        if (photoflag) {
            ObsObject obsObject = obsClient.getObject(bucket, objectName);
            byte[] imageBytes;
            // The whole body is read into memory and try-with-resources closes the network stream,
            // even when reading fails.
            try (InputStream objectContent = obsObject.getObjectContent()) {
                imageBytes = IoUtil.readBytes(objectContent);
            }
            // ByteArrayInputStream supports mark/reset and ignores the read limit, so mark(0) at
            // position 0 lets reset return to the start after ImageIO has consumed the bytes.
            InputStream inputStream = new ByteArrayInputStream(imageBytes);
            //标记当前位置，读取图片尺寸后再重置回来
            inputStream.mark(0);
            // ImageIO.read returns null when no installed reader recognizes the bytes, and the
            // getWidth call below then throws NullPointerException.
            BufferedImage bufferedImage = ImageIO.read(inputStream);
            int width = bufferedImage.getWidth();
            int height = bufferedImage.getHeight();
            // The longer side decides the scale: 400x300 gives scale 0.25 and 100x75, while 80x60
            // stays 80x60. The int casts truncate, so 1000x3 yields a height of 0.
            int max = width > height ? width : height;
            int w = 0, h = 0;
            if (max <= 100) {
                w = width;
                h = height;
            } else {
                double scale = (double) 100 / max;
                w = (int) (width * scale);
                h = (int) (height * scale);
            }
            //如果创建了bufferedImage，需要将输入流的位置重置
            inputStream.reset();
            // Thumbnailator's size keeps the aspect ratio while fitting inside w×h; because w and
            // h were derived with the same ratio, the output is about w×h.
            Thumbnails.of(inputStream)
                    .size(w, h)
                    .toFile(thuamailFile);
            obsObject.getObjectContent().close();
            // Uploaded beside the original, e.g. "png/abc.png" gets "png/abc-min.png".
            obsClient.putObject(bucket, minObjectName, thuamailFile);
            inputStream.close();
            String url = fileServer.getEndpoint() + "/" + bucket + "/" + minObjectName;
            fileStoreMeta.setAbsolutePath(url);
            // absolutePath points at the thumbnail, but relPath keeps the original key.
            fileStoreMeta.setRelPath(objectName);
            fileStoreMeta.setName(thuamailFile.getName());
            fileStoreMeta.setFileSize(thuamailFile.length());
            fileStoreMeta.setFileType(fileType);
            // Deleted only after its length has been read into the result.
            thuamailFile.delete();
        }

        String[] docTypes = {"pdf"};
        boolean docFlag = Arrays.stream(docTypes).anyMatch(
                type -> type.equalsIgnoreCase(fileType));
        if (docFlag) {
            //该类型暂不生成缩略图
        }

        String[] officeTypes = {"doc", "docx", "xls", "xlsx", "ppt", "pptx"};
        boolean flagOfficeFlag = Arrays.stream(officeTypes).anyMatch(
                type -> type.equalsIgnoreCase(fileType));
        if (flagOfficeFlag) {
            //该类型暂不生成缩略图
        }

        String[] videoTypes = {"mp4", "avi"};
        boolean videoFlag = Arrays.stream(videoTypes).anyMatch(
                type -> type.equalsIgnoreCase(fileType));
        if (videoFlag) {
            //该类型暂不生成缩略图
        }

        // Reached for every type; for non-image types no OBS object is read and the result stays
        // empty.
        obsClient.close();
        return fileStoreMeta;
    }

    /**
     * The bucket comes from the parameter rather than the server record, so any bucket reachable
     * with this server's credentials can be targeted.
     */
    @Override
    public void deleteFile(FileServer fileServer, String bucket, String path) throws Exception {
        ObsClient obsClient = getOssClient(fileServer);
        obsClient.deleteObject(bucket, path);
        obsClient.close();
    }

    /**
     * Returns a pre-signed URL for objectName in the server's bucket. The request date is set to
     * now, so the validity period given by expires counts from this call.
     */
    @Override
    public String buildPreviewURL(FileServer fileServer, String objectName, Integer expires) throws Exception {
        ObsClient obsClient = getOssClient(fileServer);
        TemporarySignatureRequest request = new TemporarySignatureRequest();
        request.setBucketName(fileServer.getBucket());
        request.setObjectKey(objectName);
        request.setRequestDate(new Date());
        request.setExpires(expires);
        TemporarySignatureResponse signature = obsClient.createTemporarySignature(request);
        String url = signature.getSignedUrl();
        return url;
    }

    /**
     * Same scaling as buildThumbnailFile, but the result is returned as bytes and nothing is
     * written to OBS or disk. There is no type check, so content that ImageIO cannot decode fails
     * at getWidth.
     */
    @Override
    public byte[] createThumbnail(FileServer fileServer, String objectName) throws Exception {
        String bucket = fileServer.getBucket();
        ObsClient obsClient = getOssClient(fileServer);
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
        int w = 0, h = 0;
        if (max <= 100) {
            w = width;
            h = height;
        } else {
            double scale = (double) 100 / max;
            w = (int) (width * scale);
            h = (int) (height * scale);
        }
        //如果创建了bufferedImage，需要将输入流的位置重置
        inputStream.reset();
        // The thumbnail is collected in memory; its size is bounded by the 100 px limit.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thumbnails.of(inputStream)
                .size(w, h)
                .toOutputStream(out);
        inputStream.close();
        byte[] thumnailBytes = out.toByteArray();
        out.close();
        return thumnailBytes;
    }

    /**
     * Makes two requests: a metadata read for the size, then a getObject whose live body stream is
     * handed to the caller. The caller must read and close that stream.
     */
    @Override
    public FileDownloadMeta downLoadFile(FileServer fileServer, String objectName) throws Exception {
        FileDownloadMeta fileDownloadMeta = new FileDownloadMeta();
        //获取oss连接
        ObsClient obsClient = getOssClient(fileServer);
        //获取文件元信息
        ObjectMetadata objectMetadata = obsClient.getObjectMetadata(fileServer.getBucket(), objectName);
        fileDownloadMeta.setFileSize(objectMetadata.getContentLength());
        //获取文件输入流
        ObsObject obsObject = obsClient.getObject(fileServer.getBucket(), objectName);
        fileDownloadMeta.setInputStream(obsObject.getObjectContent());
        return fileDownloadMeta;
    }

    //直接输入流上传
    @Override
    public FileStoreMeta sendFile(FileServer fileServer, InputStream stream, String objectName, String contentType) throws Exception {
        // Uploads a caller-supplied stream, and checks or creates the bucket before choosing a
        // key. When objectName is given, it is used as both key and name, and fileType stays null;
        // no file size is set in either case.
        FileStoreMeta fileStoreMeta = new FileStoreMeta();

        String bucket = fileServer.getBucket();
        String tempFileName = objectName;
        String fileType = null;

        ObsClient obsClient = getOssClient(fileServer);
        boolean isExists = obsClient.headBucket(bucket);
        if (!isExists) {
            createBucket(obsClient, bucket, null);
        }
        if (StrUtil.isBlank(objectName)) {
            // 首先通过contentType确定文件后缀名
            fileType = ObjectKeyUtil.getFileSuffixByContentType(contentType);
            // The suffix derived from contentType is both the fileType and the ending of a random
            // UUID name, which formatObjectName then turns into the key.
            tempFileName = UUID.randomUUID().toString() + ObjectKeyUtil.getFileSuffixByContentType(contentType);
            objectName = ObjectKeyUtil.formatObjectName(
                    tempFileName);
        }
        obsClient.putObject(bucket, objectName, stream);
        obsClient.close();
        String url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;
        fileStoreMeta.setAbsolutePath(url);
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(tempFileName);
        fileStoreMeta.setFileType(fileType);
        return fileStoreMeta;
    }

    //分片上传过程中使用，初次调用和分片失败调用都应该获得uploadid,  originalFileName : 原始文件名称。返回更新后的上传信息
    @Override
    public UploadingFileInfo upLoadFileByChunk(FileServer fileServer, String code, String originalFileName, MultipartFile chunk,
                                               UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception {
        // Uploads one chunk as part chunkIndex+1 of an OBS multipart upload and records its ETag
        // in Redis. uploadInfo must carry md5, a zero-based chunkIndex, chunkSize, chunkCount and
        // fileSize; null values among the numeric ones fail on unboxing. The order is: settle the
        // object key, find or create the uploadId, upload the part, then merge the ETag into the
        // stored record under a lock. The returned uploadInfo carries the key, the uploadId and
        // the merged lists, for the caller to send with the next chunk.
        if (uploadInfo == null) uploadInfo = new UploadingFileInfo();
        //华为云的bucket
        String bucketName = fileServer.getBucket();
        ObsClient obsClient = getOssClient(fileServer);

        //首次调用时生成objectKey，由code生成的相对路径和原始文件名组成，后续分片沿用该objectKey
        String objectKey = uploadInfo.getObjectKey();
        if (StringUtils.isEmpty(objectKey)) {
            if (StringUtils.isEmpty(code) || StringUtils.isEmpty(originalFileName)) {
                throw new Exception("code，originalFileName两参数不能为空");
            }
            //根据code生成相对路径
            if (code.length() == 12) {
                // The code is split into nested prefixes: a 12-character code "AAAAAABBBCCC" gives
                // "AAAAAA/AAAAAABBB/AAAAAABBBCCC", 9 characters give "AAAAAA/AAAAAABBB", and 6
                // give the code itself. Any other length leaves objectKey as it was, e.g. null
                // gives "null/" in front of the name.
                objectKey = code.substring(0, 6) + "/" + code.substring(0, 9) + "/" + code;
            } else if (code.length() == 9) {
                objectKey = code.substring(0, 6) + "/" + code;
            } else if (code.length() == 6) {
                objectKey = code;
            }
            //如果用originalFileName，为下面能根据md5获取出uploadId
            objectKey = objectKey + "/" + originalFileName;
            // Every key built here starts with "test/", e.g. "test/AAAAAA/a.zip".
            objectKey = "test/" + objectKey;//统一加test/前缀
            // Stored in uploadInfo so that later chunks sent with it reuse the key instead of
            // rebuilding it.
            uploadInfo.setObjectKey(objectKey);
        }

        String uploadId = uploadInfo.getUploadId();
        String md5 = uploadInfo.getMd5();

        //初次调用和分片失败调用都应该获得uploadid。先按md5和文件名从redis中查找已有的uploadId，
        //不存在则加锁后重新查找，仍不存在才初始化新的uploadId
        if (StringUtils.isEmpty(uploadId)) {
            // Looks up the hash field md5=originalFileName, e.g. "abc=a.zip", filled by whichever
            // chunk started the upload.
            uploadId = getUploadIdFromDB(md5, originalFileName);
        }

        Integer chunkIndex = uploadInfo.getChunkIndex();
        if (StringUtils.isEmpty(uploadId)) {
            //加锁成功，由当前分片获取uploadId
            if (redisLockService.lock("UploadingFilesMD5" + md5, chunkIndex + "", true, false)) {
                uploadId = getUploadIdFromDB(md5, originalFileName);
                //如果还是为空，当前要重新计算uploadId
                if (StringUtils.isEmpty(uploadId)) {
                    InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, objectKey);
                    request.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
                    // The assembled object will be public-read.
                    InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);
                    uploadId = result.getUploadId();
                    uploadInfo.setUploadId(uploadId);
                    // Written before the unlock, so the next lock holder's re-read finds this
                    // uploadId.
                    redisTemplate.opsForHash().put("UploadingFilesMD5", md5 + "=" + originalFileName, JSON.toJSONString(uploadInfo));
                }
                uploadInfo.setUploadId(uploadId);
                // Released with the same value, the chunk index, that was used to take it.
                redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
            }
        }

        UploadPartRequest request = new UploadPartRequest(bucketName, objectKey);
        request.setUploadId(uploadId);
        // OBS part numbers are 1-based: chunk 0 becomes part 1.
        request.setPartNumber(chunkIndex + 1);
        // The chunk is copied to a temp file because the part is sent from a File. The finally
        // block below deletes it whether or not the upload succeeds.
        File tempFile = File.createTempFile("chunk-", ".part");
        FileUtils.copyInputStreamToFile(chunk.getInputStream(), tempFile);
        request.setFile(tempFile);


        Long chunkSize = uploadInfo.getChunkSize();
        Integer chunkCount = uploadInfo.getChunkCount();
        Long fileSize = uploadInfo.getFileSize();

        // Integer times Long unboxes to a long product, e.g. index 2 with chunkSize 5242880 gives
        // 10485760.
        long offset = Long.valueOf(chunkIndex * chunkSize);

        // Only the last chunk gets the remainder: fileSize 12000000, chunkSize 5242880, chunkCount
        // 3 and index 2 give 12000000 - 10485760 = 1514240.
        long currPartSize = (chunkIndex + 1) == chunkCount ? fileSize - offset : chunkSize;

        request.setPartSize(currPartSize);

        UploadPartResult result;
        try {
            result = obsClient.uploadPart(request);
        } finally {
            tempFile.delete();
            obsClient.close();
        }

        // Only a 2xx status counts as success; any other status throws with the serialized result.
        if (result.getStatusCode() >= 200 && result.getStatusCode() < 300) {

            //设置分布式的，所以要求同步。
            if (redisLockService.lock("UploadingFilesMD5" + md5, chunkIndex + "", true, false)) {
                String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
                List<Object> partEtags = null;
                List<Integer> chunkIndexs = null;
                if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
                    Gson gson = new Gson();
                    // Gson fills the List<Object> fields with generic maps rather than PartEtag
                    // objects; upLoadFileCompleteWithMerge converts them back.
                    UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
                    partEtags = uploadInfoOld.getPartEtags();
                    chunkIndexs = uploadInfoOld.getChunkIndexs();
                }

                if (partEtags == null) {
                    partEtags = Collections.synchronizedList(new ArrayList<>());
                }
                // A retried chunk adds a second entry with the same part number; nothing here
                // removes duplicates.
                partEtags.add(new PartEtag(result.getEtag(), result.getPartNumber()));
                uploadInfo.setPartEtags(partEtags);
                // isParallel is unboxed, so null throws. Chunk indexes are tracked only in
                // parallel mode.
                if (isParallel) {
                    if (chunkIndexs == null) {
                        chunkIndexs = Collections.synchronizedList(new ArrayList<>());
                    }
                    chunkIndexs.add(chunkIndex);
                    uploadInfo.setChunkIndexs(chunkIndexs);
                }
                // The caller's whole uploadInfo, with the merged lists, replaces the stored
                // record, so its other fields overwrite what was stored.
                redisTemplate.opsForHash().put("UploadingFilesMD5", md5 + "=" + originalFileName, JSON.toJSONString(uploadInfo));
                redisLockService.unlock("UploadingFilesMD5" + md5, chunkIndex + "");
            }
        } else {
            throw new Exception("上传失败：" + JSON.toJSONString(result));
        }
        return uploadInfo;
    }

    /**
     * Completes the multipart upload from the uploadInfo collected by upLoadFileByChunk. On a 2xx
     * status it returns the object URL and a relativePath of bucket@key, e.g.
     * "docs@test/AAAAAA/a.zip"; otherwise it throws.
     */
    @Override
    public FileUploadResponse upLoadFileCompleteWithMerge(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        //华为云的bucket
        String bucketName = fileServer.getBucket();
        ObsClient obsClient = getOssClient(fileServer);

        String objectKey = uploadInfo.getObjectKey();
        String uploadId = uploadInfo.getUploadId();
        // Entries may be PartEtag instances or maps left by JSON deserialization; maps are turned
        // back into PartEtag by a fastjson round-trip. A null list throws NullPointerException.
        List<Object> partEtagObjects = uploadInfo.getPartEtags();

        //partEtags 是parts的集合，
        List<PartEtag> partEtags = partEtagObjects.stream().map(obj -> obj instanceof PartEtag ? (PartEtag) obj
                : JSON.parseObject(JSON.toJSONString(obj), PartEtag.class)).collect(Collectors.toList());

        // Chunks finish in any order, so the parts are sorted by part number before completion,
        // e.g. [3, 1, 2] becomes [1, 2, 3].
        Gson gson = new Gson();

        //排序
        partEtags = partEtags.stream().sorted(Comparator.comparing(PartEtag::getPartNumber)).collect(Collectors.toList());
        System.out.println(gson.toJson(partEtags));

        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId, partEtags);
        // 完成分段上传。
        CompleteMultipartUploadResult completeMultipartUploadResult =
                obsClient.completeMultipartUpload(completeMultipartUploadRequest);
        if (completeMultipartUploadResult.getStatusCode() >= 200 && completeMultipartUploadResult.getStatusCode() < 300) {
            //返回response给前端
            return FileUploadResponse.builder().absolutePath(completeMultipartUploadResult.getObjectUrl())
                    .relativePath(completeMultipartUploadResult.getBucketName() + "@" + completeMultipartUploadResult.getObjectKey())
                    .objectUrl(completeMultipartUploadResult.getObjectUrl()).build();
        } else {
            throw new Exception("上传失败：" + JSON.toJSONString(completeMultipartUploadResult));
        }
    }

    //列举已上传的分段，返回分段结果
    @Override
    public List<FilePart> listUpLoadFileParts(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        //华为云的bucket
        String bucketName = fileServer.getBucket();
        // Lists the parts OBS already holds for this uploadId and object key. A client can compare
        // them with its chunks to see which remain.
        ObsClient obsClient = getOssClient(fileServer);

        String objectKey = uploadInfo.getObjectKey();
        String uploadId = uploadInfo.getUploadId();

        ListPartsRequest request = new ListPartsRequest(bucketName, objectKey);
        request.setUploadId(uploadId);

        // 获取已上传分段的列表。
        ListPartsResult result = obsClient.listParts(request);
        if (result.getStatusCode() >= 200 && result.getStatusCode() < 300) {
            //返回response给前端
            List<FilePart> fileParts = new ArrayList<>();
            // BeanUtils copies each property that has a matching name and a compatible type
            // between Multipart and FilePart.
            for (Multipart part : result.getMultipartList()) {
                FilePart filePart = new FilePart();
                BeanUtils.copyProperties(part, filePart);
                fileParts.add(filePart);
            }
            System.out.println("listParts successfully");
            return fileParts;
        } else {
            throw new Exception("上传失败：" + JSON.toJSONString(result));
        }
    }

    //列举正在上传的任务，返回正在上传的任务
    @Override
    public List<FileUploadTask> listUpLoadFileTasks(FileServer fileServer) throws Exception {
        //华为云的bucket
        String bucketName = fileServer.getBucket();
        // Lists the multipart uploads still open in the server's bucket, copying matching
        // properties of each into a FileUploadTask.
        ObsClient obsClient = getOssClient(fileServer);

        // 创建ListMultipartUploadsRequest对象。
        ListMultipartUploadsRequest request = new ListMultipartUploadsRequest(bucketName);

        // 获取分段上传任务列表。
        MultipartUploadListing result = obsClient.listMultipartUploads(request);
        if (result.getStatusCode() >= 200 && result.getStatusCode() < 300) {
            //返回response给前端
            List<FileUploadTask> fileParts = new ArrayList<>();
            for (MultipartUpload upload : result.getMultipartTaskList()) {
                FileUploadTask fileUploadTask = new FileUploadTask();
                BeanUtils.copyProperties(upload, fileUploadTask);
                fileParts.add(fileUploadTask);
            }
            return fileParts;
        } else {
            throw new Exception("上传失败：" + JSON.toJSONString(result));
        }
    }

    /**
     * Aborts the multipart upload named in uploadInfo, discarding its stored parts. It reports the
     * outcome as a BaseResponse instead of throwing. ObsException is caught first so that its HTTP
     * code, error code and request id can be printed; any other exception, such as a null
     * uploadInfo, gives a generic failure.
     */
    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, UploadingFileInfo uploadInfo) {
        try {
            // 指定存储桶名称。
            String bucketName = fileServer.getBucket();
            ObsClient obsClient = getOssClient(fileServer);

            String objectKey = uploadInfo.getObjectKey();
            String uploadId = uploadInfo.getUploadId();
            AbortMultipartUploadRequest request = new AbortMultipartUploadRequest(bucketName, objectKey, uploadId);

            HeaderResponse headerResponse = obsClient.abortMultipartUpload(request);
            System.out.println("AbortMultipartUpload successfully");
            if (headerResponse.getStatusCode() >= 200 && headerResponse.getStatusCode() < 300) {
                return BaseResponse.success("取消分段上传任务成功");
            } else {
                return BaseResponse.buildFailuaResponse("取消分段上传任务失败", headerResponse.getStatusCode());
            }
        } catch (ObsException e) {
            System.out.println("AbortMultipartUpload failed");
            // 请求失败，打印http状态码。
            System.out.println("HTTP Code:" + e.getResponseCode());
            // 请求失败，打印服务端错误码。
            System.out.println("Error Code:" + e.getErrorCode());
            // 请求失败，打印错误详细信息。
            System.out.println("Error Message:" + e.getErrorMessage());
            // 请求失败，打印请求ID。
            System.out.println("Request ID:" + e.getErrorRequestId());
            System.out.println("Host ID:" + e.getErrorHostId());
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getErrorMessage());
        } catch (Exception e) {
            System.out.println("AbortMultipartUpload failed");
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getMessage());
        }

    }

    /**
     * Same as the overload above, for callers that hold the key and uploadId directly, e.g. from
     * listUpLoadFileTasks.
     */
    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, String objectKey, String uploadId) {
        try {
            // 指定存储桶名称。
            String bucketName = fileServer.getBucket();
            ObsClient obsClient = getOssClient(fileServer);

            AbortMultipartUploadRequest request = new AbortMultipartUploadRequest(bucketName, objectKey, uploadId);

            HeaderResponse headerResponse = obsClient.abortMultipartUpload(request);
            System.out.println("AbortMultipartUpload successfully");
            if (headerResponse.getStatusCode() >= 200 && headerResponse.getStatusCode() < 300) {
                return BaseResponse.success("取消分段上传任务成功");
            } else {
                return BaseResponse.buildFailuaResponse("取消分段上传任务失败", headerResponse.getStatusCode());
            }
        } catch (ObsException e) {
            System.out.println("AbortMultipartUpload failed");
            // 请求失败，打印http状态码。
            System.out.println("HTTP Code:" + e.getResponseCode());
            // 请求失败，打印服务端错误码。
            System.out.println("Error Code:" + e.getErrorCode());
            // 请求失败，打印错误详细信息。
            System.out.println("Error Message:" + e.getErrorMessage());
            // 请求失败，打印请求ID。
            System.out.println("Request ID:" + e.getErrorRequestId());
            System.out.println("Host ID:" + e.getErrorHostId());
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getErrorMessage());
        } catch (Exception e) {
            System.out.println("AbortMultipartUpload failed");
            e.printStackTrace();
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getMessage());
        }

    }

    //并行分段上传，按50M分段，由线程池同时上传各分段后合并
    @Override
    public FileStoreMeta sendObject2OssByMultiPart(FileServer fileServer, File file, String objectName) throws Exception {
        // Uploads a local file as one OBS multipart upload. It initiates the upload, has a
        // 20-thread pool send 50 MB byte ranges directly from the file, waits for all tasks,
        // checks that every part returned an ETag, and completes the upload. A blank objectName
        // gets the same dated key as the path-based sendFile.
        FileStoreMeta fileStoreMeta = new FileStoreMeta();

        String shortName = file.getName();
        String fileType = shortName.substring(shortName.lastIndexOf(".") + 1);
        //要上传的储存桶
        String bucket = fileServer.getBucket();
        //按日期生成存放目录
        String foldName = null;
        if (StrUtil.isBlank(objectName)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            foldName = simpleDateFormat.format(new Date());
            objectName = foldName + "/" + System.currentTimeMillis() + "/" + shortName;
        }
        //初始化obs客户端
        ObsClient obsClient = getOssClient(fileServer);
        //如果所输入的储存桶不存在。就创建储存桶
        boolean isExists = obsClient.headBucket(bucket);
        if (!isExists) {
            createBucket(obsClient, bucket, null);
        }

        // 创建 InitiateMultipartUploadRequest 对象。
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucket, objectName);
        request.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
        // 初始化分段上传任务。
        InitiateMultipartUploadResult result = obsClient.initiateMultipartUpload(request);

        String url = "";

        try {
            long partSize = 1024 * 1024L * 50; // 设置分段大小为50M
            long fileSize = file.length();

            // Rounds up: a 120 MB file gives 2 full parts plus a remainder, so 3 parts of 50, 50
            // and 20 MB. A zero-length file gives 0 parts, so no part is uploaded and completion
            // receives an empty list.
            long partCount = fileSize % partSize == 0 ? (fileSize / partSize) : (fileSize / partSize) + 1;

            // Synchronized because up to 20 worker threads append to it concurrently; entries end
            // up in completion order.
            List<PartEtag> partEtags = Collections.synchronizedList(new ArrayList<>());

            // A new pool is created per call; parts beyond 20 wait in its queue.
            ExecutorService executorService = Executors.newFixedThreadPool(20);
            //objectName会内部类中使用，所以声明为finalobjectName
            String finalobjectName = objectName;
            for (int i = 0; i < partCount; i++) {
                // 分段在文件中的起始位置。
                final long offset = i * partSize;
                // 分段大小。
                final long currPartSize = (i + 1 == partCount) ? fileSize - offset : partSize;
                // 分段号。
                final int partNumber = i + 1;
                // Each task reads its own range from the file through offset and size, so no temp
                // copies are made.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        UploadPartRequest uploadPartRequest = new UploadPartRequest();
                        // 指定存储桶名称。
                        uploadPartRequest.setBucketName(bucket);
                        // 指定上传文件的名称。
                        uploadPartRequest.setObjectKey(finalobjectName);
                        // 指定初始化分段上传返回的uploadId。
                        uploadPartRequest.setUploadId(result.getUploadId());
                        // 指定需要分段的文件。
                        uploadPartRequest.setFile(file);
                        // 设置分段大小。
                        uploadPartRequest.setPartSize(currPartSize);
                        // 设置分段在文件中的起始位置。
                        uploadPartRequest.setOffset(offset);
                        // 设置分段号。
                        uploadPartRequest.setPartNumber(partNumber);
                        // A failed part is only printed, so its ETag is missing; the count check
                        // after the pool ends turns that into an exception.
                        try {
                            UploadPartResult uploadPartResult = obsClient.uploadPart(uploadPartRequest);
                            partEtags.add(new PartEtag(uploadPartResult.getEtag(), uploadPartResult.getPartNumber()));
                        } catch (ObsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // shutdown lets queued tasks run but accepts no new ones. The loop waits in 5-second
            // steps until all have ended; an interrupt is printed and the waiting continues.
            executorService.shutdown();
            // 多线程执行上传任务时，等待Executors结束
            while (!executorService.isTerminated()) {
                try {
                    executorService.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // One ETag per part is required; any shortfall aborts before the completion request.
            if (partEtags.size() != partCount) {
                throw new Exception("分段上传失败");
            }
            //合并
            CompleteMultipartUploadRequest completeMultipartUploadRequest =
                    new CompleteMultipartUploadRequest(bucket, objectName, result.getUploadId(), partEtags);
            // 完成分段上传。
            obsClient.completeMultipartUpload(completeMultipartUploadRequest);
            obsClient.close();
            url = fileServer.getEndpoint() + "/" + bucket + "/" + objectName;
            fileStoreMeta.setAbsolutePath(url);
            fileStoreMeta.setRelPath(objectName);
            fileStoreMeta.setName(shortName);
            fileStoreMeta.setFileType(fileType);
            fileStoreMeta.setFileSize(file.length());
            // The uploadId is returned so that callers can refer to the multipart upload.
            fileStoreMeta.setUploadId(result.getUploadId());

        } catch (Exception e) {
            e.printStackTrace();
            // Printed, then rethrown unchanged to the caller.
            throw e;
        }

        return fileStoreMeta;
    }

    /**
     * 华为OSS创建存储桶
     *
     * @param obsClient
     * @param bucketName
     * @param location
     */
    private void createBucket(ObsClient obsClient, String bucketName, String location) {
        // Creates the bucket with public-read ACL and the standard storage class, then attaches a
        // policy allowing anonymous reads.
        ObsBucket obsBucket = new ObsBucket();
        obsBucket.setBucketName(bucketName);
        //设置访问权限
        obsBucket.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
        obsBucket.setBucketStorageClass(StorageClassEnum.STANDARD);
        // The location is set only when non-blank; every call in this class passes null.
        if (StrUtil.isNotBlank(location)) {
            obsBucket.setLocation(location);
        }
        obsClient.createBucket(obsBucket);
        //设置桶策略
        String json = "{\"Statement\":[{\"Sid\":\"为授权用户创建OBS使用的桶策略\",\"Principal\":{\"ID\" : \"*\"},\"Effect\":\"Allow\",\"Action\":[\"GetObject\",\"GetObjectVersion\"],\"Resource\": [\"" + bucketName + "/*\"]}]}";
        obsClient.setBucketPolicy(bucketName, json);
    }

    /**
     * Reads the same md5=originalFileName field that upLoadFileByChunk writes, e.g. "abc=a.zip",
     * and returns its uploadId, or null when the field is missing or empty. A null md5 makes the
     * field "null=a.zip".
     */
    private String getUploadIdFromDB(String md5, String originalFileName) {
        String uploadInfoOldStr = (String) redisTemplate.opsForHash().get("UploadingFilesMD5", md5 + "=" + originalFileName);
        if (StringUtils.isNotEmpty(uploadInfoOldStr)) {
            Gson gson = new Gson();
            UploadingFileInfo uploadInfoOld = gson.fromJson(uploadInfoOldStr, UploadingFileInfo.class);
            return uploadInfoOld.getUploadId();
        }
        return null;
    }
}

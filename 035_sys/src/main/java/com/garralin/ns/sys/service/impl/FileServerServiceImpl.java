/*
 * Routes file storage operations to one of three backend services (shared folder, minio or obs),
 * chosen by the type string of a FileServer built from a configured data source. Uploads of
 * MultipartFile, File and InputStream inputs funnel into the two saveFile overloads. These call
 * the backend and copy its FileStoreMeta into a FileServerResponse. Delete, preview, thumbnail,
 * download and chunked-upload calls each do one switch on the lowercased type. FileServer objects
 * come from findDefault (the default file-storage data source) or findById, both cached under one
 * cache name that deleteCache clears, while findFileServerByPath matches a path against every
 * file-storage data source URL.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.adf.dms.datasource.constant.DataStoreTypeEnum;
import com.garralin.adf.dms.datasource.dto.datasource.DataSourceDTO;
import com.garralin.adf.dms.datasource.service.DataSourceService;
import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.domain.FileServerResult;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStoreMeta;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.UploadingFileInfo;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.HuWeiObsFileService;
import com.garralin.ns.sys.service.MinIOFileService;
import com.garralin.ns.sys.service.ShareFileService;
import com.garralin.ns.sys.utils.ObjectKeyUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class FileServerServiceImpl implements FileServerService {
    /**
     * Each of the three backend services below receives the resolved FileServer as its first
     * argument on every call made from this class.
     */
    @Autowired
    ShareFileService shareFileService;

    @Autowired
    MinIOFileService minIOFileService;

    @Autowired
    HuWeiObsFileService huWeiObsFileService;

    /**
     * Supplies the data source records from which every FileServer in this class is built.
     */
    @Resource
    DataSourceService dataSourceService;

    @Override
    public FileServerResponse sendFileToServer(MultipartFile file) throws Exception {
        // Delegates with buildThumbnail false, so no thumbnail is requested on this path.
        return sendFileToServer(file,false);
    }

    @Override
    public FileServerResponse sendFileToServer(MultipartFile file, boolean buildThumbnail) throws Exception {
        // Fails early with a checked Exception when no default server is resolved; the
        // three-argument overload called next repeats the lookup before saving.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new Exception("未配置文件服务");
        }
        // Passes null as objectName straight through saveFile to the backend's sendFile.
        return sendFileToServer(file,null,buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServer(MultipartFile file, String objectName, boolean buildThumbnail) throws Exception {
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new Exception("未配置文件服务");
        }
        return saveFile(fileServer, file, objectName,buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServer(File file, String objectName, boolean buildThumbnail) throws Exception {
        // A null file fails with IllegalArgumentException carrying this message.
        // Files.probeContentType may return null, and that null is then passed on as the content
        // type.
        Assert.notNull( file, "上传文件为空！");
        String contentType = Files.probeContentType(file.toPath());
        // Reads the whole file into memory and wraps it as a MultipartFile, using the file name as
        // both form name and original name, so the multipart upload path is reused unchanged.
        MockMultipartFile mockMultipartFile= new MockMultipartFile(file.getName(), file.getName(),contentType, FileUtils.readFileToByteArray(file));
        return sendFileToServer(mockMultipartFile, objectName, buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServer(String serverId, MultipartFile file, String objectName, boolean buildThumbnail) throws Exception {
        // Uses an explicit server looked up by data source id instead of the default; findById
        // results are cached per id.
        FileServer fileServer = findById(serverId);
        if(fileServer == null)
        {
            throw new Exception("未配置文件服务");
        }
        return saveFile(fileServer, file, objectName, buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServer(String serverId, File file, String objectName, boolean buildThumbnail) throws Exception {
        FileServer fileServer = findById(serverId);
        if (fileServer == null) {
            throw new Exception("未配置文件服务");
        }
        // Same in-memory wrapping as the File overload above, but saved directly to the server
        // chosen by id.
        String contentType = Files.probeContentType(file.toPath());
        MockMultipartFile mockMultipartFile = new MockMultipartFile(file.getName(), file.getName(), contentType, FileUtils.readFileToByteArray(file));
        return saveFile(fileServer, mockMultipartFile, objectName, buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServerOnSpeFolder(String serverId, MultipartFile file, String foldName) throws Exception {
        String fileName = file.getOriginalFilename();
        String objectName = ObjectKeyUtil.formatObjectName(fileName);
        // Example: foldName "docs" and a formatted name N give objectName "docs/N"; a null, empty
        // or blank folder leaves N without a prefix.
        if(StrUtil.isNotBlank(foldName)) {
            objectName = foldName + "/" + objectName;
        }
        // Thumbnails are never built on this id-based folder path.
        return sendFileToServer(serverId, file, objectName,false);
    }

    @Override
    public FileServerResponse sendFileToServerOnSpeFolder(MultipartFile file, String foldName) throws Exception {
        return sendFileToServerOnSpeFolder(file, foldName, false);
    }

    @Override
    public FileServerResponse sendFileToServerOnSpeFolder(MultipartFile file, String foldName, boolean buildThumbnail) throws Exception {
        FileServer fileServer = findDefault();
        if (fileServer == null) {
            throw new Exception("未配置文件服务");
        }
        String fileName = file.getOriginalFilename();
        String objectName = ObjectKeyUtil.formatObjectName(fileName);
        if (StrUtil.isNotBlank(foldName)) {
            objectName = foldName + "/" + objectName;
        }
        // Goes through the default-server overload, which looks up the default server again before
        // saving.
        return sendFileToServer(file, objectName, buildThumbnail);
    }

    @Override
    public FileServerResponse sendFileToServerByStream(InputStream stream, String objectName, String contentType) throws Exception {
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            // Unlike the MultipartFile overloads, a missing server here raises an unchecked
            // RuntimeException.
            throw new RuntimeException("未配置文件服务");
        }
        return saveFile(fileServer, stream, objectName, contentType);
    }

    @Override
    public FileServerResponse sendObject2OssByMultiPart(File file, String sendObjectName) {
        // Sends a whole local File through the backend's multipart method on the default server;
        // unlike saveFile it also copies the backend's uploadId into the response.
        FileServer fileServer = findDefault();
        String type = fileServer.getType();
        FileStoreMeta fileStoreMeta = null;
        FileServerResponse fileServerResponse = new FileServerResponse();
        // Any type other than share or minio goes to OBS. An OBS failure is rethrown as an
        // unchecked exception.
        if ("share".equalsIgnoreCase(type)) {
            fileStoreMeta = shareFileService.sendObject2OssByMultiPart(fileServer,file, sendObjectName);
        } else if ("minio".equalsIgnoreCase(type)) {
            fileStoreMeta = minIOFileService.sendObject2OssByMultiPart(fileServer,file, sendObjectName);
        } else {
            try {
                fileStoreMeta = huWeiObsFileService.sendObject2OssByMultiPart(fileServer,file, sendObjectName);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Server URL and bucket are set even when the backend returns null meta; path, size, type,
        // both URLs and uploadId stay unset then. Both previewURL and viewURL take the backend's
        // preview URL.
        fileServerResponse.setServerURL(fileServer.getUrl());
        fileServerResponse.setBucket(fileServer.getBucket());
        if (fileStoreMeta != null) {
            fileServerResponse.setPath(fileStoreMeta.getRelPath());
            fileServerResponse.setFileSize(fileStoreMeta.getFileSize());
            fileServerResponse.setFileType(fileStoreMeta.getFileType());
            fileServerResponse.setPreviewURL(fileStoreMeta.getPreviewURL());
            fileServerResponse.setViewURL(fileStoreMeta.getPreviewURL());
            fileServerResponse.setUploadId(fileStoreMeta.getUploadId());
        }
        return fileServerResponse;
    }

    /**
     * Stream counterpart of the multipart saveFile with the same type dispatch. It builds no
     * thumbnail, sets no serverId, and copies viewURL from the preview URL rather than building it
     * from url and bucket.
     */
    private FileServerResponse saveFile(FileServer fileServer, InputStream stream, String objectName, String contentType) throws Exception {
        String type = fileServer.getType();

        FileStoreMeta fileStoreMeta = null;


        FileServerResponse fileServerResponse = new FileServerResponse();
        if ("share".equalsIgnoreCase(type)) {

            fileStoreMeta = shareFileService.sendFile(fileServer, stream, objectName, contentType);

        } else if ("minio".equalsIgnoreCase(type)) {

            fileStoreMeta = minIOFileService.sendFile(fileServer, stream, objectName,contentType);

        } else {

            fileStoreMeta = huWeiObsFileService.sendFile(fileServer, stream, objectName, contentType);
        }

        fileServerResponse.setServerURL(fileServer.getUrl());
        fileServerResponse.setBucket(fileServer.getBucket());

        if (fileStoreMeta != null) {
            fileServerResponse.setPath(fileStoreMeta.getRelPath());
            fileServerResponse.setFileSize(fileStoreMeta.getFileSize());
            fileServerResponse.setFileType(fileStoreMeta.getFileType());
            fileServerResponse.setPreviewURL(fileStoreMeta.getPreviewURL());
            fileServerResponse.setViewURL(fileStoreMeta.getPreviewURL());
        }

        return fileServerResponse;

    }

    /**
     * Uploads first, then, when asked, builds the thumbnail from the relPath the upload returned,
     * so thumbnail building relies on a non-null upload result. The response combines the server's
     * id, url and bucket with the stored file's meta; the thumbnail path comes from the second
     * meta.
     */
    private FileServerResponse saveFile(FileServer fileServer, MultipartFile file, String objectName, boolean buildThumbnail) throws Exception {
        String type = fileServer.getType();

        FileStoreMeta fileStoreMeta = null;
        FileStoreMeta minFileStoreMeta = null;

        FileServerResponse fileServerResponse = new FileServerResponse();
        if ("share".equalsIgnoreCase(type)) {
            //共享文件夹
            fileStoreMeta = shareFileService.sendFile(fileServer, file, objectName);
            if (buildThumbnail) {
                minFileStoreMeta = shareFileService.buildThumbnailFile(fileServer, fileStoreMeta.getRelPath());
            }

        } else if ("minio".equalsIgnoreCase(type)) {
            //minio
            fileStoreMeta = minIOFileService.sendFile(fileServer, file, objectName);
            if (buildThumbnail) {
                minFileStoreMeta = minIOFileService.buildThumbnailFile(fileServer, fileStoreMeta.getRelPath());
            }
        } else {
            //华为obs
            fileStoreMeta = huWeiObsFileService.sendFile(fileServer, file, objectName);
            if (buildThumbnail) {
                minFileStoreMeta = huWeiObsFileService.buildThumbnailFile(fileServer, fileStoreMeta.getRelPath());
            }
        }

        // serverId is set only in this overload, so the response can be passed to the serverId
        // overloads of delete, preview and download.
        fileServerResponse.setServerId(fileServer.getId());
        fileServerResponse.setServerURL(fileServer.getUrl());
        fileServerResponse.setBucket(fileServer.getBucket());

        if (fileStoreMeta != null) {
            fileServerResponse.setPath(fileStoreMeta.getRelPath());
            fileServerResponse.setFileSize(fileStoreMeta.getFileSize());
            fileServerResponse.setFileType(fileStoreMeta.getFileType());
            fileServerResponse.setPreviewURL(fileStoreMeta.getPreviewURL());
            fileServerResponse.setViewURL(fileServer.getUrl() + "/" + fileServer.getBucket() + "/" + fileStoreMeta.getRelPath());
            if ("share".equalsIgnoreCase(type)) {
                //windows路径统一用反斜杠，其他系统统一用正斜杠
                String original = fileServerResponse.getViewURL();
                // Windows style is assumed when the URL starts with a drive letter and colon,
                // starts with two slashes or backslashes followed by a non-separator character, or
                // contains any backslash.
                boolean isWindows = original.matches("(?s)(^[A-Za-z]:|^[\\\\/]{2}[^\\\\/]).*") || original.contains("\\");
                String sep = isWindows ? "\\" : "/";
                String oppSep = isWindows ? "/" : "\\";
                // Example: "//nas/docs/files/a/b.txt" matches the two-slash prefix, so every "/"
                // becomes a backslash, giving "\\nas\docs\files\a\b.txt".
                fileServerResponse.setViewURL(fileServerResponse.getViewURL().replace( oppSep,sep).replace(oppSep,sep));
                // relPath is converted with the separator chosen from the view URL, not from
                // relPath itself.
                fileServerResponse.setPath(fileStoreMeta.getRelPath().replace(oppSep, sep).replace(oppSep, sep));
            }
        }
        if (minFileStoreMeta != null) {
            // thumailPath stays unset when no thumbnail was requested.
            fileServerResponse.setThumailPath(minFileStoreMeta.getRelPath());
        }
        return fileServerResponse;
    }

    @Override
    public void deleteFile(String objectName) throws Exception{
        // The default server's type decides which backend deletes the object.
        FileServer fileServer = findDefault();
        deleteFileByFileServer(objectName, fileServer);
    }

    @Override
    public void deleteFile(String serverId, String objectName) throws Exception{
        FileServer fileServer = findById(serverId);
        deleteFileByFileServer(objectName, fileServer);
    }

    private void deleteFileByFileServer(String objectName, FileServer fileServer) throws Exception {
        // Lowercasing lets a type in any case match. Share deletion gets no bucket, while minio
        // and obs receive the server's bucket. An unrecognised type deletes nothing and raises
        // nothing.
        String type = fileServer.getType().toLowerCase();
        switch (type) {
            case "share":
                shareFileService.deleteFile(fileServer, objectName);
                break;
            case "minio":
                minIOFileService.deleteFile(fileServer, fileServer.getBucket(), objectName);
                break;
            case "obs":
                huWeiObsFileService.deleteFile(fileServer, fileServer.getBucket(), objectName);
                break;
            default:
                break;
        }
    }

    /**
     * The cache key is the method name alone, so the cache holds one entry for the default server
     * until deleteCache evicts it, and callers get that cached FileServer object back.
     */
    @Cacheable(value = "FileServerCache#10", key = "#root.methodName")
    @Override
    public FileServer findDefault() {
        DataSourceDTO dataSourceDTO = dataSourceService.getDefaultDataSource(DataStoreTypeEnum.FileStorageSystem.getValue(),null);
        // 将DataSourceDTO的url和key转换为FileServer对应的属性
        FileServer fileServer = new FileServer();
        String[] pathParts = dataSourceDTO.getUrl().split("/");
        fileServer.setId(dataSourceDTO.getKey());
        fileServer.setBucket(pathParts[pathParts.length - 1]);
        String url = dataSourceDTO.getUrl().substring(0, dataSourceDTO.getUrl().length() - pathParts[pathParts.length - 1].length() - 1);
        fileServer.setEndpoint(url);
        fileServer.setUrl(url);
        // 1. 判断数据源类型，得到对应的type
        fileServer.setType(dataSourceDTO.getDataSourceType() == 32 ?
                "share" : (dataSourceDTO.getDataSourceType() == 34 ? "minio" : "obs"));
        // 2. 数据源密码作为appsecret
        fileServer.setAppsecret(dataSourceDTO.getPassword());
        // 3. 数据源用户名作为appkey
        fileServer.setAppkey(dataSourceDTO.getUserName());
        // The returned server carries type share for data source type 32, minio for 34 and obs for
        // any other value; these three strings are exactly the cases the lowercase switches in
        // this class handle.
        return fileServer;
    }

    @Override
    public FileServerResult findFileServerByPath(String path) {
        // A blank path, no file-storage data sources, or no prefix match each return a result with
        // a null server and the path exactly as given.
        if (StrUtil.isBlank(path)) {
            return new FileServerResult(null, path);
        }

        List<DataStoreTypeEnum> dataStoreTypeEnumList = new ArrayList<>();
        dataStoreTypeEnumList.add(DataStoreTypeEnum.FileStorageSystem);
        List<DataSourceDTO> dataSourceDTOList = dataSourceService.listDataSource(dataStoreTypeEnumList, null, null);
        if (dataSourceDTOList == null || dataSourceDTOList.isEmpty()) {
            return new FileServerResult(null, path);
        }

        // 统一路径格式，方便后续处理和比较
        String standardPath = path.trim().replace("\\", "/");
        // Data sources are tried in list order and the first whose URL prefixes the path wins. The
        // comparison ignores case and treats backslashes as forward slashes on both sides.
        for (DataSourceDTO dataSourceDTO : dataSourceDTOList) {
            String dataSourceUrl = dataSourceDTO.getUrl();
            // Without this skip, an empty URL would prefix-match every path.
            if (StrUtil.isBlank(dataSourceUrl)) {
                continue;
            }

            String standardDataSourceUrl = dataSourceUrl.trim().replace("\\", "/");
            // Only one trailing slash is dropped, so the relative path computed below starts right
            // after the base URL.
            if (standardDataSourceUrl.endsWith("/")) {
                standardDataSourceUrl = standardDataSourceUrl.substring(0, standardDataSourceUrl.length() - 1);
            }
            // 判断path是否以数据源的url开头
            if (standardPath.toLowerCase().startsWith(standardDataSourceUrl.toLowerCase())) {
                FileServer fileServer = buildFileServer(dataSourceDTO, standardDataSourceUrl);
                // Example: path "D:\store\files\img\a.png" and URL "D:/store/files/" normalise to
                // "D:/store/files/img/a.png" and "D:/store/files", giving "/img/a.png"; its single
                // leading "/" is then removed, leaving "img/a.png".
                String relativePath = standardPath.substring(standardDataSourceUrl.length()).replaceFirst("^/", "");
                // A path equal to the base URL, or one leaving only whitespace after it, yields an
                // empty relative path.
                relativePath = StrUtil.isBlank(relativePath) ? "" : relativePath;
                return new FileServerResult(fileServer, relativePath);
            }
        }

        // 没有找到匹配的数据源，返回原始path和null
        return new FileServerResult(null, path);
    }

    /**
     * Splits the already normalised URL the same way findDefault splits its URL. Example:
     * "D:/store/files" gives bucket "files"; cutting the bucket leaves "D:/store/", and the regex
     * strips that trailing "/" to give endpoint "D:/store". Unlike findById, type 32 sources are
     * still split into endpoint and bucket here.
     */
    private FileServer buildFileServer(DataSourceDTO dataSourceDTO, String standardDataSourceUrl) {
        FileServer fileServer = new FileServer();
        fileServer.setId(dataSourceDTO.getKey());
        fileServer.setAppkey(dataSourceDTO.getUserName());
        fileServer.setAppsecret(dataSourceDTO.getPassword());
        String[] pathParts = standardDataSourceUrl.split("/");
        // An empty array from split falls back to an empty bucket, so the last-element index is
        // never -1.
        String bucket = pathParts.length > 0 ? pathParts[pathParts.length - 1] : "";
        String endpoint = standardDataSourceUrl.substring(0, standardDataSourceUrl.length() - bucket.length()).replaceFirst("/$", "");
        fileServer.setBucket(bucket);
        fileServer.setEndpoint(endpoint);
        fileServer.setUrl(endpoint);

        // dataSourceType is unboxed for the comparisons, so a null type throws
        // NullPointerException.
        Integer dataSourceType = dataSourceDTO.getDataSourceType();
        if (32 == dataSourceType) {
            fileServer.setType("share");
        } else if (34 == dataSourceType) {
            fileServer.setType("minio");
        } else {
            fileServer.setType("obs");
        }
        return fileServer;
    }

    /**
     * Cached per id under the key "findById-<id>" in the same cache as findDefault, so deleteCache
     * clears both kinds of entry.
     */
    @Cacheable(value = "FileServerCache#10", key = "#root.methodName+ '-' + #id")
    @Override
    public FileServer findById(String id) {
        DataSourceDTO dataSourceDTO = dataSourceService.getDataSourceDetail(id);
        // 将DataSourceDTO的url和key转换为FileServer对应的属性
        FileServer fileServer = new FileServer();
        String[] pathParts = dataSourceDTO.getUrl().split("/");

        fileServer.setId(dataSourceDTO.getKey());
        // Type 32 keeps the whole URL as endpoint and url with an empty bucket. Other types are
        // split as in findDefault, so for them a URL with no "/" throws.
        if (dataSourceDTO.getDataSourceType() == 32) {
            fileServer.setEndpoint(dataSourceDTO.getUrl());
            fileServer.setUrl(dataSourceDTO.getUrl());
            fileServer.setBucket("");
        } else {
            fileServer.setBucket(pathParts[pathParts.length - 1]);
            String url = dataSourceDTO.getUrl().substring(0, dataSourceDTO.getUrl().length() - pathParts[pathParts.length - 1].length() - 1);
            fileServer.setEndpoint(url);
            fileServer.setUrl(url);
        }
        // 1. 判断数据源类型，得到对应的type
        fileServer.setType(dataSourceDTO.getDataSourceType() == 32 ?
                "share" : (dataSourceDTO.getDataSourceType() == 34 ? "minio" : "obs"));
        // 2. 数据源密码作为appsecret
        fileServer.setAppsecret(dataSourceDTO.getPassword());
        // 3. 数据源用户名作为appkey
        fileServer.setAppkey(dataSourceDTO.getUserName());
        return fileServer;
    }

    @Override
    public String buildPreviewURL(String serverId, String objectName, Integer expires) throws Exception {
        // Returns an empty string when the server is missing or its type matches no case.
        String previewURL = "";

        FileServer fileServer = findById(serverId);
        if(fileServer == null)
            return previewURL;

        String type = fileServer.getType().toLowerCase();

        switch (type)
        {
            case "share":
                previewURL = shareFileService.buildPreviewURL(fileServer,objectName,expires);
                break;
            case "minio":
                previewURL = minIOFileService.buildPreviewURL(fileServer,objectName,expires);
                break;
            case "obs":
                previewURL = huWeiObsFileService.buildPreviewURL(fileServer,objectName,expires);
                break;
            default:
        }

        return previewURL;
    }

    @Override
    public byte[] createThumail(String serverId, String objectName) throws Exception {
        FileServer fileServer = findById(serverId);
        // An unresolved server or an unmatched type yields an empty array.
        if(fileServer == null)
            return new byte[0];

        byte[] thumnailBytes = new byte[0];
        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                thumnailBytes = shareFileService.createThumbnail(fileServer,objectName);
                break;
            case "minio":
                thumnailBytes = minIOFileService.createThumbnail(fileServer,objectName);
                break;
            case "obs":
                thumnailBytes = huWeiObsFileService.createThumbnail(fileServer,objectName);
                break;
            default:
        }

        return thumnailBytes;
    }

    @Override
    public FileDownloadMeta queryDownLoadMeta(String serverId, String objectName) throws Exception {
        FileServer fileServer = findById(serverId);
        // Returns null when the server is missing; getFileDownloadMeta also returns null for an
        // unmatched type.
        if(fileServer == null)
            return null;

        FileDownloadMeta fileDownloadMeta = getFileDownloadMeta(objectName, fileServer);

        return fileDownloadMeta;
    }

    @Override
    public FileDownloadMeta queryDownLoadMeta(String objectName) throws Exception {
        FileServer fileServer = findDefault();
        if(fileServer == null)
            return null;

        if(!StringUtils.isEmpty(objectName)){
            if(objectName.toLowerCase().startsWith("http") && objectName.indexOf(fileServer.getBucket())>-1){
                objectName = objectName.substring(objectName.indexOf(fileServer.getBucket())+fileServer.getBucket().length()+1);
            }
        }

        FileDownloadMeta fileDownloadMeta = getFileDownloadMeta(objectName, fileServer);

        return fileDownloadMeta;
    }

    /**
     * Shared by both queryDownLoadMeta overloads; returns the backend's downLoadFile result as is,
     * or null when the type matches no case.
     */
    private FileDownloadMeta getFileDownloadMeta(String objectName, FileServer fileServer) throws Exception {
        FileDownloadMeta fileDownloadMeta = null;
        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                fileDownloadMeta = shareFileService.downLoadFile(fileServer,objectName);
                break;
            case "minio":
                fileDownloadMeta = minIOFileService.downLoadFile(fileServer,objectName);
                break;
            case "obs":
                fileDownloadMeta = huWeiObsFileService.downLoadFile(fileServer,objectName);
                break;
            default:
        }
        return fileDownloadMeta;
    }

    /**
     * Evicts every entry of the server cache, both the default entry and all per-id entries, so
     * the next lookups rebuild FileServer objects from the data source service. The annotation
     * does all the work; the body stays empty.
     */
    @CacheEvict(value = "FileServerCache#10", allEntries = true)
    @Override
    public void deleteCache() {
        //cache clean
    }

    @Override
    public UploadingFileInfo upLoadFileByChunk(String code, String originalFileName, MultipartFile chunk, UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception {
        // Every chunked-upload method resolves the default server on each call, so chunks, merge,
        // listing and abort all go to whichever server is the default at that moment. The
        // UploadingFileInfo returned here has the same type the merge, list and abort methods
        // take. An unmatched type returns null.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }
        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.upLoadFileByChunk(fileServer, code, originalFileName, chunk, uploadInfo, isParallel);
            case "minio":
               return minIOFileService.upLoadFileByChunk(fileServer, code, originalFileName, chunk, uploadInfo, isParallel);
            case "obs":
                return huWeiObsFileService.upLoadFileByChunk(fileServer, code, originalFileName, chunk, uploadInfo, isParallel);
            default:
        }
        return null;
    }

    @Override
    public FileUploadResponse upLoadFileCompleteWithMerge(UploadingFileInfo uploadInfo) throws Exception {
        // Throws unchecked when no default server exists and returns null for an unmatched type.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }
        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.upLoadFileCompleteWithMerge(fileServer, uploadInfo);
            case "minio":
                return minIOFileService.upLoadFileCompleteWithMerge(fileServer, uploadInfo);
            case "obs":
                return huWeiObsFileService.upLoadFileCompleteWithMerge(fileServer, uploadInfo);
            default:
        }
        return null;
    }

    @Override
    public List<FilePart> listUpLoadFileParts(UploadingFileInfo uploadInfo) throws Exception {
        // Lists the parts already stored for the given upload on the default server, or returns
        // null for an unmatched type.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }
        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.listUpLoadFileParts(fileServer, uploadInfo);
            case "minio":
                return minIOFileService.listUpLoadFileParts(fileServer, uploadInfo);
            case "obs":
                return huWeiObsFileService.listUpLoadFileParts(fileServer, uploadInfo);
            default:
        }
        return null;
    }

    @Override
    public List<FileUploadTask> listUpLoadFileTasks() throws Exception {
        // Lists upload tasks of the default server only; no upload info is needed.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }

        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.listUpLoadFileTasks(fileServer);
            case "minio":
                return minIOFileService.listUpLoadFileTasks(fileServer);
            case "obs":
                return huWeiObsFileService.listUpLoadFileTasks(fileServer);
            default:
        }
        return null;
    }

    @Override
    public BaseResponse abortMultipartUpload(UploadingFileInfo uploadInfo) {
        // Aborts using the UploadingFileInfo; the overload below takes the object key and uploadId
        // directly instead.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }

        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.abortMultipartUpload(fileServer, uploadInfo);
            case "minio":
                return minIOFileService.abortMultipartUpload(fileServer, uploadInfo);
            case "obs":
                return huWeiObsFileService.abortMultipartUpload(fileServer, uploadInfo);
            default:
        }
        return null;
    }

    @Override
    public BaseResponse abortMultipartUpload(String objectKey, String uploadId) {
        // Same dispatch and null return for an unmatched type as the overload above, keyed by
        // object key and uploadId.
        FileServer fileServer = findDefault();
        if(fileServer == null)
        {
            throw new RuntimeException("未配置文件服务");
        }

        String type = fileServer.getType().toLowerCase();

        switch (type) {
            case "share":
                return shareFileService.abortMultipartUpload(fileServer, objectKey, uploadId);
            case "minio":
                return minIOFileService.abortMultipartUpload(fileServer, objectKey, uploadId);
            case "obs":
                return huWeiObsFileService.abortMultipartUpload(fileServer, objectKey, uploadId);
            default:
        }
        return null;
    }
}

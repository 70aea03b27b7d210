/*
 * Every path is resolved against root(), so all operations on the same FileServer see one
 * directory tree. Single uploads go through store(), which copies a stream to the target and reads
 * its size back from disk. Chunked uploads take three steps: upLoadFileByChunk writes numbered
 * chunk files, listUpLoadFileParts and listUpLoadFileTasks read that directory state back, and
 * upLoadFileCompleteWithMerge joins the chunks in numeric order into the target. Thumbnails come
 * from Thumbnailator, either written beside the image or returned as bytes.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileDownloadMeta;
import com.garralin.ns.sys.dto.FilePart;
import com.garralin.ns.sys.dto.FileStoreMeta;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.FileUploadTask;
import com.garralin.ns.sys.dto.UploadingFileInfo;
import com.garralin.ns.sys.service.ShareFileService;
import com.garralin.ns.sys.utils.ObjectKeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.coobird.thumbnailator.Thumbnails;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 共享文件夹存储：文件放在 url/bucket 目录下，对象名即相对路径；
 * 分段上传的分段暂存在 .chunks/uploadId 下，合并后删除
 */
@Service
public class ShareFileServiceImpl implements ShareFileService {

    /**
     * Directory name under the root that holds one subdirectory per uploadId.
     */
    private static final String CHUNK_DIR = ".chunks";

    /**
     * A blank bucket makes url itself the root.
     */
    private Path root(FileServer fileServer) {
        return StrUtil.isBlank(fileServer.getBucket()) ? Paths.get(fileServer.getUrl()) : Paths.get(fileServer.getUrl(), fileServer.getBucket());
    }

    /**
     * Closes the passed stream in every case, so callers hand over ownership of it.
     * REPLACE_EXISTING overwrites an object with the same name, and the size is read back from
     * disk. fileType is the text after the last dot: "report.tar.gz" gives "gz", and "README",
     * which has no dot, gives the whole name.
     */
    private FileStoreMeta store(FileServer fileServer, InputStream stream, String objectName, String name) throws IOException {
        Path target = root(fileServer).resolve(objectName);
        // Creates missing parent folders so that nested object names such as "a/b/c.txt" can be
        // written.
        Files.createDirectories(target.getParent());
        try (InputStream in = stream) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        fileStoreMeta.setAbsolutePath(target.toString());
        fileStoreMeta.setRelPath(objectName);
        fileStoreMeta.setName(name);
        fileStoreMeta.setFileSize(Files.size(target));
        fileStoreMeta.setFileType(name.substring(name.lastIndexOf(".") + 1));
        fileStoreMeta.setPreviewURL(target.toString());
        return fileStoreMeta;
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, MultipartFile file, String objectName) throws IOException {
        String fileName = file.getOriginalFilename();
        if (StrUtil.isBlank(objectName)) {
            objectName = ObjectKeyUtil.formatObjectName(fileName);
        }
        return store(fileServer, file.getInputStream(), objectName, fileName);
    }

    @Override
    public FileStoreMeta sendFile(FileServer fileServer, InputStream stream, String objectName, String contentType) throws IOException {
        if (StrUtil.isBlank(objectName)) {
            objectName = ObjectKeyUtil.formatObjectName(UUID.randomUUID() + ObjectKeyUtil.getFileSuffixByContentType(contentType));
        }
        return store(fileServer, stream, objectName, objectName.substring(objectName.lastIndexOf("/") + 1));
    }

    @Override
    public FileStoreMeta sendObject2OssByMultiPart(FileServer fileServer, File file, String objectName) {
        if (StrUtil.isBlank(objectName)) {
            objectName = ObjectKeyUtil.formatObjectName(file.getName());
        }
        try {
            return store(fileServer, Files.newInputStream(file.toPath()), objectName, file.getName());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 图片生成宽高不超过360像素的 -min 缩略图，其他类型返回空的存储信息
     */
    @Override
    public FileStoreMeta buildThumbnailFile(FileServer fileServer, String filePath) throws IOException {
        FileStoreMeta fileStoreMeta = new FileStoreMeta();
        // The type is lowercased, so "photo.JPG" matches jpg, while the thumbnail path keeps the
        // original case: "a/photo.JPG" gives "a/photo-min.JPG".
        String fileType = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        if (!Stream.of("png", "jpg", "jpeg", "bmp").anyMatch(fileType::equals)) {
            return fileStoreMeta;
        }
        String minPath = filePath.substring(0, filePath.lastIndexOf(".")) + "-min" + filePath.substring(filePath.lastIndexOf("."));
        Path target = root(fileServer).resolve(minPath);
        // Thumbnailator scales the image to fit 360 by 360 and keeps its aspect ratio; the result
        // leaves fileSize and previewURL null.
        Thumbnails.of(root(fileServer).resolve(filePath).toFile()).size(360, 360).toFile(target.toFile());
        fileStoreMeta.setAbsolutePath(target.toString());
        fileStoreMeta.setRelPath(minPath);
        fileStoreMeta.setName(target.getFileName().toString());
        fileStoreMeta.setFileType(fileType);
        return fileStoreMeta;
    }

    @Override
    public void deleteFile(FileServer fileServer, String filePath) throws IOException {
        // A missing file is not an error.
        Files.deleteIfExists(root(fileServer).resolve(filePath));
    }

    /**
     * 共享文件夹没有签名地址，预览地址即文件所在路径
     */
    @Override
    public String buildPreviewURL(FileServer fileServer, String filePath, Integer second) {
        return root(fileServer).resolve(filePath).toString();
    }

    @Override
    public byte[] createThumbnail(FileServer fileServer, String filePath) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thumbnails.of(root(fileServer).resolve(filePath).toFile()).size(300, 300).toOutputStream(out);
        return out.toByteArray();
    }

    @Override
    public FileDownloadMeta downLoadFile(FileServer fileServer, String filePath) throws Exception {
        Path file = root(fileServer).resolve(filePath);
        FileDownloadMeta fileDownloadMeta = new FileDownloadMeta();
        fileDownloadMeta.setFileSize(Files.size(file));
        fileDownloadMeta.setInputStream(Files.newInputStream(file));
        return fileDownloadMeta;
    }

    private Path chunkDir(FileServer fileServer, String uploadId) {
        return root(fileServer).resolve(CHUNK_DIR).resolve(uploadId);
    }

    /**
     * 对象名同其他存储按行政区代码分级目录；分段以序号为名暂存，对象名记在 key 文件中
     */
    @Override
    public UploadingFileInfo upLoadFileByChunk(FileServer fileServer, String code, String originalFileName, MultipartFile chunk,
                                               UploadingFileInfo uploadInfo, Boolean isParallel) throws Exception {
        String objectKey = uploadInfo.getObjectKey();
        if (StrUtil.isEmpty(objectKey)) {
            if (StrUtil.isEmpty(code) || StrUtil.isEmpty(originalFileName)) {
                throw new Exception("code，originalFileName两参数不能为空");
            }
            if (code.length() == 12) {
                objectKey = code.substring(0, 6) + "/" + code.substring(0, 9) + "/" + code;
            } else if (code.length() == 9) {
                objectKey = code.substring(0, 6) + "/" + code;
            } else {
                objectKey = code;
            }
            objectKey = objectKey + "/" + originalFileName;
            uploadInfo.setObjectKey(objectKey);
        }
        if (StrUtil.isEmpty(uploadInfo.getUploadId())) {
            // Using the md5 as uploadId sends a re-upload of the same content to the same chunk
            // directory, so chunks already stored are kept.
            uploadInfo.setUploadId(StrUtil.isNotEmpty(uploadInfo.getMd5()) ? uploadInfo.getMd5() : UUID.randomUUID().toString());
        }
        Path dir = chunkDir(fileServer, uploadInfo.getUploadId());
        Files.createDirectories(dir);
        // Written on every chunk so that the key file exists whichever chunk arrives first.
        Files.write(dir.resolve("key"), objectKey.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = chunk.getInputStream()) {
            // Each chunk file is named by chunkIndex and is replaced if that chunk is sent again.
            Files.copy(in, dir.resolve(String.valueOf(uploadInfo.getChunkIndex())), StandardCopyOption.REPLACE_EXISTING);
        }
        // Reports every chunk on disk, not only this one, so the client can see which chunks
        // remain.
        uploadInfo.setChunkIndexs(listChunkIndexs(dir));
        return uploadInfo;
    }

    /**
     * Keeping only digit-only names skips the key file, and sorting as integers puts 10 after 9
     * rather than after 1.
     */
    private List<Integer> listChunkIndexs(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+"))
                    .map(Integer::valueOf).sorted().collect(Collectors.toList());
        }
    }

    @Override
    public FileUploadResponse upLoadFileCompleteWithMerge(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        Path dir = chunkDir(fileServer, uploadInfo.getUploadId());
        // The object key is read from the key file, not from uploadInfo.
        String objectKey = new String(Files.readAllBytes(dir.resolve("key")), StandardCharsets.UTF_8);
        Path target = root(fileServer).resolve(objectKey);
        Files.createDirectories(target.getParent());
        // newOutputStream truncates an existing target; chunks are appended in numeric order.
        try (OutputStream out = Files.newOutputStream(target)) {
            for (Integer index : listChunkIndexs(dir)) {
                Files.copy(dir.resolve(String.valueOf(index)), out);
            }
        }
        // Reached only after every chunk has been copied; a failure leaves the chunk directory in
        // place.
        FileSystemUtils.deleteRecursively(dir);
        return FileUploadResponse.builder().absolutePath(target.toString()).relativePath(objectKey).objectUrl(target.toString()).build();
    }

    @Override
    public List<FilePart> listUpLoadFileParts(FileServer fileServer, UploadingFileInfo uploadInfo) throws Exception {
        Path dir = chunkDir(fileServer, uploadInfo.getUploadId());
        List<FilePart> fileParts = new ArrayList<>();
        for (Integer index : listChunkIndexs(dir)) {
            FilePart filePart = new FilePart();
            // Part numbers are the chunk index plus one, so file 0 is part 1.
            filePart.setPartNumber(index + 1);
            filePart.setSize(Files.size(dir.resolve(String.valueOf(index))));
            fileParts.add(filePart);
        }
        return fileParts;
    }

    @Override
    public List<FileUploadTask> listUpLoadFileTasks(FileServer fileServer) throws Exception {
        Path chunks = root(fileServer).resolve(CHUNK_DIR);
        List<FileUploadTask> tasks = new ArrayList<>();
        // Without a .chunks directory there are no pending uploads.
        if (!Files.isDirectory(chunks)) {
            return tasks;
        }
        try (Stream<Path> dirs = Files.list(chunks)) {
            // Sorted by uploadId; each entry must be a directory holding a key file, or
            // readAllBytes throws.
            for (Path dir : dirs.sorted(Comparator.naturalOrder()).collect(Collectors.toList())) {
                FileUploadTask task = new FileUploadTask();
                task.setUploadId(dir.getFileName().toString());
                task.setObjectKey(new String(Files.readAllBytes(dir.resolve("key")), StandardCharsets.UTF_8));
                tasks.add(task);
            }
        }
        return tasks;
    }

    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, UploadingFileInfo uploadInfo) {
        return abortMultipartUpload(fileServer, uploadInfo.getObjectKey(), uploadInfo.getUploadId());
    }

    @Override
    public BaseResponse abortMultipartUpload(FileServer fileServer, String objectKey, String uploadId) {
        try {
            // Only uploadId locates the chunks; deleteRecursively returns false when the directory
            // does not exist, and that is reported as a failure.
            return FileSystemUtils.deleteRecursively(chunkDir(fileServer, uploadId))
                    ? BaseResponse.success("取消分段上传任务成功") : BaseResponse.buildFailuaResponse("取消分段上传任务失败");
        } catch (IOException e) {
            return BaseResponse.buildFailuaResponse("取消分段上传任务失败:" + e.getMessage());
        }
    }
}

/*
 * Stores uploads as local files under getUploadDir(), naming each one with a dashless UUID, an '@'
 * and the last segment of the original file name, so two uploads with the same name do not
 * collide. The delete, read and size methods all pass their path through toFile. toFile keeps
 * absolute paths as they are and resolves relative ones against the upload directory. That lets
 * the relativePath of an upload response act as the key for later calls.
 */
package com.garralin.ns.common.config;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.support.file.FileUploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 共享目录存储：文件存于 project.uploadDir 下，名为 uuid@原文件名（下载时取 @ 之后的原文件名）；上传的文件部分不被移走；
 * 不指定目录时存于 fileResource 目录（图集缩略图等的公开地址即系统参数 fileResource 加其后的相对路径）
 */
@Component
@lombok.EqualsAndHashCode(callSuper = false)
public class ShareConfig extends FileUploadUtil {

    @Override
    public FileUploadResponse fileUpload(MultipartFile file) throws Exception {
        return fileUpload(file, "fileResource");
    }

    @Override
    public FileUploadResponse fileUpload(MultipartFile file, String folder) throws Exception {
        // For folder "img" and original name "dir/a.png" the result is "img/<uuid>@a.png"; a null
        // or empty folder puts the file directly in the upload directory.
        String relativePath = (folder == null || folder.isEmpty() ? "" : folder + "/") + IdUtil.simpleUUID() + "@" + FileUtil.getName(file.getOriginalFilename());
        File target = FileUtil.writeFromStream(file.getInputStream(), new File(getUploadDir(), relativePath));
        return FileUploadResponse.builder().relativePath(relativePath).absolutePath(target.getAbsolutePath()).objectUrl(relativePath).build();
    }

    @Override
    public boolean deleteFile(String fileUrl) throws Exception {
        // Works with either form of path, because toFile resolves relative paths against the
        // upload directory and leaves absolute ones unchanged.
        return FileUtil.del(toFile(fileUrl));
    }

    @Override
    public boolean deleteFile(FileUploadResponse uploadResponse) throws Exception {
        // The absolute path is used only when relativePath is blank.
        return deleteFile(StrUtil.blankToDefault(uploadResponse.getRelativePath(), uploadResponse.getAbsolutePath()));
    }

    @Override
    public InputStream getFileInputStream(String fileUrl) throws Exception {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(toFile(fileUrl));
    }

    @Override
    public long getFileSize(String fileUrl) throws Exception {
        return toFile(fileUrl).length();
    }

    @Override
    public InputStream getFileInputStream(FileUploadResponse uploadResponse) throws Exception {
        return getFileInputStream(uploadResponse.getRelativePath());
    }

    private File toFile(String fileUrl) {
        File file = new File(fileUrl);
        return file.isAbsolute() ? file : new File(getUploadDir(), fileUrl);
    }
}

/*
 * Moves file bytes between HTTP and the local disk: it streams an InputStream to a response as a
 * download, stores an uploaded MultipartFile under the configured upload directory, and flattens a
 * directory tree into a list of FileStructureDTO nodes. The upload directory comes from the
 * project.uploadDir property and only multipartFile2File uses it. readFile appends to a list the
 * caller supplies, so the caller owns that list and receives the nodes in depth-first order.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.IdUtil;

import com.garralin.ns.sys.dto.FileStructureDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件工具：流下载到浏览器、上传文件落地、读取目录结构
 */
@Component
public class FileUploadUtil {

    @Value("${project.uploadDir}")
    private String uploadDir;

    /**
     * 输入流作为附件下载（流随后关闭）
     */
    public void downloadInputStream2Browser(HttpServletResponse response, InputStream inputStream, String fileName, long fileSize) throws Exception {
        // Try-with-resources closes the caller's stream even when writing the response fails, so
        // the caller must not reuse the stream afterwards.
        try (InputStream in = inputStream) {
            // Reset clears any headers or buffered body set earlier, so only the download headers
            // below are sent.
            response.reset();
            // URLEncoder turns spaces into '+', which browsers do not decode in this header;
            // replacing them keeps "my file.txt" as "my%20file.txt".
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
            // The length comes from the caller's fileSize rather than from counting the stream, so
            // it must match the number of bytes the stream yields.
            response.addHeader("Content-Length", "" + fileSize);
            response.setContentType("application/octet-stream");
            IoUtil.copy(in, response.getOutputStream());
            response.flushBuffer();
        }
    }

    /**
     * 上传文件写到 uploadDir 下的随机文件名（保留后缀）
     */
    public File multipartFile2File(MultipartFile multipartFile) throws IOException {
        String fileName = multipartFile.getOriginalFilename();
        // A null original name, or a name with no dot, gives an empty suffix; "a.tar.gz" keeps
        // only ".gz" because lastIndexOf finds the last dot.
        int dotIndex = fileName == null ? -1 : fileName.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        // A random UUID name keeps two uploads with the same original name from overwriting each
        // other.
        File file = new File(uploadDir, IdUtil.simpleUUID() + suffix);
        // Creates the upload directory on first use.
        file.getParentFile().mkdirs();
        multipartFile.transferTo(file.getAbsoluteFile());
        return file;
    }

    /**
     * 递归读取目录：目录 fileType 0（先于其内容加入），文件 1；子节点 pid 为父节点 id，层级加一
     */
    public void readFile(String path, List<FileStructureDTO> fileStructureDTOS, String pid, Integer deep) {
        // listFiles returns null when the path is not a readable directory, and that ends the
        // recursion at this node.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            FileStructureDTO dto = new FileStructureDTO();
            dto.setFileName(f.getName());
            dto.setId(IdUtil.simpleUUID());
            dto.setPid(pid);
            dto.setCreateTime(System.currentTimeMillis());
            dto.setDeep(deep);
            dto.setFileType(f.isDirectory() ? 0 : 1);
            fileStructureDTOS.add(dto);
            // Recursing after the add puts each directory before its contents. The children take
            // this node's fresh id as their pid and deep + 1 as their level.
            if (f.isDirectory()) {
                readFile(f.getAbsolutePath(), fileStructureDTOS, dto.getId(), deep + 1);
            }
        }
    }
}

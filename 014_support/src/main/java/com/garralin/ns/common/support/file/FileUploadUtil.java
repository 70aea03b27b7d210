/*
 * Base type for file storage backends, and holder of the backend chosen at startup. When a
 * subclass bean is initialised, init reads the configured storage type and stores the matching
 * HuaWeiObs, Share or MinIO config bean in the static fileUploadUtil. Callers use that field to
 * reach the upload, delete and stream methods. Besides the abstract storage operations, it offers
 * shared helpers: streaming a file to an HTTP response, saving a multipart upload as a local file
 * under uploadDir, and walking a directory into a flat list linked by parent ids.
 */
package com.garralin.ns.common.support.file;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;

import com.garralin.ns.common.base.dto.FileStructureDTO;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.common.config.HuaWeiObsConfig;
import com.garralin.ns.common.config.MinIoConfig;
import com.garralin.ns.common.config.ShareConfig;
import com.garralin.ns.common.enums.EnumFileStorageType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * @描述 文件上传工具库(需配置初始化)
 **/
@Data
@Component
public abstract class FileUploadUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUploadUtil.class);

    @Resource
    private HuaWeiObsConfig huaWeiObsConfig;

    @Resource
    private ShareConfig shareConfig;

    @Resource
    private MinIoConfig minIoConfig;

    /**
     * 文件上传默认路径
     */
    @Value("${project.uploadDir}")
    private String uploadDir;

    /**
     * 文件存储类型
     */
    @Value("${fileStorageType}")
    private Integer fileStorageType;

    /**
     * 静态文件上传工具类
     */
    public static FileUploadUtil fileUploadUtil = null;

    /**
     * Only the first instance to run sets the shared backend; later instances skip the block. Any
     * enum value other than Huawei and Share selects MinIO. If getEnumByValue returns null, the
     * switch throws NullPointerException and startup fails.
     */
    @PostConstruct
    public void init() throws Exception {
        if (fileUploadUtil == null) {
            log.info("----初始化文件存储类型配置----");
            EnumFileStorageType enumFileStorageType = EnumFileStorageType.getEnumByValue(fileStorageType);
            switch (enumFileStorageType){
                case Huawei:{
                    fileUploadUtil = huaWeiObsConfig;
                }break;
                case Share:{
                    fileUploadUtil = shareConfig;
                }break;
                default:{
                    fileUploadUtil = minIoConfig;
                }break;
            }
            log.info("----初始化文件存储类型配置成功----");
        }
    }

    /**
     * 文件上传
     * @param file      源文件
     * @return 上传结果
     */
    public abstract FileUploadResponse fileUpload(MultipartFile file) throws Exception;

    /**
     * 文件上传
     * @param file      源文件
     * @param folder    上传目录
     * @return 上传结果
     */
    public abstract FileUploadResponse fileUpload(MultipartFile file,String folder) throws Exception;

    /**
     * 文件删除
     * @param fileUrl       文件地址
     * @return 是否删除成功
     */
    public abstract boolean deleteFile(String fileUrl) throws Exception;

    /**
     * 文件删除
     * @param uploadResponse       FileUploadResponse
     * @return 是否删除成功
     */
    public abstract boolean deleteFile(FileUploadResponse uploadResponse) throws Exception;

    /**
     * 根据云端文件获取文件输入流
     * @param fileUrl       文件路径
     * @return 文件输入流
     */
    public abstract InputStream getFileInputStream(String fileUrl) throws Exception;

    /**
     * 获取文件大小
     * @param fileUrl  文件路径 分享模式为FilePath
     * @return  文件长度
     */
    public abstract long getFileSize(String fileUrl) throws Exception;

    /**
     * 根据云端文件获取文件输入流
     * @param uploadResponse       FileUploadResponse
     * @return 文件输入流
     */
    public abstract InputStream getFileInputStream(FileUploadResponse uploadResponse) throws Exception;

    /**
     * 输入流文件传输
     * @param response          响应对象
     * @param inputStream       文件输入流
     * @param fileName          文件名称
     * @param fileSize          文件大小
     * @throws Exception
     */
    public void downloadInputStream2Browser(HttpServletResponse response, InputStream inputStream, String fileName,long fileSize) throws Exception {
        ServletOutputStream servletOutputStream = null;
        try {
            // Clears any headers and buffered body already set, so only the attachment headers
            // below are sent.
            response.reset();
            // URLEncoder turns spaces into '+', so they are rewritten as %20: "my report.docx" is
            // sent as "my%20report.docx".
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName,"UTF-8").replace("+", "%20"));
            // The length comes from the caller and is not compared with the bytes actually copied.
            response.addHeader("Content-Length", "" + fileSize);

            servletOutputStream = response.getOutputStream();

            response.setContentType("application/octet-stream");
            // Copies in 64 KiB chunks until read returns -1, writing only the len bytes each read
            // filled.
            byte[] buffer = new byte[65536];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                servletOutputStream.write(buffer, 0, len);
            }
            servletOutputStream.flush();
        } catch (Exception e) {
            // Errors while streaming are printed and rethrown so the caller sees the failure.
            e.printStackTrace();
            throw e;
        } finally {
            // The caller's input stream is closed here too, on success and on failure, so callers
            // cannot reuse it afterwards.
            if (inputStream != null) {
                inputStream.close();
            }
            if (servletOutputStream != null) {
                servletOutputStream.close();
            }
        }
    }

    /**
     * 将multifile转为file
     * @param multipartFile     任务文件
     * @return                  原本文件
     * @throws IOException
     */
    public File multipartFile2File(MultipartFile multipartFile) throws IOException {
        //定义文件
        String fileName = multipartFile.getOriginalFilename();
        //后缀
        int dotIndex = fileName.lastIndexOf(".");
        // The suffix keeps the dot and only the last extension: "a.tar.gz" gives ".gz", and a name
        // without a dot gives an empty suffix.
        String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        //文件名
        String tempFileName = uploadDir + File.separator + IdUtil.simpleUUID() + suffix;
        // A random 32-character UUID name keeps uploads that share an original name from
        // colliding; nothing in this method deletes the file.
        File file = new File(tempFileName);
        // Missing parent directories under uploadDir are created before transferTo writes the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        multipartFile.transferTo(file);
        return file;
    }

    /**
     * 循环读取文件夹
     *
     * @param path              文件夹路径
     * @param fileStructureDTOS 读取结果
     * @param pid               父节点id
     * @param deep              当前层级
     */
    public void readFile(String path, List<FileStructureDTO> fileStructureDTOS, String pid, Integer deep) {
        // A missing path, or a directory whose listFiles returns null, adds nothing.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (ObjectUtil.isNotNull(files)) {
                // The listing is reversed, but File.listFiles guarantees no order, so the
                // resulting sibling order is not defined by name.
                List<File> fileList = CollectionUtil.reverse(Arrays.asList(files));
                for (File f : fileList) {
                    FileStructureDTO fileStructureDTO = FileStructureDTO.builder()
                            .fileName(f.getName())
                            .id(IdUtil.simpleUUID())
                            .pid(pid)
                            .createTime(System.currentTimeMillis())
                            .deep(deep).build();

                    // Each directory is added before its children, which gives a depth-first
                    // pre-order list. For example, for root/a/x.txt with deep 1, "a" is added with
                    // type 0 and deep 1, then "x.txt" with type 1, deep 2 and pid set to the id of
                    // "a".
                    if (f.isDirectory()) {
                        fileStructureDTO.setFileType(0);
                        fileStructureDTOS.add(fileStructureDTO);
                        readFile(f.getAbsolutePath(), fileStructureDTOS, fileStructureDTO.getId(), deep + 1);
                    } else {
                        fileStructureDTO.setFileType(1);
                        fileStructureDTOS.add(fileStructureDTO);
                    }
                }
            }
        }
    }

}

package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.zyfx.domain.ConcurrentTemplates;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service for ConcurrentTemplates records, built on MyBatis-Plus IService. Unlike every other
 * method here, and unlike the other two uploadFile methods, uploadFile declares no checked
 * exception. Its implementations must therefore handle or wrap upload failures themselves.
 */
public interface ConcurrentTemplatesService extends IService<ConcurrentTemplates> {

    /**
     * 新增模板
     * @param concurrentTemplates
     * @throws Exception
     */
    void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    /**
     * 删除模板
     * @param concurrentTemplates
     * @throws Exception
     */
    void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    /**
     * 更新模板
     * @param concurrentTemplates
     * @throws Exception
     */
    void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    /**
     * 分页查询模板
     * @param concurrentTemplates
     * @return
     * @throws Exception
     */
    IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(ConcurrentTemplates concurrentTemplates) throws Exception;

    /**
     * 上传文件
     * @param file
     * @return
     */
    FileServerResponse uploadFile(MultipartFile file);

    /**
     * 下载文件
     * @param id
     * @param response
     * @throws Exception
     */
    void downloadFileById(String id, HttpServletResponse response) throws Exception;
}

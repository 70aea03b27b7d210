/*
 * Service contract for ConcurrentTemplates on top of the IService CRUD: add, delete, update, a
 * paged query, file upload and download by id.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.entity.ConcurrentTemplates;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 汇交模板 服务类
 */
public interface ConcurrentTemplatesService extends IService<ConcurrentTemplates> {

    void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(ConcurrentTemplates concurrentTemplates) throws Exception;

    /**
     * Unlike the other methods here, uploadFile declares no checked exception.
     */
    FileUploadResponse uploadFile(MultipartFile multipartFile);

    /**
     * Writes the file straight to the servlet response, so nothing comes back to the caller.
     */
    void downloadFileById(String id, HttpServletResponse response) throws Exception;
}

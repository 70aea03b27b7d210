/*
 * Declares CRUD, paged query, upload and download for ConcurrentTemplates rows on top of
 * MyBatis-Plus IService. The check service relies on two of these. The first is uploadFile, whose
 * response carries the parsed file tree and the relative storage path. The second is the inherited
 * getById, whose template structure tree is the reference an upload is compared against.
 */
package com.garralin.ns.share4.service.submitcenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTemplates;
import com.garralin.ns.share4.dto.submitcenter.TemplateFilterDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface ConcurrentTemplatesService extends IService<ConcurrentTemplates> {
    void addConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    void deleteConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    void updateConcurrentTemplates(ConcurrentTemplates concurrentTemplates) throws Exception;

    IPage<ConcurrentTemplates> queryConcurrentTemplatesPage(TemplateFilterDTO templateFilterDTO) throws Exception;

    /**
     * Unlike the other methods here it declares no checked exception; the check service still
     * tests the returned tree list for emptiness.
     */
    FileUploadResponse uploadFile(MultipartFile multipartFile);

    void downloadFileById(String id, HttpServletResponse response) throws Exception;

}

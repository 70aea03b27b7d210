/*
 * Service contract for ConcurrentTask on top of the IService CRUD: add, delete, file upload and a
 * paged query. The paged query takes only a ConcurrentTask, unlike the mapper method, which also
 * needs a Page.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.entity.ConcurrentTask;

import org.springframework.web.multipart.MultipartFile;

/**
 * 汇交任务 服务类
 */
public interface ConcurrentTaskService extends IService<ConcurrentTask> {

    void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    void deleteConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception;

    IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTask concurrentTask) throws Exception;
}

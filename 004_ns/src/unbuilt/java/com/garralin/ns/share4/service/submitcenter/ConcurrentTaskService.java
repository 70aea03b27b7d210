/*
 * Declares task-level operations on ConcurrentTask rows beyond the inherited MyBatis-Plus CRUD:
 * creating and deleting tasks, uploading a file and paging tasks by a filter DTO. The check
 * service reads tasks through the inherited getById to learn a task's mode.
 */
package com.garralin.ns.share4.service.submitcenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.share4.dto.submitcenter.ConcurrentTaskFilterDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;

import org.springframework.web.multipart.MultipartFile;

public interface ConcurrentTaskService extends IService<ConcurrentTask> {
    void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    void deleteConcurrentTask(String ids) throws Exception;

    FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception;

    IPage<ConcurrentTask> queryConcurrentTaskPage(ConcurrentTaskFilterDTO concurrentTaskFilterDTO) throws Exception;
}

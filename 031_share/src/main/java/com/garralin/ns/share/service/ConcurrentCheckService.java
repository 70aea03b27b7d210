/*
 * Service contract for ConcurrentCheck records on top of the IService CRUD. It covers running a
 * check, updating data, uploading and downloading files, comparing an uploaded file's structure
 * with a template, and survey statistics.
 */
package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.common.base.dto.FileStructureDTO;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.entity.ConcurrentCheck;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 汇交检查 服务类
 */
public interface ConcurrentCheckService extends IService<ConcurrentCheck> {

    void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception;

    void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception;

    void downloadFileById(String id, HttpServletResponse response) throws Exception;

    FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception;

    /**
     * Takes the FileUploadResponse that uploadFile returns, together with a templates id. The tree
     * list it returns is the type that getCompareResult accepts.
     */
    List<FileStructureDTO> compareUploadConcurrentData(String templatesId, FileUploadResponse fileUploadResponse) throws Exception;

    boolean getCompareResult(List<FileStructureDTO> compareTreeList, boolean compareResult);

    Map<String, Object> concurrentSurvey(ConcurrentCheck concurrentCheck);

    List<Map<String, Object>> concurrentSurveyShowBarGraph();
}

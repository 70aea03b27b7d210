/*
 * Declares the review and submission operations on ConcurrentCheck rows, each tied to a
 * ConcurrentTask by task id, on top of the MyBatis-Plus IService CRUD methods. An upload is parsed
 * into a file tree and compared against a template's tree. The compared tree is then reduced to
 * one pass/fail flag by getCompareResult.
 */
package com.garralin.ns.share4.service.submitcenter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentCheck;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface ConcurrentCheckService extends IService<ConcurrentCheck> {

    void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception;

    void addConcurrentTask(ConcurrentTask concurrentTask) throws Exception;

    void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception;

    void downloadFileById(String id, HttpServletResponse response) throws Exception;

    void deleteConcurrentCheckByTaskid(String taskIds);

    FileUploadResponse uploadFile(MultipartFile multipartFile) throws Exception;

    List<FileStructureDTO> compareUploadConcurrentData(String templateId, FileUploadResponse response) throws Exception;

    /**
     * Returns false as soon as a node at any depth is marked as not existing; otherwise it returns
     * the compareResult it was given.
     */
    boolean getCompareResult(List<FileStructureDTO> fileStructureDTOS, boolean compareResult);

    Map<String, Object> concurrentSurvey(ConcurrentCheck concurrentCheck);

    List<Map<String, Object>> concurrentSurveyShowBarGraph();
}

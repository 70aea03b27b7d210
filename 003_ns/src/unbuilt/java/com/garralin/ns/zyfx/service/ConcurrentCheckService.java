package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service for ConcurrentCheck records; basic create, read, update and delete come from the
 * MyBatis-Plus IService it extends. The methods cover roster download, upload, comparing an
 * uploaded file against a stored check, and survey statistics. getCompareResult returns true when
 * rows still need rechecking and false once they pass.
 */
public interface ConcurrentCheckService extends IService<ConcurrentCheck> {

    /**
     * 重保下载人员名册
     * @param concurrentCheck
     */
    void checkConcurrentTask(ConcurrentCheck concurrentCheck) throws Exception;

    /**
     * 重保更新提交的名册数据
     * @param concurrentCheck
     * @throws Exception
     */
    void updateConcurrentDataById(ConcurrentCheck concurrentCheck) throws Exception;

    /**
     * 通过id下载文件
     * @param id
     * @param response
     * @throws Exception
     */
    void downloadFileById(String id, HttpServletResponse response) throws Exception;

    /**
     * 上传名册
     * @param file
     * @return
     * @throws Exception
     */
    FileServerResponse uploadFile(MultipartFile file) throws Exception;

    /**
     * 上传文件，进行对比
     * @param templatesId
     * @param fileServerResponse
     * @throws Exception
     */
    List<FileStructureDTO> compareUploadConcurrentData(String templatesId, FileServerResponse fileServerResponse) throws Exception;

    /**
     * 获取大结果集每行数据的对比结果
     * @param fileStructureDTOS
     * @return true:需要复查
     *         false:校验通过
     */
    Boolean getCompareResult(List<FileStructureDTO> fileStructureDTOS, boolean flag);

    /**
     * 重保概况
     * @param concurrentCheck
     * @return
     */
    Map<String, Object> concurrentSurvey(ConcurrentCheck concurrentCheck);

    /**
     * 重保概况展示
     * @return
     */
    List<Map<String, Object>> concurrentSurveyShowBarGraph();

}

/*
 * Declares project-record operations: uploading a file of projects singly or in batch, exporting
 * data to a servlet response, saving, paging and running analysis. Both upload methods take the
 * same five arguments, including XmParam as a raw string; the single forms return a String while
 * the batch forms return nothing.
 */
package com.garralin.ns.smart.zntsnew.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.dto.XmxxQueryParam;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryXmxx;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface CloudQueryXmxxService extends IService<CloudQueryXmxx> {
    String uploadXm(MultipartFile file, String userId, String tag, String toolId, String XmParam) throws Exception;

    void uploadXBatch(MultipartFile file, String userId, String tag, String toolId, String XmParam) throws Exception;

    void exportData(HttpServletResponse response, String id, String fileName);

    String saveXm(CloudQueryXmxx xmxx);

    IPage<CloudQueryXmxx> queryPage(XmxxQueryParam pData, String userId);

    String analysis(CloudAnalaysParamDTO paramDTO) throws Exception;

    /**
     * 批量项目审查
     */
    void analysisBatch(CloudAnalaysParamDTO paramDTO) throws Exception;
}

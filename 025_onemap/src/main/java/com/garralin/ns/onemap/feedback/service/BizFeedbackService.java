/*
 * Service contract for the BizFeedback table that adds the feedback and message flows to the
 * generic IService CRUD. Records are created with their uploaded attachments, then handled or
 * marked read by id.
 */
package com.garralin.ns.onemap.feedback.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.feedback.entity.BizFeedback;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface BizFeedbackService extends IService<BizFeedback> {

    IPage<BizFeedback> queryPageByFilter(String filterParam, String sortParam, Integer page, Integer size) throws Exception;

    String saveFeedback(String content, String phone, String email, Integer hasDiagnosticLog, String diagnosticLogContent,
                        List<MultipartFile> files) throws Exception;

    void handleFeedback(String id, String handleResult);

    /**
     * Returns the ids of the saved rows, one per id in the comma-separated receiverIds, or a
     * single id when receiverIds is blank.
     */
    List<String> saveMessage(Integer type, String updateType, String updateSource, String updateIp, String updateDesc,
                             String updateTime, List<MultipartFile> updateFiles, String receivers, String receiverIds) throws Exception;

    void markAsRead(String id);

    /**
     * ids is a comma-separated list of record ids.
     */
    void batchMarkAsRead(String ids);
}

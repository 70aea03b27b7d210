/*
 * Creates feedback and message rows, uploading attachments first and storing the returned paths
 * joined by commas. Feedback gets type 1 and the current user's id, while a message fans out into
 * one row per receiver id. Handling and read-marking update existing rows by id, and paging hands
 * the filter and sort strings to MyQueryMapperUtil.
 */
package com.garralin.ns.onemap.feedback.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.feedback.entity.BizFeedback;
import com.garralin.ns.onemap.feedback.mapper.BizFeedbackMapper;
import com.garralin.ns.onemap.feedback.service.BizFeedbackService;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.support.query.MyQueryMapperUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 意见反馈与消息：附件存到文件服务，库里记它们的路径（逗号分隔）
 */
@Service
public class BizFeedbackServiceImpl extends ServiceImpl<BizFeedbackMapper, BizFeedback> implements BizFeedbackService {

    @Autowired
    private FileServerService fileServerService;

    @Autowired
    private ITokenService tokenService;

    @Override
    public IPage<BizFeedback> queryPageByFilter(String filterParam, String sortParam, Integer page, Integer size) throws Exception {
        // The filter and sort strings become a query wrapper for BizFeedback; page and size go
        // straight into the MyBatis-Plus Page.
        MyQueryMapperUtil<BizFeedback> qmu = new MyQueryMapperUtil<>();
        return page(new Page<>(page, size), qmu.queryMapper(filterParam, sortParam, BizFeedback.class));
    }

    @Override
    public String saveFeedback(String content, String phone, String email, Integer hasDiagnosticLog, String diagnosticLogContent,
                               List<MultipartFile> files) throws Exception {
        BizFeedback feedback = new BizFeedback();
        feedback.setType(1);
        feedback.setContent(content);
        feedback.setPhone(phone);
        feedback.setEmail(email);
        feedback.setHasDiagnosticLog(hasDiagnosticLog);
        feedback.setDiagnosticLogContent(diagnosticLogContent);
        // Uploads run before save, so a failing upload throws before any row is written.
        feedback.setFiles(storeFiles(files));
        feedback.setUserId(tokenService.queryCurrentSysUserId());
        feedback.setCreatetime(new Date());
        feedback.setStatus(0);
        feedback.setIsRead(0);
        save(feedback);
        // save has filled the generated UUID into the entity, so the id is read back from it.
        return feedback.getId();
    }

    @Override
    public void handleFeedback(String id, String handleResult) {
        BizFeedback feedback = getById(id);
        if (feedback == null) {
            // An unknown id fails with RuntimeException instead of updating nothing.
            throw new RuntimeException("反馈记录不存在：" + id);
        }
        feedback.setHandleResult(handleResult);
        feedback.setHandleTime(new Date());
        feedback.setStatus(1);
        updateById(feedback);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<String> saveMessage(Integer type, String updateType, String updateSource, String updateIp, String updateDesc,
                                    String updateTime, List<MultipartFile> updateFiles, String receivers, String receiverIds) throws Exception {
        // Uploaded once; every receiver's row shares the same path string.
        String files = storeFiles(updateFiles);
        List<String> names = StrUtil.isBlank(receivers) ? new ArrayList<>() : Arrays.asList(receivers.split(","));
        // With no receiver ids the list holds one null element, so one row is still saved with no
        // receiver id. Split values are not trimmed, so "u1, u2" yields " u2" with a leading
        // space.
        List<String> userIds = StrUtil.isBlank(receiverIds) ? Arrays.asList((String) null) : Arrays.asList(receiverIds.split(","));
        List<String> ids = new ArrayList<>();
        // Names pair with ids by position: ids "u1,u2" with names "a" give rows (u1, a) and (u2,
        // null); names beyond the id count are dropped.
        for (int i = 0; i < userIds.size(); i++) {
            BizFeedback message = new BizFeedback();
            message.setType(type);
            message.setUpdateType(updateType);
            message.setUpdateSource(updateSource);
            message.setUpdateIp(updateIp);
            message.setUpdateDesc(updateDesc);
            message.setUpdateTime(updateTime);
            message.setFiles(files);
            message.setReceiverId(userIds.get(i));
            message.setReceiver(i < names.size() ? names.get(i) : null);
            message.setCreatetime(new Date());
            message.setIsRead(0);
            save(message);
            ids.add(message.getId());
        }
        return ids;
    }

    @Override
    public void markAsRead(String id) {
        // One update statement setting is_read to 1; an id that matches nothing raises no error.
        update(Wrappers.<BizFeedback>lambdaUpdate().set(BizFeedback::getIsRead, 1).eq(BizFeedback::getId, id));
    }

    @Override
    public void batchMarkAsRead(String ids) {
        // Blank input returns without touching the table; ids are split on commas and used
        // untrimmed in an IN condition.
        if (StrUtil.isNotBlank(ids)) {
            update(Wrappers.<BizFeedback>lambdaUpdate().set(BizFeedback::getIsRead, 1).in(BizFeedback::getId, Arrays.asList(ids.split(","))));
        }
    }

    /**
     * Returns null, not an empty string, for a null or empty list, so the files column stays null.
     * Otherwise each file is sent in order and the paths joined, e.g. a/1.png and a/2.png become
     * "a/1.png,a/2.png".
     */
    private String storeFiles(List<MultipartFile> files) throws Exception {
        if (files == null || files.isEmpty()) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (MultipartFile file : files) {
            paths.add(fileServerService.sendFileToServer(file, null, false).getPath());
        }
        return String.join(",", paths);
    }
}

/*
 * Streams a preview of a referenced knowledge item straight into the HTTP response at
 * /ai/knowledge/preview. The reference is bound from the request parameters.
 */
package com.garralin.ns.ai.chat.controller;

import com.garralin.ns.ai.base.application.AIReference;
import com.garralin.ns.ai.base.application.AiApplicationProvider;
import com.garralin.ns.ai.base.knowledge.AIReferencePreview;
import com.garralin.ns.ai.chat.util.AiPreviewUtil;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * AI知识控制器，用于管理AI知识库的相关操作
 */
@RestController
@CrossOrigin
@RequestMapping("/ai/knowledge")
public class AiKnowledgeController {

    @Autowired
    AiApplicationProvider aiApplicationProvider;

    /**
     * 预览AI引用内容
     *
     * @param aiReference AI引用对象，包含预览所需的信息
     * @throws Exception 可能抛出的异常
     */
    @GetMapping("preview")
    public void preview(HttpServletResponse response , AIReference aiReference) throws Exception {
        // AiPreviewUtil chooses the preview implementation for this reference. That object writes
        // the content to the response itself, which is why the handler returns nothing.
        AIReferencePreview aiReferencePreview = AiPreviewUtil.getPreview(aiReference);
        aiReferencePreview.preview(response, aiReference);
    }
}

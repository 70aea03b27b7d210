/*
 * Exposes chat sessions under /agiAnalysis/chat through the generic endpoints of BaseController,
 * overriding only saveOrUpdate so that each saved chat is tied to its caller.
 */
package com.garralin.ns.smart.agi.controller;

import com.garralin.ns.smart.agi.entity.AgiAnalysisChat;
import com.garralin.ns.smart.agi.service.AgiAnalysisChatService;
import com.garralin.ns.sys.controller.BaseController;
import com.garralin.ns.ai.base.controller.RestResult;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 智能分析-对话接口
 */
@Api(tags = "智能分析-对话")
@RestController
@CrossOrigin
@RequestMapping("/agiAnalysis/chat")
public class AgiAnalysisChatController extends BaseController<AgiAnalysisChat, AgiAnalysisChatService> {

    @Autowired
    private ITokenService tokenService;

    /**
     * Hands the base class its service and a blank entity instance.
     */
    public AgiAnalysisChatController(AgiAnalysisChatService agiAnalysisChatService) {
        super(agiAnalysisChatService, new AgiAnalysisChat());
    }


    @Override
    public RestResult<String> saveOrUpdate(@RequestBody AgiAnalysisChat agiAnalysisChat) throws Exception {
        // Replaces any user id sent by the client with getUserId() before the inherited save runs,
        // so a client cannot save a chat under another user's id.
        agiAnalysisChat.setUserId(getUserId());
        return super.saveOrUpdate(agiAnalysisChat);
    }
}

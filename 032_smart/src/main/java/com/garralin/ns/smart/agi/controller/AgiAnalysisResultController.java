/*
 * Exposes analysis result records under /agiAnalysis/result using only the generic endpoints
 * inherited from BaseController, with no handler of its own.
 */
package com.garralin.ns.smart.agi.controller;

import com.garralin.ns.smart.agi.entity.AgiAnalysisResult;
import com.garralin.ns.smart.agi.service.AgiAnalysisResultService;
import com.garralin.ns.sys.controller.BaseController;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 智能分析-对话接口
 */
@Api(tags = "智能分析-对话")
@RestController
@CrossOrigin
@RequestMapping("/agiAnalysis/result")
public class AgiAnalysisResultController extends BaseController<AgiAnalysisResult, AgiAnalysisResultService> {

    /**
     * Supplies the base class with its service and a blank result entity.
     */
    public AgiAnalysisResultController(AgiAnalysisResultService agiAnalysisResultService) {
        super(agiAnalysisResultService, new AgiAnalysisResult());
    }

}

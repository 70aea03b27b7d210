/*
 * Exposes two upload endpoints under /asr that pass the uploaded audio to one of two
 * speech-to-text services and wrap the returned text in a success RestResult. Exceptions from
 * either service propagate out of the controller unchanged.
 */
package com.garralin.ns.smart.asr.controller;

import com.garralin.ns.smart.asr.service.AsrParaformerService;
import com.garralin.ns.smart.asr.service.AsrVoskService;
import com.garralin.ns.sys.dto.RestResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@CrossOrigin
@RequestMapping("/asr")
public class AsrController {
    @Autowired
    private AsrVoskService asrVoskService;

    @Autowired
    private AsrParaformerService asrParaformerService;
    

    /**
     * Serves /asr/analysis with the Vosk-backed service. No HTTP method is named, so the mapping
     * accepts any method.
     */
    @RequestMapping("/analysis")
    public RestResult<String> analysis(@RequestParam MultipartFile file)throws Exception{
        return RestResult.success(asrVoskService.analysis(file));
    }

    /**
     * Serves /asr/analysis2 with the Paraformer service. A failure arrives as a thrown exception,
     * never as a failure RestResult.
     */
    @RequestMapping("/analysis2")
    public RestResult<String> analysis2(@RequestParam MultipartFile file)throws Exception
    {
        return RestResult.success(asrParaformerService.analysis(file));
    }
}

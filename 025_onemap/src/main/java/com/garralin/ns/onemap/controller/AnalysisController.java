/*
 * Exposes HTTP endpoints under /analysis for real-time analysis: uploading analysis ranges,
 * exporting results as Excel, WKT and shape data, and reading cover statistics for a task. Upload
 * and the three exports pass their input straight to AnalysisService. The export methods hand the
 * service the HttpServletResponse and return void, so any output comes from the service. The cover
 * lookup goes to IYZFXService and unwraps its JSON reply. The class keeps no state between
 * requests beyond the injected services.
 */
package com.garralin.ns.onemap.controller;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.geoserver3.dto.ShapeExportDTO;
import com.garralin.ns.geoserver3.dto.WktExportDTO;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.encrypttool.entity.EncryptType;
import com.garralin.ns.onemap.service.AnalysisService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 实时分析Controller
 */
@Api(tags = "实时分析相关接口")
@Controller("oneMapAnalysisController")
@RequestMapping("/analysis")
public class AnalysisController {

    /**
     * Used only by getCoverInfo, to record the message of a failed reply before it is rethrown.
     */
    private static final Logger log = LoggerFactory.getLogger(AnalysisController.class);

    @Autowired
    private AnalysisService analysisService;
    @Autowired
    private IYZFXService yzfxService;
    @ApiOperation("1-上传分析范围")
    @RequestMapping(value = "/upload",method = RequestMethod.POST)
    @ResponseBody
    public JSONObject upload(HttpServletRequest request,
                             @RequestParam(value = "encrypt", required = false, defaultValue = "None") EncryptType encrypt,
                       @RequestPart("fileData") MultipartFile[] files,@RequestParam(value = "readType",required = false, defaultValue = "standard") String readType)throws Exception{

        // encrypt falls back to EncryptType None and readType to "standard" when the request omits
        // them; the multipart part fileData may carry several files, all passed to the service in
        // one call.
        return analysisService.upload(files,encrypt,readType);
    }

    @ApiOperation("2-分析结果导出Excel")
    @RequestMapping(value = "/excelExport",method = RequestMethod.POST)
    @ResponseBody
    public void excelExport(HttpServletRequest request,HttpServletResponse response,@RequestBody Map jsonParam)throws Exception{

        // The body binds to a raw Map, so its keys are not checked here; whatever the service
        // writes to the response is the whole reply.
        analysisService.excelExport(response,jsonParam);
    }

    @ApiOperation("3-图形wkt数据导出")
    @RequestMapping(value = "/wktExport",method = RequestMethod.POST)
    @ResponseBody
    public void wktExport(HttpServletRequest request,HttpServletResponse response,@RequestBody WktExportDTO wktExportDTO)throws Exception{

        analysisService.wktExport(response,wktExportDTO);
    }

    @ApiOperation("4-获取压覆信息（通过任务id统计）")
    @RequestMapping(value = "/getCoverInfo",method = RequestMethod.GET)
    @ResponseBody
    public BaseResponse getCoverInfo(@RequestParam String uniqueTaskId){
        // Stays null unless the status check below passes.
        JSONObject result = null;
        JSONObject responseObj = yzfxService.getCoverInfo(uniqueTaskId);
        // Only a StatusCode of exactly 200 counts as success; the Results object is then wrapped
        // in a DataResponse success envelope.
        if (responseObj.getInteger("StatusCode").equals(200)){
            result = responseObj.getJSONObject("Results");
            return DataResponse.success(result);
        }
        else {
            // Any other status logs the reply's Message and rethrows it as a RuntimeException, so
            // the caller gets an error instead of a BaseResponse.
            log.error(responseObj.getString("Message"));
            throw new RuntimeException(responseObj.getString("Message"));
        }
    }

    @ApiOperation("5-shape导出")
    @RequestMapping(value = "/shapeExport",method = RequestMethod.POST)
    @ResponseBody
    public void shapeExport(HttpServletRequest request,HttpServletResponse response,@RequestBody ShapeExportDTO shapeExportDTO)throws Exception{

        // As with wktExport, the DTO body is passed on untouched and the response is left to the
        // service.
        analysisService.shapeExport(response,shapeExportDTO);
    }


}

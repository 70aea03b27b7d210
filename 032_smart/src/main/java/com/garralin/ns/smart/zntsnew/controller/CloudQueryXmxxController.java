/*
 * Exposes project endpoints under /cloudQueryXmxx and hands uploads, JSON bodies and parameters to
 * the service inherited from BaseController, wrapping most results in RestResult.success. Upload
 * and paged query also pass getUserId(), which ties those calls to the current user. Export writes
 * its output straight into the servlet response instead of returning a body. Parcel parsing calls
 * GraphicAnalysisUtils directly and never touches the service.
 */
package com.garralin.ns.smart.zntsnew.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.zntsnew.dto.CloudAnalaysParamDTO;
import com.garralin.ns.smart.zntsnew.dto.GraphicAnalysisDTO;
import com.garralin.ns.smart.zntsnew.dto.XmxxQueryParam;
import com.garralin.ns.smart.zntsnew.entity.CloudQueryXmxx;
import com.garralin.ns.smart.zntsnew.service.CloudQueryXmxxService;
import com.garralin.ns.smart.zntsnew.util.GraphicAnalysisUtils;
import com.garralin.ns.sys.controller.BaseController;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "云查询项目信息")
@RestController
@CrossOrigin
@RequestMapping("/cloudQueryXmxx")
public class CloudQueryXmxxController extends BaseController<CloudQueryXmxx, CloudQueryXmxxService>{


    /**
     * Passes the injected service and a new empty CloudQueryXmxx to BaseController, which supplies
     * the service field that every handler below uses.
     */
    public CloudQueryXmxxController(CloudQueryXmxxService cloudQueryXmxxService){
        super(cloudQueryXmxxService, new CloudQueryXmxx());
    }

    @ApiOperation("导入项目")
    @PostMapping("/upload")
    public RestResult<String>  upload(@RequestPart("file") MultipartFile file, String tag, String toolId, String XmParam)throws Exception{
        return RestResult.success(service.uploadXm(file, getUserId(), tag, toolId, XmParam));
    }

    @ApiOperation("导出项目结果")
    @GetMapping("/export")
    public void  upload(HttpServletResponse response,@RequestParam String xmid,String fileName)throws Exception{
        service.exportData(response,xmid,fileName);
    }

    @ApiOperation("项目存储或修改")
    @PostMapping("/saveOrUp")
    public RestResult<String> saveOrUp(@RequestBody CloudQueryXmxx xmxx)throws Exception{
        return RestResult.success(service.saveXm(xmxx));
    }

    @ApiOperation("地块解析")
    @PostMapping("/graphicAnalysis")
    public RestResult<GraphicAnalysisDTO> graphicAnalysis(@RequestPart("file") MultipartFile file, String xmq)throws Exception{
        return RestResult.success(GraphicAnalysisUtils.analysis(file,xmq));
    }

    @ApiOperation("分页查询")
    @PostMapping("/queryPage")
    public RestResult<IPage<CloudQueryXmxx>> queryPage(@RequestBody XmxxQueryParam param)throws Exception{
        IPage<CloudQueryXmxx> res= service.queryPage(param,getUserId());
        return RestResult.success(res);
    }

    @ApiOperation("开始分析")
    @PostMapping("/analysis")
    public RestResult<String> analysis(@RequestBody CloudAnalaysParamDTO param)throws Exception{
        return RestResult.success(service.analysis(param));
    }

    @ApiOperation("批量分析")
    @PostMapping("/analysis/batch")
    public RestResult<String> analysisBatch(@RequestBody CloudAnalaysParamDTO param)throws Exception{
        // The reply text is fixed, so it only shows that the service call returned without
        // throwing.
        service.analysisBatch(param);
        return RestResult.success("创建分析成功！");
    }

}

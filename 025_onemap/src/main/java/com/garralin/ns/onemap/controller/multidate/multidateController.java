/*
 * Builds a multi-date animated image from one task and serves generated files for download, with
 * both endpoints handing the work to IMultiDataService. The task arrives as form fields, but its
 * per-year layers come as one JSON string that must be parsed into a list before the service is
 * called. The download endpoint writes straight to the servlet response and returns nothing of its
 * own.
 */
package com.garralin.ns.onemap.controller.multidate;

import com.garralin.ns.onemap.multidata.dto.DKInfoDTO;
import com.garralin.ns.onemap.multidata.dto.YearLayerInfoDTO;
import com.garralin.ns.onemap.multidata.service.IMultiDataService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "多时相接口")
@RestController
@RequestMapping("/multidata")
public class multidateController {

    /**
     * Does the image generation and file streaming; this controller only adapts request data for
     * it.
     */
    @Autowired
    IMultiDataService iMultiDataService;

    @ApiOperation(value = "生成gif动图")
    @RequestMapping(value = "/createGIF", method = {RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse createGIF(HttpServletRequest request, @ModelAttribute DKInfoDTO task) {
        // Parsing runs only when yearsStr has text; otherwise the years list stays as form binding
        // left it.
        if (task != null && StringUtils.isNotEmpty(task.getYearsStr())){
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic element type, so Gson builds
            // YearLayerInfoDTO objects rather than maps. Malformed JSON makes Gson throw here,
            // outside the try below, so that error does not become a BaseResponse.error.
            List<YearLayerInfoDTO> taskList = gson.fromJson(task.getYearsStr(), new TypeToken<List<YearLayerInfoDTO>>(){}.getType());
            task.setYears(taskList);
        }
        DataResponse dr = new DataResponse();
        try {
            // Whatever string the service returns is sent back as the result field.
            String result = iMultiDataService.createMultiDataImage2(task);
            dr.setResult(result);
        } catch (Exception e) {
            // On failure the reply is a different response built from the exception message, not
            // the DataResponse.
            return BaseResponse.error(e.getMessage());
        }
        return dr;
    }

    @ApiOperation(value = "")
    @RequestMapping(value = "/down", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    void downGIF(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "taskid") String taskid, @RequestParam(value = "filename", required = false) String filename) {
        // The service writes the file to the servlet response itself; filename may be null because
        // the parameter is optional.
        iMultiDataService.download(response, taskid, filename);
    }

}

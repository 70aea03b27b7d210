/*
 * Serves the older catalog endpoints: a paged, filtered query over data or analysis services,
 * saving a data service with an optional image read from the upload directory, and deleting a data
 * service. queryByFilter picks one of two services by the type parameter, and each returns a
 * Spring Data page. saveService reads the image bytes before calling addOne and removes the image
 * file afterwards. Errors are logged and turned into failure responses built by the response
 * classes.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.ResponseDataBase;
import com.garralin.ns.onemap.domain.servicecatalog.AnalyService;
import com.garralin.ns.onemap.domain.servicecatalog.DataService;
import com.garralin.ns.onemap.service.servicecatalog.BizAnalyService;
import com.garralin.ns.onemap.service.servicecatalog.BizNewDataService;
import com.garralin.ns.onemap.service.servicecatalog.BizServiceCatalogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 资源目录接口
 */
@Api(tags = "服务目录")
@Controller
@RequestMapping(value = "/serviceCatalog")
public class ServiceCatalogOldController extends BaseController {

    /**
     * Root of the upload directory; saveService resolves imageURL against it and rejects any path
     * that resolves outside it.
     */
    @Value("${project.uploadDir}")
    protected String uploadDir;

    /**
     * Injected but not called by any handler here.
     */
    @Autowired
    BizServiceCatalogService serviceCatalogService;

    @Autowired
    BizNewDataService dataService;

    @Autowired
    BizAnalyService analyService;

    @ApiOperation(value = "按条件查询")
    @RequestMapping(value = "/queryByFilter.json", method = {
            RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request
            ,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
            @RequestParam(value = "page", required = true) String page,
            @RequestParam(value = "rows", required = true) String rows,
            @RequestParam(value = "type", required = true) String type) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // 逻辑分页参数
            int start = Integer.valueOf(page).intValue() - 1;
            // Page is 1-based on the wire and start is page minus one, so page=3 and rows=20 give
            // start 2 and limit 20; a non-numeric value throws and ends in the failure response
            // below.
            int limit = Integer.valueOf(rows).intValue();

            // A blank sort falls back to SORT_createTime_ASC.
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createTime_ASC";
            }
            // Only the exact strings data and analy select a service; any other type gives total 0
            // and null rows with no error.
            if (type.equals("data")) {
                Page<DataService> pager = dataService.queryByFilter(filterParam, sortParam, start, limit);
                response.setTotal(pager.getTotalElements());//总记录数
                response.setRows(pager.getContent());//显示的数据
            } else if (type.equals("analy")) {
                Page<AnalyService> pager = analyService.queryByFilter(filterParam, sortParam, start, limit);
                response.setTotal(pager.getTotalElements());//总记录数
                response.setRows(pager.getContent());//显示的数据
            } else {
                response.setTotal(0L);//总记录数
                response.setRows(null);//显示的数据
            }

            return response;

        } catch (Exception ex) {
            // Failures are logged at info level with the stack trace before the failure response
            // is built.
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }

    }

    @ApiOperation(value = "保存服务")
    @RequestMapping(value = "/saveService.do", method = {
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveService(HttpServletRequest request, @ModelAttribute DataService service, @RequestParam(value = "imageURL", required = false) String imageURL) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Both stay null when no imageURL is given, so addOne then receives a null image and
            // no file is deleted afterwards.
            byte[] image = null;
            File inputFile = null;
            if (StringUtils.isNotBlank(imageURL)) {

                FileInputStream in = null;

                try {
                    // 文件资源路径
                    String filepath = uploadDir + "/" + imageURL;
                    // 只允许读取上传目录内的文件
                    File candidate = new File(filepath);
                    // Canonical paths resolve .. segments and links: with uploadDir /u, imageURL
                    // ../x resolves to /x, which lacks the /u/ prefix and is rejected, and the
                    // separator suffix also rejects a sibling such as /u2.
                    if (!candidate.getCanonicalPath().startsWith(new File(uploadDir).getCanonicalPath() + File.separator)) {
                        throw new IOException("invalid image path: " + imageURL);
                    }
                    // 文件输入流 获取文件图片
                    inputFile = candidate;
                    in = new FileInputStream(inputFile);
                    image = IOUtils.toByteArray(in);
                    in.close();

                } catch (IOException ex) {
                    // Closes the stream if it was opened before the read failed, then answers with
                    // a failure response without saving the service.
                    IOUtils.closeQuietly(in);
                    logger.error(ex.getMessage());
                    return BaseObjectResponse.buildFailuaResponse(ex);
                }

            }

            dataService.addOne(service, image);

            // The image file is deleted only after addOne returns normally; when addOne throws,
            // control jumps to the outer catch and the file stays on disk.
            if (inputFile != null) {
                // 清除临时文件
                inputFile.delete();
            }

            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "删除服务")
    @RequestMapping(value = "/deleteService.do", method = {
            RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase deleteService(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            dataService.deleteItem(id);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

}
